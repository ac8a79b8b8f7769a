/*
 * Drives Signeroffline end to end as the hosting page would, with DialogDriver answering its
 * dialogs and recording their text, and Pki supplying the local server, test PDFs and signature
 * checks. Each test assigns the driver field before calling the page, because the @AfterEach hook
 * calls finish on it. One test signs a folder synchronously and checks the signatures and counts.
 * One runs open on a second thread and clicks through the Websigner window after a forced signing
 * failure. One runs the built-in main.
 */
package taldenex;

import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import support.DialogDriver;
import support.Pki;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Signing PDFs as the page runs it: setPDFProperties, setSignatureProperties, open, then the counts. */
// by name, so the wrong PIN is tried before any case logs in to the token
@TestMethodOrder(MethodOrderer.MethodName.class)
public class SignPdfJobTest {

    /**
     * Set by each test. If a test ends before assigning it, the finish call in stop throws on
     * null.
     */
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
        // Two PDFs of 2 and 3 pages plus a text file: 5 pages, 2 signable documents and 3 files in
        // all, as checked below.
        Pki.pdf(new File(dir, "in/two.pdf"), 2);
        Pki.pdf(new File(dir, "in/three.pdf"), 3);
        Files.write(new File(dir, "in/notes.txt").toPath(), "not a pdf".getBytes());
        File out = new File(dir, "out");
        // The test expects 000000 to be refused, which gives the Wrong password message checked
        // below; Pki.PIN is the token's real PIN.
        driver = new DialogDriver("000000", Pki.PIN);
        // Makes the driver open the certificate view first. Its text starts with Subject:, as
        // built by CertViewer.describe, and the check below matches that text.
        driver.viewCertificateFirst = true;

        Signeroffline page = new Signeroffline();
        page.setPDFProperties(new File(dir, "in").getPath(), out.getPath(), "", Pki.URL + "sign.png~1~false~false", "true", "true", "",
                Pki.URL + "tsa##tsa##secret##true", "watermarktext-COPY", true);
        // The last four values follow the order used in PageExample: left, bottom, width and
        // height.
        page.setSignatureProperties("Approved", "Office", "", "", "", "100", "300", "120", "50");
        // Here open returns only after signing ends, so the counts and output files can be read
        // straight after it.
        page.open("", "DSC", "infy", "All", "");

        String seen = driver.all();
        assertTrue(seen.contains("Wrong password"), seen);
        assertTrue(seen.contains("CertViewer: Subject: O=Test,CN=Test Signer"), seen);
        for (String name : new String[]{"two.pdf", "three.pdf"}) {
            List<PdfPKCS7> signatures = Pki.verify(new File(out, name), null);
            assertEquals("Approved", signatures.get(0).getReason());
            assertEquals("Office", signatures.get(0).getLocation());
            assertNotNull(signatures.get(0).getTimeStampToken(), "timestamped");
            // Exactly one CRL is expected inside each signature.
            assertEquals(1, signatures.get(0).getCRLs().size(), "CA CRL embedded for LTV");
            assertEquals(1, (int) Pki.signaturePages(new File(out, name), null).get(0));
        }
        // Worked counts: pages 2 + 3 = 5 and documents signed 2. The total is 3 because notes.txt
        // is counted and then fails, which gives the (1/3) message.
        assertEquals(5, page.getPagecount());
        assertEquals(2, page.getDocumentcount());
        assertEquals(3, page.getTotalCount());
        assertTrue(seen.contains("(1/3) documents signing failed"), seen);
        // Only the two PDFs reach the output folder. The names are sorted because File.list gives
        // no fixed order.
        assertArrayEquals(new String[]{"three.pdf", "two.pdf"}, sorted(out.list()));
    }

    @Test
    void signingFailureIsShownAndSignWorksAgain() throws Exception {
        File dir = Files.createTempDirectory("fail").toFile();
        Pki.pdf(new File(dir, "in/one.pdf"), 1);
        File csv = new File(dir, "pass.csv");
        Files.write(csv.toPath(), "one.pdf,pw,a@localhost\n".getBytes());
        driver = new DialogDriver();
        // the plain folder path, then the CSV path
        for (String csvPath : new String[]{"", csv.getPath()}) {
            final Signeroffline page = new Signeroffline();
            page.setPDFProperties(new File(dir, "in").getPath(), new File(dir, "out").getPath(), "", "false~false~false~false", "true",
                    "true", csvPath, "none", "", true);
            // a left position with a fraction stops the signer with an exception
            page.setSignatureProperties("Approved", "Office", "", "", "", "100.5", "300", "120", "50");
            // Here open does not return until Exit is pressed, so it runs on its own thread while
            // this thread polls the windows and clicks.
            Thread open = new Thread() {
                public void run() {
                    page.open("", "DSC", "infy", "All", "");
                }
            };
            // Cleared so that this round's check sees only its own messages.
            driver.seen.clear();
            open.start();
            AbstractButton sign = null;
            // Polls every 200 ms, up to 150 times (about 30 seconds), until a showing Websigner
            // has an enabled Sign button and the failure message has appeared. If no such window
            // showed, sign stays null and the next lines throw.
            for (int i = 0; i < 150 && (sign == null || !sign.isEnabled() || !driver.all().contains("Unable to sign")); i++) {
                Thread.sleep(200);
                for (Window window : Window.getWindows()) {
                    sign = window instanceof Websigner && window.isShowing() ? button(window, "Sign") : sign;
                }
            }
            String seen = driver.all();
            // Read before Exit is clicked, so it reflects the window's state right after the
            // failure.
            boolean signAgain = sign.isEnabled();
            final AbstractButton exit = button(SwingUtilities.getWindowAncestor(sign), "Exit");
            // The click runs on the event dispatch thread, where Swing components are meant to be
            // used.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    exit.doClick();
                }
            });
            // Waits at most 20 seconds; the test does not assert that open actually ended.
            open.join(20000);
            assertTrue(seen.contains("Unable to sign") && signAgain, csvPath + ": " + seen);
        }
    }

    /**
     * Depth-first search, in component order, for the first button whose text equals label
     * exactly. Nested containers, buttons included, are searched before later siblings. Returns
     * null when nothing matches.
     */
    static AbstractButton button(Container container, String label) {
        for (Component c : container.getComponents()) {
            AbstractButton found = c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
                    : c instanceof Container ? button((Container) c, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sorts in place and returns the same array.
     */
    static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    void builtInSampleRunStopsAtItsMissingFolder() throws Exception {
        driver = new DialogDriver();
        // With no arguments, main runs its built-in sample, whose input folder is expected not to
        // exist, so the run stops at the input directory message.
        Signeroffline.main(new String[0]);
        assertTrue(driver.all().contains("Enter a valid input directory"), driver.all());
        // A freshly created page is expected to report no signed documents.
        assertEquals(0, new Signeroffline().getDocumentcount());
    }
}
