/*
 * Gives the tests a shared signing identity, a local HTTP server and PDF helpers. startServer
 * brings up one RepositoryServer per JVM on PORT, serving files from DIR, and URL addresses it.
 * signerKey and signerChain read the signer entry from a PKCS#12 file in DIR. pdf writes fresh
 * input documents, while verify and signaturePages reopen signed output with iText and take a
 * password when the output is encrypted.
 */
package support;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import standin.RepositoryServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The test PKI made by stubs/setup-token.sh, the repository/TSA stand-in, and PDF helpers. */
public class Pki {

    /**
     * The PKI_DIR environment variable overrides the default; every key store read here comes from
     * this directory.
     */
    public static final File DIR = new File(System.getenv().getOrDefault("PKI_DIR", "/tmp/signer-pki"));
    public static final int PORT = 18089;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";
    public static final String PIN = "123456";
    private static RepositoryServer server;

    public static synchronized void startServer() throws Exception {
        // Later calls, from any test class, reuse the running server.
        if (server == null) {
            server = new RepositoryServer(PORT, DIR, "tsa", "secret");
            server.start();
        }
    }

    /**
     * Rereads the file on each call, so signerKey and signerChain open it separately.
     */
    public static KeyStore p12(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(DIR, name));
        ks.load(in, "changeit".toCharArray());
        in.close();
        return ks;
    }

    public static PrivateKey signerKey() throws Exception {
        return (PrivateKey) p12("signer.p12").getKey("signer", "changeit".toCharArray());
    }

    public static Certificate[] signerChain() throws Exception {
        return p12("signer.p12").getCertificateChain("signer");
    }

    /** Writes a PDF with the given number of pages. */
    public static File pdf(File file, int pages) throws Exception {
        // Creates missing parent directories, such as the in/ directory that tests write into.
        file.getParentFile().mkdirs();
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        // iText skips newPage on a page that is still empty, so the first call adds nothing and
        // the file ends with exactly the requested number of pages, each holding its own text.
        for (int p = 1; p <= pages; p++) {
            document.newPage();
            document.add(new Paragraph(file.getName() + " page " + p));
        }
        document.close();
        return file;
    }

    /** Verifies every signature of the file and returns them; fails when there is none. */
    public static List<PdfPKCS7> verify(File file, String password) throws Exception {
        // Registers Bouncy Castle before verifying; on later calls the already installed provider
        // of that name stays in place.
        Security.addProvider(new comemu.bcprov.jce.provider.BouncyCastleProvider());
        // Encrypted output is opened with the password's bytes; a null password opens the file
        // without one.
        PdfReader reader = password == null ? new PdfReader(file.getPath()) : new PdfReader(file.getPath(), password.getBytes());
        AcroFields fields = reader.getAcroFields();
        List<PdfPKCS7> signatures = new ArrayList<PdfPKCS7>();
        for (String name : fields.getSignatureNames()) {
            PdfPKCS7 pkcs7 = fields.verifySignature(name);
            assertTrue(pkcs7.verify(), "signature " + name + " of " + file + " verifies");
            signatures.add(pkcs7);
        }
        // A file with no signature fails here instead of returning an empty list.
        assertTrue(signatures.size() > 0, file + " is signed");
        return signatures;
    }

    /** The page of each signature field of the file. */
    public static List<Integer> signaturePages(File file, String password) throws Exception {
        PdfReader reader = password == null ? new PdfReader(file.getPath()) : new PdfReader(file.getPath(), password.getBytes());
        AcroFields fields = reader.getAcroFields();
        List<Integer> pages = new ArrayList<Integer>();
        for (String name : fields.getSignatureNames()) {
            // Only the first widget of each field counts, so a field shown on several pages
            // reports its first listed page.
            pages.add((int) fields.getFieldPositions(name).get(0).page);
        }
        return pages;
    }
}
