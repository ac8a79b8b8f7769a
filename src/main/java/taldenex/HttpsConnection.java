/*
 * Fetches the resource at an http or https address and returns its bytes as a Base64 string,
 * reporting failures as returned strings instead of exceptions. Spaces in the address become %20
 * before use; no other character is escaped. The http branch rejects text content and responses
 * without a Content-Length, then reads exactly the announced number of bytes, while the https
 * branch builds its own SSL context and reads until the stream ends. Any other scheme returns
 * "Error occured".
 */
package taldenex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;

public class HttpsConnection {

    //Downloads an image from an http(s) url and returns it Base64 encoded
    public static String DownloadSource(String sourceUrl) throws IOException, SQLException {

        // The scheme checks are case-sensitive, so "HTTP:" falls through to the final else.
        if (sourceUrl.startsWith("http:")) {
            System.out.println("Reading image from http url");
            URLConnection connection = null;
            byte[] data = null;
            String url;
            try {
                if (sourceUrl.contains(" ")) {
                    System.out.println("Contains spaces");
                    url = sourceUrl.replace(" ", "%20");
                } else {
                    url = sourceUrl;
                }
                URL u = new URL(url);
                connection = u.openConnection();
                // A missing Content-Type header gives null here, so startsWith throws and the
                // catch returns an "Error ..." string.
                String contentType = connection.getContentType();
                int contentLength = connection.getContentLength();
                // getContentLength returns -1 when the length is unknown, and the buffer below is
                // sized from it, so that case is rejected too.
                if (contentType.startsWith("text/") || contentLength == -1) {
                    throw new IOException("This is not a binary file.");
                }

                InputStream raw = connection.getInputStream();
                InputStream in = new BufferedInputStream(raw);
                data = new byte[contentLength];
                int bytesRead = 0;
                int offset = 0;
                // read may return fewer bytes than asked, so offset advances until it reaches
                // contentLength or the stream ends; with contentLength 1000 and reads of 600 then
                // end of stream, offset stays 600 and the check below throws "Only read 600 bytes;
                // Expected 1000 bytes".
                while (offset < contentLength) {
                    bytesRead = in.read(data, offset, data.length - offset);
                    if (bytesRead == -1) {
                        break;
                    }
                    offset += bytesRead;
                }
                in.close();

                if (offset != contentLength) {
                    throw new IOException("Only read " + offset
                            + " bytes; Expected " + contentLength + " bytes");
                }

                return Base64.encodeBase64String(data);
            } catch (Exception e) {
                e.printStackTrace();
                // Binary file doesn't exist or no internet connection
                return ("Error " + e.toString());
            } finally {
                data = null;
                connection = null;
            }
        } else if (sourceUrl.startsWith("https:")) {
            System.out.println("Reading image from https url");
            HttpsURLConnection connection = null;
            SSLContext sslcontext = null;
            try {
                // These setup failures return just the exception text, without the "Error " prefix
                // used by the other paths.
                sslcontext = SSLContext.getInstance("SSL");
                // An empty KeyManager array means no client certificate is presented, and null
                // trust managers make the context use the default installed ones.
                sslcontext.init(new KeyManager[0],
                        null,
                        new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                return e.toString();
            } catch (KeyManagementException e) {
                return e.toString();
            }

            try {
                SSLSocketFactory factory = sslcontext.getSocketFactory();
                String url;
                int i;

                if (sourceUrl.contains(" ")) {
                    System.out.println("Contains spaces");
                    url = sourceUrl.replace(" ", "%20");
                } else {
                    url = sourceUrl;
                }
                URL myUrl = new URL(url);

                connection = (HttpsURLConnection) myUrl.openConnection();
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setSSLSocketFactory(factory);

                // The status is only logged; for an HTTP error status getInputStream throws and
                // the catch returns an "Error ..." string.
                int responseCode = connection.getResponseCode();
                System.out.println("responseCode " + responseCode);

                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Reads one byte at a time until end of stream, so unlike the http branch no
                // length header is needed.
                while ((i = bis.read()) != -1) {
                    bos.write(i);
                }

                byte[] responseData = bos.toByteArray();
                System.out.println("responseData length " + responseData.length);
                bos.close();
                bis.close();
                is.close();
                bos.flush();
                return Base64.encodeBase64String(responseData);
            } catch (Exception e) {
                return ("Error " + e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            return "Error occured";
        }
    }
    
    
    /**
     * Runs one http download and prints the Base64 result or the error string.
     */
    public static void main(String[] args) {
       try {
            String status = HttpsConnection.DownloadSource("http://203.0.113.14/Companystamps/7_student_hands_1994.jpg");
            System.out.println("data " + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
