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

    static URL Url = null;
    URLConnection connection = null;
    InputStream is = null;
    String crlBytes = "";

    public String fileUrl(String fAddress) throws MalformedURLException {

        System.out.println("DownloadCRL: fileUrl- " + fAddress);
        try {
            Url = new URL(fAddress);
            try {
                System.out.println("----OPEN CONNECTION CHECKING-----");
                connection = Url.openConnection();
                HttpURLConnection httpConnection = (HttpURLConnection) Url.openConnection();
                int responseCode = httpConnection.getResponseCode();
                System.out.println("Response Code:" + responseCode);
                if ((responseCode / 100) == 2) {
                    System.out.println("---CONNECTION CHECKING ENDED Successfully with response code of 200---");
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    System.out.println("--Redirecting--");
                    String newUrl = connection.getHeaderField("Location");
                    Url = new URL(newUrl);
                    connection = Url.openConnection();
                    httpConnection = (HttpURLConnection) Url.openConnection();
                    responseCode = httpConnection.getResponseCode();
                    System.out.println("Response Code:" + responseCode);
                } else {
                    System.out.println("---CONNECTION CHECKING ENDED WITH ERROR(with response code of 404 or etc..)------");
                }
            } catch (Exception e) {
                System.out.println("Error in opening connection " + e.getLocalizedMessage());
                return "failure";
            }
            is = connection.getInputStream();

            byte[] tempbytes = convertToBytearray(is);
            if (tempbytes.length == 0) {
                System.out.println("Unable to read the inputstream");
                return "failure";
            } else {
                crlBytes = new String(Base64.encode(tempbytes));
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

        return crlBytes;
    }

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
