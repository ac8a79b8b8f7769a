package pro.signer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import F16.F16SignerDetails;
import F16.MailF16;
import F16.SMTPDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.DialogDriver;
import support.Pki;
import taldenex.Signeroffline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Signing a folder with a CSV of passwords and mail addresses, and the SMTP settings. */
public class CsvMailJobTest {

    GreenMail mail;
    /**
     * Assigned by each test; stop finishes it after the test.
     */
    DialogDriver driver;

    @BeforeEach
    void smtp() {
        mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        mail.setUser("signer@localhost", "signer", "secret");
        mail.start();
    }

    @AfterEach
    void stop() {
        mail.stop();
        driver.finish();
    }

    /** Runs the page's CSV sign request over a folder of two PDFs; returns the mails by recipient. */
    Map<String, File> runCsvJob(boolean nativeMail) throws Exception {
        // A new temporary folder on every call keeps inputs and outputs apart from earlier tests.
        File dir = Files.createTempDirectory("csv").toFile();
        Pki.pdf(new File(dir, "in/letter.pdf"), 2);
        Pki.pdf(new File(dir, "in/invoice.pdf"), 1);
        File csv = new File(dir, "mail.csv");
        // invoice.pdf has an empty password column, so its attachment is verified without a
        // password.
        Files.write(csv.toPath(), "letter.pdf,secret1,alice@localhost\ninvoice.pdf,,bob@localhost\n".getBytes());

        Signeroffline page = new Signeroffline();
        // The second argument chooses between the page's own SMTP values and the SMTP settings
        // dialog, as the dialog test shows.
        page.setSMTPRequest(true, nativeMail, "127.0.0.1", "signer", "secret", "signer@localhost", "Signed", "Attached.", 3025);
        page.setPDFProperties(new File(dir, "in").getPath(), new File(dir, "out").getPath(), "", "false~false~false~false", "true",
                "true", csv.getPath(), "none", "", true);
        page.setSignatureProperties("CSV", "Office", "", "", "", "100", "300", "120", "50");
        page.open("", "DSC", "infy", "First", "");

        assertEquals(2, page.getDocumentcount());
        // With overwrite on, the signed file replaces the input under "in"; otherwise it is
        // written under "out".
        Pki.verify(new File(dir, (SignerDetails.isOverwrite() ? "in" : "out") + "/letter.pdf"), "secret1");
        return attachments();
    }

    /** The received mails' attachments by recipient and file name. */
    Map<String, File> attachments() throws Exception {
        Map<String, File> attachments = new HashMap<String, File>();
        for (MimeMessage message : mail.getReceivedMessages()) {
            assertEquals("Signed", message.getSubject());
            // The second body part is taken as the attachment; keys are "recipient:file name",
            // e.g. "alice@localhost:letter.pdf".
            MimeBodyPart part = (MimeBodyPart) ((Multipart) message.getContent()).getBodyPart(1);
            File attachment = File.createTempFile("mail", ".pdf");
            part.saveFile(attachment);
            attachments.put(message.getAllRecipients()[0] + ":" + part.getFileName(), attachment);
        }
        return attachments;
    }

    @Test
    void csvJobEncryptsSignsAndMailsWithThePagesSmtpValues() throws Exception {
        driver = new DialogDriver();
        Map<String, File> attachments = runCsvJob(true);
        assertEquals(2, attachments.size(), attachments.keySet().toString());
        File letter = attachments.get("alice@localhost:letter.pdf");
        assertThrows(BadPasswordException.class, () -> new PdfReader(letter.getPath()));
        assertEquals("CSV", Pki.verify(letter, "secret1").get(0).getReason());
        Pki.verify(attachments.get("bob@localhost:invoice.pdf"), null);
    }

    @Test
    void fileOverwrittenInPlaceIsMailedWithTheSignedDocument() throws Exception {
        driver = new DialogDriver();
        // overwrite is static, so it is reset in finally to keep later tests on the default.
        SignerDetails.overwrite = true;
        Map<String, File> attachments;
        try {
            attachments = runCsvJob(true);
        } finally {
            SignerDetails.overwrite = false;
        }
        assertEquals("CSV", Pki.verify(attachments.get("alice@localhost:letter.pdf"), "secret1").get(0).getReason());
    }

    @Test
    void smtpSettingsDialogValuesAreUsedForTheMail() throws Exception {
        driver = new DialogDriver();
        // Host, user name, password and sender, in that order, for the dialog the driver fills in.
        driver.smtp = new String[]{"127.0.0.1", "signer", "secret", "signer@localhost"};
        // the dialog has no port field: MailF16 takes the page's port (25 when none was given)
        F16SignerDetails.setSmtpPort(3025);
        Map<String, File> attachments = runCsvJob(false);
        assertTrue(driver.all().contains("SMTPDialog"), driver.all());
        assertEquals(2, attachments.size(), attachments.keySet().toString());
    }

    @Test
    void wrongSmtpPasswordMakesSendMailFail() throws Exception {
        driver = new DialogDriver();
        F16SignerDetails.setSmtpPort(3025);
        F16SignerDetails.setMailsubject("Signed");
        F16SignerDetails.setMailContent("Attached.");
        // A dialog with a null owner, whose fields are set directly instead of being typed.
        SMTPDialog smtp = new SMTPDialog(null);
        smtp.jTextFieldhost.setText("127.0.0.1");
        smtp.jTextFieldusername.setText("signer");
        smtp.jPasswordFieldsmtppassword.setText("wrong");
        smtp.jTextFieldfrom.setText("signer@localhost");
        MailF16 mailer = new MailF16();
        mailer.configureServer("alice@localhost", new String[0], smtp, false);
        // The wrong password makes sendMail return false, and the server receives nothing.
        assertFalse(mailer.sendMail(true));
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
