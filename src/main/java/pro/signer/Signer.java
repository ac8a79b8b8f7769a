package pro.signer;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Signs what the page chose. The rules live in SignerCSV, so this only hands it a per-file table:
 * every input PDF carries the page's password when password protection is on, and no mail address.
 */
public class Signer {

    public void sign(PrivateKey privateKey, Certificate[] chain) throws IOException {
        File input = new File(SignerDetails.getInputdirectory());
        File[] files = SignerDetails.getSource() ? input.listFiles() : new File[]{input};
        List<String> pdfs = new ArrayList<String>();
        for (File file : files) {
            // The ".pdf" check ignores case. Only names are kept, not paths.
            if (file.getName().toLowerCase().endsWith(".pdf")) {
                pdfs.add(file.getName());
            }
        }
        // When password protection is off, every entry stays null.
        String[] pass = new String[pdfs.size()];
        if (SignerDetails.isPasswordProtection()) {
            java.util.Arrays.fill(pass, SignerDetails.getPassword());
        }
        // The three arrays have the same length and are index-aligned: entry i of each describes
        // the same PDF.
        SignerDetails.setdbPDF(pdfs.toArray(new String[0]));
        SignerDetails.setdbPass(pass);
        SignerDetails.setDbemail(new String[pdfs.size()]);
        System.out.println("Signing " + pdfs.size() + " PDF(s)");
        new SignerCSV().CSVconfiguration(privateKey, chain, false, false, null);
    }
}
