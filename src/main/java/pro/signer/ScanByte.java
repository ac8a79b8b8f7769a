/*
 * Runs scanned bytes through Signer by writing them to a temporary file, pointing the shared
 * settings at that file for one run, and then restoring the page's settings.
 */
package pro.signer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Signs scanned PDF bytes with the settings in SignerDetails and hands the signed bytes back
 * through SignerDetails.setScandata (null when signing failed).
 */
public class ScanByte {

    public void sign(byte[] pdf, PrivateKey privateKey, Certificate[] chain) {
        // Saved so the finally block can put the page's choices back whatever happens.
        String inputdirectory = SignerDetails.getInputdirectory();
        String outputdirectory = SignerDetails.getOutputdirectory();
        boolean source = SignerDetails.getSource();
        File folder = null;
        File scanned = null;
        File signed = null;
        try {
            // The bytes go through the same signing rules as a single chosen file.
            folder = Files.createTempDirectory("scan").toFile();
            scanned = new File(folder, "scan.pdf");
            signed = new File(folder, "signed/scan.pdf");
            Files.write(scanned.toPath(), pdf);
            SignerDetails.setInputdirectory(scanned.getPath());
            SignerDetails.setOutputdirectory(signed.getParent());
            // Single-file mode makes Signer take the input path itself instead of listing a
            // folder.
            SignerDetails.setSource(false);
            new Signer().sign(privateKey, chain);
            // When no file appears at the expected output path, the result is null, the same as
            // for a failure.
            SignerDetails.setScandata(signed.exists() ? Files.readAllBytes(signed.toPath()) : null);
            System.out.println("Scan signed: " + signed.exists());
        } catch (IOException e) {
            e.printStackTrace();
            SignerDetails.setScandata(null);
        } finally {
            SignerDetails.setInputdirectory(inputdirectory);
            SignerDetails.setOutputdirectory(outputdirectory);
            SignerDetails.setSource(source);
            if (folder != null) {
                // The order matters: the file goes before its folder and both folders go last,
                // since a directory is removed only when it is empty.
                for (File file : new File[]{signed, signed.getParentFile(), scanned, folder}) {
                    file.delete();
                }
            }
        }
    }
}
