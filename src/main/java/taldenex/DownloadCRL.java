/*
 * Downloads the resource at a given address and returns its bytes Base64-encoded, or the string
 * "failure" when a step goes wrong. fileUrl probes the status with a separate HttpURLConnection,
 * follows a 301 once through its Location header, then reads the body with convertToBytearray and
 * encodes it. url is static and shared by all instances, while connection, is and crlBase64 are
 * per instance and overwritten on each call.
 */
package taldenex;

import comemu.bcprov.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadCRL {

    static URL url = null;
    URLConnection connection = null;
    InputStream is = null;
    String crlBase64 = "";

    public String fileUrl(String crlAddress) throws MalformedURLException {

        System.out.println("DownloadCRL: fileUrl- " + crlAddress);
        try {
            url = new URL(crlAddress);
            try {
                System.out.println("----OPEN CONNECTION CHECKING-----");
                // The status probe and the body read use two different connection objects, so the
                // server gets separate requests for the same address.
                connection = url.openConnection();
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                int responseCode = httpConnection.getResponseCode();
                System.out.println("Response Code:" + responseCode);
                // Dividing by 100 accepts any 2xx code, e.g. 206 / 100 = 2.
                if ((responseCode / 100) == 2) {
                    System.out.println("---CONNECTION CHECKING ENDED Successfully with response code of 200---");
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    // A missing Location header makes new URL(null) throw, which the catch below
                    // turns into "failure".
                    System.out.println("--Redirecting--");
                    String newUrl = connection.getHeaderField("Location");
                    url = new URL(newUrl);
                    connection = url.openConnection();
                    httpConnection = (HttpURLConnection) url.openConnection();
                    responseCode = httpConnection.getResponseCode();
                    System.out.println("Response Code:" + responseCode);
                } else {
                    // Other statuses are only logged; the read below still runs, and for an HTTP
                    // error status getInputStream throws, so the outer catch returns "failure".
                    System.out.println("---CONNECTION CHECKING ENDED WITH ERROR(with response code of 404 or etc..)------");
                }
            } catch (Exception e) {
                System.out.println("Error in opening connection " + e.getLocalizedMessage());
                return "failure";
            }
            is = connection.getInputStream();

            // An empty body yields "failure"; a null from convertToBytearray makes the length
            // check throw, which the outer catch also turns into "failure".
            byte[] crlData = convertToBytearray(is);
            if (crlData.length == 0) {
                System.out.println("Unable to read the inputstream");
                return "failure";
            } else {
                crlBase64 = new String(Base64.encode(crlData));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failure";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.getLocalizedMessage();
            }

        }

        return crlBase64;
    }

    /**
     * Copies the whole stream into memory in chunks of up to 16384 bytes, e.g. a 40000-byte stream
     * in reads of 16384, 16384 and 7232; it leaves the stream open and returns null on a read
     * error.
     */
    public static byte[] convertToBytearray(InputStream is) {
        System.out.println("crl convert start");
        try {
            ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            System.out.println("crl convert end");
            return buffer.toByteArray();
        } catch (Exception ex) {
            System.out.println("crl convert error");
            return null;
        }
    }
}
