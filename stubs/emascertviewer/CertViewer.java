/*
 * Stand-in for the certificate viewer library that the dialogs use to show the chosen
 * certificate: a small dialog with its subject, issuer, serial, validity, key usage and
 * SHA-1 fingerprint, and a Close button.
 */
package emascertviewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CertViewer extends JDialog {

    static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    public JTextArea jTextAreaDetails = new JTextArea(12, 50);
    public JButton jButtonClose = new JButton("Close");

    public CertViewer(Frame owner, X509Certificate certificate) {
        super(owner, "Certificate", true);
        jTextAreaDetails.setEditable(false);
        jTextAreaDetails.setText(describe(certificate));
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(jButtonClose);
        getContentPane().add(new JScrollPane(jTextAreaDetails), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    static String describe(X509Certificate certificate) {
        StringBuilder usage = new StringBuilder();
        boolean[] bits = certificate.getKeyUsage();
        for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++) {
            if (bits[i]) {
                usage.append(usage.length() > 0 ? ", " : "").append(KEY_USAGES[i]);
            }
        }
        String fingerprint;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())) {
                hex.append(String.format("%02X", b));
            }
            fingerprint = hex.toString();
        } catch (Exception e) {
            fingerprint = e.toString();
        }
        return "Subject: " + certificate.getSubjectX500Principal().getName()
                + "\nIssuer: " + certificate.getIssuerX500Principal().getName()
                + "\nSerial: " + certificate.getSerialNumber().toString(16)
                + "\nValid from: " + certificate.getNotBefore()
                + "\nValid to: " + certificate.getNotAfter()
                + "\nKey usage: " + (usage.length() > 0 ? usage : "any")
                + "\nSHA-1 fingerprint: " + fingerprint;
    }
}
