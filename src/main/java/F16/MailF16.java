package F16;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one signed document by mail. configureServer collects the server settings, the recipient
 * and the attachments; sendMail then sends the message.
 */
public class MailF16 {

    String to;
    String[] attachments;
    String smtpHost;
    String smtpUsername;
    String smtpPassword;
    String smtpFromID;
    String mailsubject;
    String mailContent;
    int smtpPort;

    /**
     * Server, user, password and sender come from the SMTP dialog, or from the page's settings in
     * F16SignerDetails when isNativeMail is set. Subject, body and port always come from
     * F16SignerDetails; the port falls back to 25.
     */
    public void configureServer(String to, String[] attachments, SMTPDialog smtp, boolean isNativeMail) {
        this.to = to;
        this.attachments = attachments;
        if (isNativeMail) {
            smtpHost = F16SignerDetails.getSmtpHost();
            smtpUsername = F16SignerDetails.getSmtpUsername();
            smtpPassword = F16SignerDetails.getSmtpPassword();
            smtpFromID = F16SignerDetails.getSmtpFromID();
        } else {
            // The values are read straight from the dialog's fields, so the dialog must have been
            // filled in before this. smtp may be null only when isNativeMail is set.
            smtpHost = smtp.jTextFieldhost.getText();
            smtpUsername = smtp.jTextFieldusername.getText();
            // getPassword gives a char array; it is turned into a String for the authenticator.
            smtpPassword = new String(smtp.jPasswordFieldsmtppassword.getPassword());
            smtpFromID = smtp.jTextFieldfrom.getText();
        }
        mailsubject = F16SignerDetails.getMailsubject();
        mailContent = F16SignerDetails.getMailContent();
        // A port of zero or less falls back to 25. For example, 0 gives 25 and 587 stays 587.
        smtpPort = F16SignerDetails.getSmtpPort() > 0 ? F16SignerDetails.getSmtpPort() : 25;
        System.out.println("Mail server " + smtpHost + ":" + smtpPort + " to " + to);
    }

    /**
     * Sends the message with SMTP AUTH. When attach is set, every given file that exists is
     * attached. Returns true when the server accepted the message, false on any failure.
     */
    public boolean sendMail(boolean attach) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpHost);
            props.put("mail.smtp.port", String.valueOf(smtpPort));
            // With auth on, JavaMail asks the authenticator below for the user name and password.
            props.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(smtpUsername, smtpPassword);
                }
            });

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(smtpFromID));
            // parse accepts a comma-separated list, so to may name several recipients. A malformed
            // address throws, and the method returns false.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(mailsubject);

            Multipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(mailContent);
            multipart.addBodyPart(body);
            // The text body is always the first part and attachments follow it.
            if (attach && attachments != null) {
                for (String attachment : attachments) {
                    // Missing files are logged and skipped, and the message is still sent without
                    // them.
                    if (attachment != null && new File(attachment).isFile()) {
                        MimeBodyPart part = new MimeBodyPart();
                        part.attachFile(attachment);
                        multipart.addBodyPart(part);
                    } else {
                        System.out.println("Attachment not found " + attachment);
                    }
                }
            }
            message.setContent(multipart);

            Transport.send(message);
            System.out.println("Mail sent to " + to);
            return true;
        } catch (Exception e) {
            System.out.println("Failed to send mail to " + to);
            e.printStackTrace();
            return false;
        }
    }
}
