/*
 * Checks a license file of comma-separated fields: the first seven are joined and verified against
 * the RSA signature in the eighth, using the public key of a certificate embedded in the seventh.
 * If the signature holds, the end date is decoded and compared with today. verifyLicense returns
 * true only for a good signature and an unexpired end date, and false for a missing file or an
 * expired license; a bad signature or any exception shows an error dialog and exits the JVM
 * instead of returning.
 */
package taldenex;

import comemu.bcprov.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

public class License {

    /**
     * The provider registered here is what the SHA256withRSA lookup by provider name "BC" in
     * verifyLicense relies on.
     */
    public License() {
        //Initilizing security provider
        Security.addProvider(new BouncyCastleProvider());
    }

    public boolean verifyLicense(String fpath) {
        File file;
        FileInputStream fis;
        byte[] data = null;
        boolean isvalid = false;
        file = new File(fpath);
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                data = new byte[fis.available()];
                //reading license file
                fis.read(data);
                fis.close();

                String filedata = new String(data);

                // Fewer than eight fields throw ArrayIndexOutOfBoundsException, which lands in the
                // catch and exits.
                String value[] = filedata.split(",");
                String prodName = value[0];
                String client = value[1];
                String version = value[2];
                String owner = value[3];
                String validFrom = value[4];
                String validTo = value[5];
                String certificate = value[6];
                // Index 1 after splitting on ":" keeps only the text between the first and second
                // colon of a key:value field.
                String signature = value[7].split(":")[1];

                //data to be verified
                String tbs = prodName + client + version + owner + validFrom + validTo + certificate;
                // The signed text is the raw fields, key: prefixes included, joined with no
                // separator, so any change to those bytes fails verification.
                System.out.println(tbs);
                System.out.println("Signature:" + signature);

                //Extract certificate
                String certdata = certificate.split(":")[1];
                byte[] certBytes = certdata.getBytes();
                certBytes = Base64.decodeBase64(certBytes);
                InputStream is = new ByteArrayInputStream(certBytes);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

                //Extract public key
                PublicKey pubKey = cert.getPublicKey();

                //Verify signature
                Signature signer = Signature.getInstance("SHA256withRSA", "BC");
                signer.initVerify(pubKey);
                signer.update(tbs.getBytes());
                if (signer.verify(Base64.decodeBase64(signature.getBytes()))) {
                    //Check for validity period

                    /*Valid From and Valid To are base64 encoded twice. So decode them and check validity */
                    validFrom = value[4].split(":")[1];   //Split key:value
                    // Only vTo takes part in the comparison below; vFrom is printed but not
                    // compared.
                    validTo = value[5].split(":")[1];
                    validFrom = new String(Base64.decodeBase64(validFrom.getBytes()));
                    String vFrom = (new String(org.apache.commons.codec.binary.Base64.decodeBase64(validFrom.getBytes())));
                    validTo = new String(Base64.decodeBase64(validTo.getBytes()));
                    String vTo = (new String(org.apache.commons.codec.binary.Base64.decodeBase64(validTo.getBytes())));
                    System.out.println("validFrom" + vFrom);
                    System.out.println("validTo" + vTo);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // Formatting and reparsing today's date drops the time of day, so the
                    // comparison is between midnights, by whole days.
                    Date sdate = dateFormat.parse(dateFormat.format(new Date()));     //Current system date
                    Date edate = dateFormat.parse(vTo);

                    // before is strict: on the day named in vTo both values are the same midnight,
                    // so the license counts as expired that day, while the day before still
                    // passes.
                    if (sdate.before(edate)) {
                        //Valid Lic,proceed
                        isvalid = true;
                    } else {
                        // An expired license returns false with only a console message, unlike the
                        // signature and exception paths, which exit.
                        System.out.println("Your License has expired !!!");
                    }

                } else {
                    isvalid = false;
                    JOptionPane.showMessageDialog(null, "Signature verification failed", "Error", JOptionPane.ERROR_MESSAGE);
                    // The dialog blocks until closed; the process then exits with status 0, so
                    // callers never see false from this path.
                    System.exit(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                isvalid = false;
                JOptionPane.showMessageDialog(null, "Error in License verify", "Error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        } else {
            // A missing file returns false without showing a dialog.
            System.out.println("File not found");
            isvalid = false;
        }
        return isvalid;
    }
}
