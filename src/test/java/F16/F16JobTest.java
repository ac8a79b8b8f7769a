package F16;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.SimpleBookmark;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.DialogDriver;
import support.Pki;
import taldenex.Signeroffline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** F16 merge and sign, the exit, and the merge and log parts they rest on. */
public class F16JobTest {

    /**
     * Recreated in setUp for each test and stopped in stop.
     */
    GreenMail mail;
    DialogDriver driver;
    /**
     * A new temporary folder per test, so outputs such as merged/, signed/ and log.pdf never carry
     * over between tests.
     */
    File dir;

    /**
     * Runs once for the whole class, before the first setUp.
     */
    @BeforeAll
    static void server() throws Exception {
        Pki.startServer();
    }

    @BeforeEach
    void setUp() throws Exception {
        // The port, user and password here must match the values passed to setSMTPRequest in run,
        // or no mail is accepted.
        mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        mail.setUser("signer@localhost", "signer", "secret");
        mail.start();
        dir = Files.createTempDirectory("f16").toFile();
        // Pairs ai with bi give merged files of 1 + 2 = 3 pages, which is what the first test
        // asserts for a1_b1.pdf.
        for (int i = 1; i <= 3; i++) {
            Pki.pdf(new File(dir, "one/a" + i + ".pdf"), 1);
            Pki.pdf(new File(dir, "two/b" + i + ".pdf"), 2);
        }
        // Only the final "Congrats" message gets a fixed answer, "Download log file", so the log
        // PDF is written to chooseFile; every other message falls back to the driver's default
        // answer.
        driver = new DialogDriver() {
            @Override
            protected String answer(String message, List<String> buttons) {
                return message.startsWith("Congrats") ? "Download log file" : super.answer(message, buttons);
            }
        };
        driver.mainButton = "Merge & Sign";
        driver.chooseFile = new File(dir, "log.pdf");
    }

    @AfterEach
    void stop() {
        // Runs after every test; when a test has replaced driver, the replacement is the one
        // finished here.
        mail.stop();
        driver.finish();
    }

    /**
     * The CSV is written to the same f16.csv on each call, so a test may call run more than once;
     * source1 is the primary folder, and the secondary folder is always "two".
     */
    String run(String csv, String source1) throws Exception {
        File csvFile = new File(dir, "f16.csv");
        Files.write(csvFile.toPath(), csv.getBytes());
        Signeroffline page = new Signeroffline();
        page.setSMTPRequest(true, true, "127.0.0.1", "signer", "secret", "signer@localhost", "Form 16", "Attached.", 3025);
        page.setF16Request("", source1, new File(dir, "two").getPath(), new File(dir, "merged").getPath(),
                new File(dir, "signed").getPath(), "false~false~false", csvFile.getPath(), "Form 16", "Office", "all~25,150,120,50");
        return page.getF16Status();
    }

    @Test
    void pairsAreMergedEncryptedSignedMailedAndLogged() throws Exception {
        // A header line comes first, and a tab instead of a newline separates the first two
        // records; the test still expects three pairs, three mails and "success~3~3~3".
        String status = run("Primary,Secondary,Password,Mail\na1.pdf,b1.pdf,pw1,alice@localhost\t"
                + "a2.pdf,b2.pdf,pw2,bob@localhost\na3.pdf,b3.pdf,pw3,carol@localhost\n", new File(dir, "one").getPath());
        assertEquals("success~3~3~3", status);
        assertTrue(driver.all().contains("Congrats! (3/3) documents are successfully merged, signed and sent"), driver.all());
        // The merged name joins the two base names with an underscore, and its page count is 1 +
        // 2.
        assertEquals(3, new PdfReader(new File(dir, "merged/a1_b1.pdf").getPath()).getNumberOfPages());
        File signed = new File(dir, "signed/a2_b2.pdf");
        // Without a password the signed file cannot be opened; with its CSV password pw2 the
        // signature verifies with the reason "Form 16" given to setF16Request.
        assertThrows(BadPasswordException.class, () -> new PdfReader(signed.getPath()));
        assertEquals("Form 16", Pki.verify(signed, "pw2").get(0).getReason());
        assertEquals(3, mail.getReceivedMessages().length);
        // The log is read from chooseFile, where the "Download log file" answer put it.
        String log = PdfTextExtractor.getTextFromPage(new PdfReader(driver.chooseFile.getPath()), 1);
        assertTrue(log.contains("a3_b3.pdf") && log.contains("carol@localhost") && log.contains("1000"), log);
        assertTrue(driver.all().contains("File downloaded Successfully."), driver.all());
    }

    @Test
    void rowWithoutAddressEndsInErrorAndTheSummaryNamesIt() throws Exception {
        // The second row has no mail column, so one of three mails fails while the other two are
        // sent.
        String status = run("a1.pdf,b1.pdf,pw1,alice@localhost\na2.pdf,b2.pdf,pw2\na3.pdf,b3.pdf,pw3,carol@localhost\n",
                new File(dir, "one").getPath());
        assertEquals("error - in final status", status);
        String seen = driver.all();
        assertTrue(seen.contains("Applet: Sorry! (1/3) signed files failed to mail"), seen);
        assertTrue(seen.contains("a2_b2.pdf"), seen);
        assertEquals(2, mail.getReceivedMessages().length);
        // The pair whose mail failed is still signed and encrypted with its own password.
        Pki.verify(new File(dir, "signed/a2_b2.pdf"), "pw2");
    }

    @Test
    void exitAsksAndRecordsMinusOne() throws Exception {
        // Pressing Exit ends the job with status "-1" before anything is merged or mailed.
        driver.mainButton = "Exit";
        assertEquals("-1", run("a1.pdf,b1.pdf,pw1,alice@localhost\n", new File(dir, "one").getPath()));
        assertTrue(driver.all().contains("Do you want to exit from Web Signer?"), driver.all());
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    void emptyFolderAndBadCsvEndInTheirMessages() throws Exception {
        File empty = new File(dir, "empty");
        empty.mkdirs();
        // The same driver serves both runs, so all() holds the messages of both, and each check
        // looks for its own message.
        assertTrue(run("a1.pdf,b1.pdf,pw1,alice@localhost\n", empty.getPath()).startsWith("error - "));
        assertTrue(driver.all().contains("Documents missing"), driver.all());
        // No row of this CSV names files in the folder, which gives "error - in csv file".
        assertEquals("error - in csv file", run("name,other\nnotes,more\n", new File(dir, "one").getPath()));
        assertTrue(driver.all().contains("incorrect CSV entries"), driver.all());
    }

    /** Signs a 3-page PDF straight with the core. */
    String sign(String image, String coordinates, File out) throws Exception {
        // Each call writes a new three-page three.pdf and signs it into out, overwriting the
        // previous result.
        try (FileInputStream in = new FileInputStream(Pki.pdf(new File(dir, "three.pdf"), 3));
                FileOutputStream os = new FileOutputStream(out)) {
            return new F16SignerCore().sign(in, os, Pki.signerKey(), Pki.signerChain(), "", true, true, coordinates,
                    "Form 16", "Office", image, "sign");
        }
    }

    @Test
    void onePageAFailedImageAndAnOffTsaAreHandled() throws Exception {
        File out = new File(dir, "out.pdf");
        // The static loadedAppImageData is cleared so no image from an earlier signing is reused.
        F16SignerCore.loadedAppImageData = "";
        // "2~25,150,120,50" puts the signature on page 2 only, which signaturePages confirms as
        // [2].
        assertEquals("success", sign(Pki.URL + "sign.png~false~false", "2~25,150,120,50", out));
        assertEquals(List.of(2), Pki.signaturePages(out, null));
        // an image that cannot be loaded fails the signing, and is not kept for the next one
        F16SignerCore.loadedAppImageData = "";
        // A missing image fails the signing; the second call, made without clearing the cache
        // again, fails too, and a reachable image then succeeds.
        assertEquals("failure", sign(Pki.URL + "missing.png~1~false", "all~25,150,120,50", out));
        assertEquals("failure", sign(Pki.URL + "missing.png~false~false", "all~25,150,120,50", out));
        assertEquals("success", sign(Pki.URL + "sign.png~1~false", "all~25,150,120,50", out));
        // With no image and "first" coordinates, signing still succeeds and the output verifies
        // without a password.
        assertEquals("success", sign("false~false~false~false", "first~25,150,120,50", out));
        Pki.verify(out, null);
    }

    /**
     * The PKCS#11 module of the test token, used both by the SunPKCS11 probe and by pkcs11-tool.
     */
    static final String TOKEN_LIBRARY = "/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";

    /** Runs pkcs11-tool on the test token with the given arguments and returns what it printed. */
    static String token(String... args) throws Exception {
        // stderr is merged into stdout and read until the process closes it; the exit code is
        // never checked, so callers look only at the printed text.
        List<String> command = new ArrayList<String>(List.of("pkcs11-tool", "--module", TOKEN_LIBRARY));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    void startingUsesUpNoPinAttempt() throws Exception {
        // An earlier login in this process would let any probe through, and a right PIN clears
        // the token's "user PIN count low" flag. Once this test's first driver has stopped, the
        // earlier tests' drivers have too.
        ((AuthProvider) Security.getProvider("SunPKCS11").configure("--name = probe\nlibrary = " + TOKEN_LIBRARY)).logout();
        // A login with the right PIN, listing objects, resets the token's low PIN count before the
        // test starts.
        token("--login", "--pin", Pki.PIN, "-O");
        // A one-element array lets the anonymous driver store the flags it reads.
        final String[] flags = {null};
        // The old driver is finished and joined before its replacement starts.
        driver.finish();
        driver.join();
        driver = new DialogDriver("") {
            @Override
            protected String answer(String message, List<String> buttons) {
                try {
                    // The token's flags are read at the moment the empty-password message is
                    // shown, before the job exits.
                    if (message.startsWith("Password cannot be empty")) {
                        flags[0] = token("-L");
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return super.answer(message, buttons);
            }
        };
        driver.mainButton = "Exit";
        assertEquals("-1", run("a1.pdf,b1.pdf,pw1,alice@localhost\n", new File(dir, "one").getPath()));
        // If that message never appeared, flags[0] stays null and this line fails the test.
        assertTrue(flags[0].contains("PIN initialized"), flags[0]);
        assertFalse(flags[0].contains("user PIN count low"), flags[0]);
    }

    @Test
    void mergeKeepsThePagesAndShiftsTheSecondFilesBookmarks() throws Exception {
        // The first file has 2 pages and the second 1, so the second file's bookmark must move
        // from page 1 to page 3.
        File first = bookmarked(new File(dir, "first.pdf"), 2);
        File second = bookmarked(new File(dir, "second.pdf"), 1);
        // The merge reads these statics; the CSV path names a file that is never created.
        F16SignerDetails.setImageLoader(new F16Loader());
        F16SignerDetails.setCsvpath(new File(dir, "missing.csv").getPath());
        F16Signer signer = new F16Signer();
        PdfReader merged = new PdfReader(signer.mergeMyFiles(first.getPath(), second.getPath()));
        assertEquals(3, merged.getNumberOfPages());
        List<HashMap<String, Object>> bookmarks = SimpleBookmark.getBookmark(merged);
        assertEquals("first.pdf", bookmarks.get(0).get("Title"));
        // The "Page" value starts with the page number, here 1 for the first file and 1 + 2 = 3
        // for the second.
        assertTrue(((String) bookmarks.get(0).get("Page")).startsWith("1 "));
        assertEquals("second.pdf", bookmarks.get(1).get("Title"));
        assertTrue(((String) bookmarks.get(1).get("Page")).startsWith("3 "), bookmarks.toString());
        // notes.txt is never created, and merging it gives null instead of throwing.
        assertNull(signer.mergeMyFiles(new File(dir, "notes.txt").getPath(), second.getPath()));
    }

    /**
     * One chapter, titled with the file name and left unnumbered by number depth 0, gives one
     * outline entry; pages - 1 page breaks give the requested page count.
     */
    static File bookmarked(File file, int pages) throws Exception {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        Chapter chapter = new Chapter(new Paragraph(file.getName()), 1);
        chapter.setNumberDepth(0);
        for (int p = 1; p < pages; p++) {
            chapter.add(new Paragraph("page " + p));
            chapter.newPage();
        }
        chapter.add(new Paragraph("last page"));
        document.add(chapter);
        document.close();
        return file;
    }

    @Test
    void logPdfHasOneRowPerLineWithTheColumnsSplitOnTheSeparator() throws Exception {
        String status = new CreatePDF().generatePDF(dir.getPath(), "x_y.pdf*/*1f2e*/*success*/*eve@localhost*/*failure\nz.pdf*/*1f2e*/*failure\n");
        // assertSame passes only when the method returns this same interned literal.
        assertSame("Success", status);
        // The test PDFs sit in the subfolders, so the log is the only PDF directly in dir.
        File[] pdfs = dir.listFiles((d, name) -> name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text.contains("x_y.pdf") && text.contains("eve@localhost") && text.contains("z.pdf"), text);
        // A path under a folder that does not exist makes generation return "failure".
        assertSame("failure", new CreatePDF().generatePDF(new File(dir, "no/such/folder/log.pdf").getPath(), "a*/*b"));
    }
}
