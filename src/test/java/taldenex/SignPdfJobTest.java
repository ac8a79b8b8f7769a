package taldenex;

import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.DialogDriver;
import support.Pki;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1 as the page runs it: setPDFProperties, setSignatureProperties, open, then the counts. */
public class SignPdfJobTest {

    DialogDriver driver;

    @BeforeAll
    static void server() throws Exception {
        Pki.startServer();
    }

    @AfterEach
    void stop() {
        driver.finish();
    }

    @Test
    void pageSignsFolderWithTokenAfterWrongPin() throws Exception {
        File dir = Files.createTempDirectory("sign").toFile();
        Pki.pdf(new File(dir, "in/two.pdf"), 2);
        Pki.pdf(new File(dir, "in/three.pdf"), 3);
        Files.write(new File(dir, "in/notes.txt").toPath(), "not a pdf".getBytes());
        File out = new File(dir, "out");
        driver = new DialogDriver("000000", Pki.PIN);
        driver.viewCertificateFirst = true;

        Signeroffline page = new Signeroffline();
        page.setPDFProperties(new File(dir, "in").getPath(), out.getPath(), "", Pki.URL + "sign.png~1~false~false", "true", "true", "",
                Pki.URL + "tsa##tsa##secret##true", "watermarktext-COPY", true);
        page.setSignatureProperties("Approved", "Office", "", "", "", "100", "300", "120", "50");
        page.open("", "DSC", "infy", "All", "");

        String seen = driver.all();
        assertTrue(seen.contains("Wrong password"), seen);
        assertTrue(seen.contains("CertViewer: Subject: O=Test,CN=Test Signer"), seen);
        for (String name : new String[]{"two.pdf", "three.pdf"}) {
            List<PdfPKCS7> signatures = Pki.verify(new File(out, name), null);
            assertEquals("Approved", signatures.get(0).getReason());
            assertEquals("Office", signatures.get(0).getLocation());
            assertNotNull(signatures.get(0).getTimeStampToken(), "timestamped");
            assertEquals(1, signatures.get(0).getCRLs().size(), "CA CRL embedded for LTV");
            assertEquals(1, (int) Pki.signaturePages(new File(out, name), null).get(0));
        }
        assertEquals(5, page.getPagecount());
        assertEquals(2, page.getDocumentcount());
        assertEquals(3, page.getTotalCount());
        assertTrue(seen.contains("(1/3) documents signing failed"), seen);
        assertArrayEquals(new String[]{"three.pdf", "two.pdf"}, sorted(out.list()));
    }

    static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    void builtInSampleRunStopsAtItsMissingFolder() throws Exception {
        driver = new DialogDriver();
        Signeroffline.main(new String[0]);
        assertTrue(driver.all().contains("Enter a valid input directory"), driver.all());
        assertEquals(0, new Signeroffline().getDocumentcount());
    }
}
