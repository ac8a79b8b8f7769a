/*
 * Exercises the applet's public helpers: a licence check against a missing file, two download
 * calls against the local server that Pki starts, and the two CSV readers of ReadFiles. The
 * readers keep state beyond one instance. ReadFiles.rowIndex is static, and later reads continue
 * from it. F16SignerDetails holds a static CSV status flag, which the test clears before the
 * paired read.
 */
package taldenex;

import F16.F16SignerDetails;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Pki;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The licence check, the downloads and the CSV readers. */
public class PublicCallsTest {

    @BeforeAll
    static void server() throws Exception {
        // Each download in this class fetches from Pki.URL, so the server must be up before any
        // test runs.
        Pki.startServer();
    }

    @Test
    void licenceCheckFailsWithoutALicenceFile() {
        // A licence file that does not exist is expected to give false, not an exception.
        assertFalse(new License().verifyLicense(new File(Pki.DIR, "no-such.lic").getPath()));
    }

    @Test
    void downloadsReturnTheBodyInBase64OrAnError() throws Exception {
        byte[] image = Files.readAllBytes(new File(Pki.DIR, "sign.png").toPath());
        // The MIME decoder skips line breaks, so DownloadSource may wrap its base64. The CRL below
        // uses the basic decoder, which rejects line breaks, so fileUrl must return one unbroken
        // string.
        assertArrayEquals(image, Base64.getMimeDecoder().decode(HttpsConnection.DownloadSource(Pki.URL + "sign.png")));
        byte[] crl = Files.readAllBytes(new File(Pki.DIR, "ca.crl").toPath());
        assertArrayEquals(crl, Base64.getDecoder().decode(new DownloadCRL().fileUrl(Pki.URL + "ca.crl")));
        // Port 1 on loopback normally has no listener. The failure must come back as text starting
        // with Error, not as a thrown exception.
        assertTrue(HttpsConnection.DownloadSource("http://127.0.0.1:1/sign.png").startsWith("Error"));
        // DownloadCRL reports the same kind of failure as the exact string failure.
        assertEquals("failure", new DownloadCRL().fileUrl("http://127.0.0.1:1/ca.crl"));
    }

    @Test
    void csvReadersSplitTheirRows() throws Exception {
        File dir = Files.createTempDirectory("csv").toFile();
        File mail = new File(dir, "mail.csv");
        Files.write(mail.toPath(), "a.pdf,pw,a@localhost\nb.pdf,,b@localhost\n".getBytes());
        ReadFiles read = new ReadFiles();
        assertTrue(read.getCSVConfiguration(mail.getPath()));
        // The arrays are larger than the rows read: slots 0 and 1 hold the two rows and slot 2
        // stays null.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", null), Arrays.asList(read.getCSVPDF()).subList(0, 3));
        // An empty password field is stored as null, not as an empty string.
        assertEquals(Arrays.asList("pw", null), Arrays.asList(read.getCSVPassword()).subList(0, 2));
        assertEquals(Arrays.asList("a@localhost", "b@localhost"), Arrays.asList(read.getCSVEmail()).subList(0, 2));
        assertFalse(new ReadFiles().getCSVConfiguration(new File(dir, "missing.csv").getPath()));

        File pairs = new File(dir, "pairs.csv");
        // A header row, then a tab between two rows on one line, then e.pdf paired with a non-PDF.
        // The expectations treat the tab as a row break, skip the header and drop the last row.
        Files.write(pairs.toPath(), "Primary,Secondary,Password,Mail\na.pdf,b.pdf,pw\tc.pdf,d.pdf,,c@localhost\ne.pdf,notes.txt,x,y\n".getBytes());
        // Cleared first, so the assertion at the end proves that this read set the flag.
        F16SignerDetails.setCsvStatus(false);
        read = new ReadFiles();
        assertTrue(read.getCSVConfiguration2(pairs.getPath()));
        assertEquals(Arrays.asList("a.pdf", "c.pdf"), read.getPrimaryFiles());
        assertEquals(Arrays.asList("b.pdf", "d.pdf"), read.getSecondaryFiles());
        // Unlike the first reader, this one returns missing fields as empty strings.
        assertEquals(Arrays.asList("pw", ""), read.getFilePasswords());
        assertEquals(Arrays.asList("", "c@localhost"), read.getMailIDS());
        assertTrue(F16SignerDetails.isCsvStatus(), "the row without a second PDF is flagged");

        // a fourth column, a line with no comma and a blank line; the arrays go on at the shared row index
        int at = ReadFiles.rowIndex;
        Files.write(mail.toPath(), "c.pdf,pw,c@localhost,note\nd.pdf\n\ne.pdf,pw2,e@localhost\n".getBytes());
        final ReadFiles more = new ReadFiles();
        // With a preemptive timeout, a reader that loops on the short or blank line fails after 5
        // seconds instead of hanging the run.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> more.getCSVConfiguration(mail.getPath())));
        // Worked example: say at is 2; then slots 2 to 5 hold c.pdf, d.pdf, null for the blank
        // line, and e.pdf. The new instance writes from the static index, not from 0.
        assertEquals(Arrays.asList("c.pdf", "d.pdf", null, "e.pdf"), Arrays.asList(more.getCSVPDF()).subList(at, at + 4));
        // The line without a comma gets a null password, and the fourth column of the first line
        // is ignored.
        assertEquals(Arrays.asList("pw", null, null, "pw2"), Arrays.asList(more.getCSVPassword()).subList(at, at + 4));

        // a row of commas (a blank spreadsheet row), then a repeated primary with a bad secondary
        Files.write(pairs.toPath(), "a.pdf,b.pdf\nc.pdf,d.pdf\n,,,\na.pdf,notes.txt\n".getBytes());
        read = new ReadFiles();
        assertTrue(read.getCSVConfiguration2(pairs.getPath()));
        // The comma-only row is skipped, and the repeated a.pdf paired with notes.txt adds no
        // pair.
        assertEquals(Arrays.asList("a.pdf", "c.pdf"), read.getPrimaryFiles());
        assertEquals(Arrays.asList("b.pdf", "d.pdf"), read.getSecondaryFiles());
    }
}
