/*
 * Drives Signer, ScanByte and their settings end to end against the local repository server from
 * Pki, with a DialogDriver answering every dialog a signing run opens. Each test sets the static
 * SignerDetails fields and signs PDFs that Pki.pdf writes into a fresh temporary directory. It
 * then reopens the output with iText to check that signatures verify, which page holds the first
 * signature field, where its box lies and which pages carry the drawn image. The settings are
 * static fields shared by the whole JVM, so settings() rewrites all of them before each test. The
 * logging test restores its level in a finally block, and the image test clears PdfSigner's cache
 * before it starts.
 */
package pro.signer;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.DialogDriver;
import support.Pki;
import util.KeyStoreUtils;
import util.PdfSigner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules SignerCSV and PdfSigner apply, run through Signer as the Sign button runs it. */
public class SigningRulesTest {

    /**
     * A new driver per test; stop() ends its polling loop, so a driver from an earlier test no
     * longer answers windows.
     */
    DialogDriver driver;
    /**
     * Fresh temporary directory per test; inputs go under in/ and cases pick their own output
     * subdirectory, so one case never reads back another's result.
     */
    File dir;

    @BeforeAll
    static void server() throws Exception {
        // Pki.startServer ignores later calls, so this and other test classes share one server per
        // JVM.
        Pki.startServer();
    }

    @BeforeEach
    void settings() throws Exception {
        driver = new DialogDriver();
        dir = Files.createTempDirectory("rules").toFile();
        // SignerCSV keeps these in static fields, which would otherwise carry a page total or
        // expiry flag over from a previous test.
        SignerCSV.total = 0;
        SignerCSV.expired = false;
        SignerDetails.setSource(true);
        SignerDetails.setOutputdirectory(new File(dir, "out").getPath());
        SignerDetails.setTotal("infy");
        SignerDetails.setReason("Checked");
        SignerDetails.setLocation("Lab");
        // The signature image is fetched over HTTP from the Pki server.
        SignerDetails.setImagePath(Pki.URL + "sign.png~1~false~false");
        SignerDetails.settsaURL("none");
        SignerDetails.setWatermark("");
        SignerDetails.setShowSignature(true);
        SignerDetails.setMultipleSigning(true);
        SignerDetails.setPageSelection(false);
        SignerDetails.setSelectPage("All");
        SignerDetails.setPageNumber("");
        SignerDetails.setLocationSelected(false);
        // Coordinates mode: the box starts at 100,300 and is 120 wide and 50 high, the same size
        // the placement test expects for its named locations.
        SignerDetails.setCoordinatesSelected(true);
        SignerDetails.setLeftLocation("100");
        SignerDetails.setBottomLocation("300");
        SignerDetails.setWidth("120");
        SignerDetails.setHeight("50");
        SignerDetails.setPasswordProtection(false);
        SignerDetails.setPassword("");
    }

    @AfterEach
    void stop() {
        driver.finish();
    }

    /**
     * Runs a signing pass as the Sign button does; input is a directory while setSource(true) is
     * in force and a single file otherwise, and the return value is the output directory, not the
     * signed file.
     */
    File sign(File input) throws Exception {
        SignerDetails.setInputdirectory(input.getPath());
        new Signer().sign(Pki.signerKey(), Pki.signerChain());
        return new File(SignerDetails.getOutputdirectory());
    }

    /** Pages that carry an image (the signature image drawn by PdfSigner). */
    static List<Integer> imagePages(File file) throws Exception {
        // A page counts when its resources hold an XObject dictionary; pages made by Pki.pdf hold
        // only text, so an XObject appears only where signing drew the image.
        PdfReader reader = new PdfReader(file.getPath());
        List<Integer> pages = new ArrayList<Integer>();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            PdfDictionary resources = reader.getPageN(p).getAsDict(PdfName.RESOURCES);
            if (resources != null && resources.getAsDict(PdfName.XOBJECT) != null) {
                pages.add(p);
            }
        }
        return pages;
    }

    static Rectangle fieldBox(File file) throws Exception {
        AcroFields fields = new PdfReader(file.getPath()).getAcroFields();
        // Rectangle of the first widget of the first signature field; the tests read only this
        // one.
        return fields.getFieldPositions(fields.getSignatureNames().get(0)).get(0).position;
    }

    @Test
    void pageChoiceSignsTheChosenPages() throws Exception {
        Pki.pdf(new File(dir, "in/four.pdf"), 4);
        // Each row is: selection, page list, page expected for the first signature field, and
        // pages expected to carry the image. For Specify, "3, 1,3,0" is expected to give [1, 3]:
        // spaces are accepted, and the repeated 3 and the 0 add no page.
        String[][] cases = {{"First", "", "1", "[1]"}, {"Last", "", "4", "[4]"}, {"Even", "", "2", "[2, 4]"},
            {"Odd", "", "1", "[1, 3]"}, {"Specify", "3, 1,3,0", "3", "[1, 3]"}};
        for (String[] c : cases) {
            SignerDetails.setSelectPage(c[0]);
            SignerDetails.setPageNumber(c[1]);
            SignerDetails.setOutputdirectory(new File(dir, c[0]).getPath());
            // getSignedcount keeps growing across cases, so only the difference is compared;
            // splitting the expected list on commas gives the pages signed, e.g. "[2, 4]" gives 2.
            int before = SignerDetails.getSignedcount();
            File out = new File(sign(new File(dir, "in")), "four.pdf");
            Pki.verify(out, null);
            assertEquals(Integer.parseInt(c[2]), (int) Pki.signaturePages(out, null).get(0), c[0]);
            assertEquals(c[3], imagePages(out).toString(), c[0]);
            assertEquals(c[3].split(",").length, SignerDetails.getSignedcount() - before, c[0]);
        }
    }

    @Test
    void namedLocationAndPageLevelBoxesPlaceTheSignature() throws Exception {
        // One three-page file is used by both passes; the second pass writes to another output
        // directory so the first result is not overwritten.
        File one = Pki.pdf(new File(dir, "one.pdf"), 3);
        // single-file mode with a named location
        SignerDetails.setSource(false);
        SignerDetails.setLocationSelected(true);
        SignerDetails.setCoordinatesSelected(false);
        // Top/Center is expected to give a box 120 by 50, the width and height from settings():
        // 345 - 225 = 120 and 715 - 665 = 50.
        SignerDetails.setVerticalLocation("Top");
        SignerDetails.setHorizontalLocation("Center");
        File out = new File(sign(one), "one.pdf");
        Pki.verify(out, null);
        Rectangle box = fieldBox(out);
        assertEquals(Arrays.asList(225f, 665f, 345f, 715f), Arrays.asList(box.getLeft(), box.getBottom(), box.getRight(), box.getTop()));

        SignerDetails.setPageSelection(true);
        // Rules are separated by semicolons, each mapping a page list to either a named location
        // or four numbers; pages 2 and 3 get Top,Right and page 1 gets the numbers.
        SignerDetails.setPageLevelSelection("2,3->Top,Right;1->10,20,130,70");
        SignerDetails.setOutputdirectory(new File(dir, "pagelevel").getPath());
        out = new File(sign(one), "one.pdf");
        Pki.verify(out, null);
        box = fieldBox(out);
        // The first signature field is expected on page 2 at Top,Right, again 120 by 50 (545 - 425
        // and 775 - 725), while all three pages receive the image.
        assertEquals(2, (int) Pki.signaturePages(out, null).get(0));
        assertEquals(Arrays.asList(425f, 725f, 545f, 775f), Arrays.asList(box.getLeft(), box.getBottom(), box.getRight(), box.getTop()));
        assertEquals("[1, 2, 3]", imagePages(out).toString());
    }

    @Test
    void passwordProtectionEncryptsBeforeSigning() throws Exception {
        Pki.pdf(new File(dir, "in/secret.pdf"), 1);
        SignerDetails.setPasswordProtection(true);
        SignerDetails.setPassword("pw123");
        File out = new File(sign(new File(dir, "in")), "secret.pdf");
        // Without the password iText refuses to open the output, so it was encrypted; opened with
        // it, the signature still verifies and carries the reason set in settings().
        assertThrows(BadPasswordException.class, () -> new PdfReader(out.getPath()));
        assertEquals("Checked", Pki.verify(out, "pw123").get(0).getReason());
        // the same for one chosen file
        SignerDetails.setSource(false);
        SignerDetails.setOutputdirectory(new File(dir, "single").getPath());
        Pki.verify(new File(sign(new File(dir, "in/secret.pdf")), "secret.pdf"), "pw123");
    }

    @Test
    void signedFilesAreWrittenAndCountedWhateverTheLoggingLevel() throws Exception {
        Pki.pdf(new File(dir, "in/quiet.pdf"), 1);
        // the program's logging configuration, with SignerCSV's logger set above info
        Configurator.initialize(null, KeyStoreUtils.class.getResource("/log4j/log4j2.xml").toString());
        Configurator.setLevel(KeyStoreUtils.class.getName(), Level.WARN);
        try {
            // One encrypted pass and one plain pass; a null password gives the output directory
            // out-null, and verify then opens the file without a password.
            for (String password : new String[]{"pw123", null}) {
                SignerDetails.setPasswordProtection(password != null);
                SignerDetails.setPassword(password);
                SignerDetails.setOutputdirectory(new File(dir, "out-" + password).getPath());
                Pki.verify(new File(sign(new File(dir, "in")), "quiet.pdf"), password);
                // Expected to be 1 after each pass, so this counter reflects the latest run rather
                // than a running total.
                assertEquals(1, SignerDetails.getSignedDocumentcount(), password);
            }
        } finally {
            // Restored in finally so later tests see the usual level even when an assertion above
            // fails.
            Configurator.setLevel(KeyStoreUtils.class.getName(), Level.INFO);
        }
    }

    @Test
    void imagesThatCannotBeLoadedFailTheFile() throws Exception {
        Pki.pdf(new File(dir, "in/doc.pdf"), 1);
        // start with no signature image kept from an earlier signing in this JVM
        Field kept = PdfSigner.class.getDeclaredField("loadedAppImageData");
        kept.setAccessible(true);
        kept.set(null, "");
        // Port 1 on localhost is expected to refuse connections, so any image URL on it cannot be
        // loaded.
        String down = "http://127.0.0.1:1/";
        // Three failures: the signature image unreachable, a second image in the path unreachable,
        // and a watermark image file that does not exist.
        String[][] cases = {{down + "sign.png~1~false~false", ""}, {Pki.URL + "sign.png~1~" + down + "stamp.png~true", ""},
            {Pki.URL + "sign.png~1~false~false", "watermarkimage-" + new File(dir, "missing.png")}};
        for (String[] c : cases) {
            SignerDetails.setImagePath(c[0]);
            SignerDetails.setWatermark(c[1]);
            // In every case a failed image must leave no output file and no signed document.
            assertFalse(new File(sign(new File(dir, "in")), "doc.pdf").exists(), c[0] + c[1]);
            assertEquals(0, SignerDetails.getSignedDocumentcount());
        }
        // The driver's record must hold the failure summary for the single input file.
        assertTrue(driver.all().contains("(1/1) documents signing failed"), driver.all());
        // the failed download is not kept: the signature image is fetched again once it can be had
        SignerDetails.setImagePath(Pki.URL + "sign.png~1~false~false");
        SignerDetails.setWatermark("");
        Pki.verify(new File(sign(new File(dir, "in")), "doc.pdf"), null);
    }

    @Test
    void allowanceCutsTheLastFileAfterConfirmation() throws Exception {
        Pki.pdf(new File(dir, "in/a.pdf"), 2);
        Pki.pdf(new File(dir, "in/b.pdf"), 2);
        // An allowance of 3 pages against two 2-page files: after the first file takes 2 pages
        // only 1 is left, which the confirmation dialog reports and the driver accepts with its
        // first button.
        SignerDetails.setTotal("3");
        int before = SignerDetails.getSignedcount();
        File out = sign(new File(dir, "in"));
        assertTrue(driver.all().contains("You have left with only 1 pages"), driver.all());
        // 3 pages signed across both documents; which file is cut depends on listing order, so the
        // sizes are checked as containing both 1 and 2.
        assertEquals(3, SignerDetails.getSignedcount() - before);
        assertEquals(2, SignerDetails.getSignedDocumentcount());
        List<Integer> sizes = new ArrayList<Integer>();
        for (String name : new String[]{"a.pdf", "b.pdf"}) {
            Pki.verify(new File(out, name), null);
            sizes.add(imagePages(new File(out, name)).size());
        }
        assertTrue(sizes.contains(1) && sizes.contains(2), sizes.toString());
    }

    @Test
    void fileThatIsNotAPdfIsReportedAndNotSigned() throws Exception {
        Pki.pdf(new File(dir, "in/good.pdf"), 1);
        // Named .pdf but holds plain text; the run must still sign good.pdf and name fake.pdf in a
        // summary counting 1 failure out of 2.
        Files.write(new File(dir, "in/fake.pdf").toPath(), "plain text".getBytes());
        File out = sign(new File(dir, "in"));
        Pki.verify(new File(out, "good.pdf"), null);
        assertFalse(new File(out, "fake.pdf").exists());
        assertTrue(driver.all().contains("(1/2) documents signing failed"), driver.all());
        assertTrue(driver.all().contains("fake.pdf"), driver.all());
        assertEquals(1, SignerDetails.getSignedDocumentcount());
    }

    @Test
    void scanBytesAreSignedAndHandedBack() throws Exception {
        byte[] scan = Files.readAllBytes(Pki.pdf(new File(dir, "scan.pdf"), 2).toPath());
        SignerDetails.setSelectPage("Last");
        // The input directory set here must survive the scan signing, which the last assertion
        // checks.
        SignerDetails.setInputdirectory("/page/input");
        new ScanByte().sign(scan, Pki.signerKey(), Pki.signerChain());
        File signed = new File(dir, "signed-scan.pdf");
        // ScanByte hands the signed bytes back through SignerDetails rather than a file, so they
        // are written out to be verified.
        Files.write(signed.toPath(), SignerDetails.getScandata());
        Pki.verify(signed, null);
        // Last of two pages, so the field is expected on page 2.
        assertEquals(2, (int) Pki.signaturePages(signed, null).get(0));
        assertEquals("/page/input", SignerDetails.getInputdirectory());
    }
}
