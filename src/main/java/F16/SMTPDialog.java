/*
 * Collects host, user name, password and sender for MailF16, which reads them straight from the
 * public fields when it is not using the page's own mail settings. Nothing is checked or stored
 * elsewhere, so the values live only as long as this dialog object.
 */
package F16;

import javax.swing.JDialog;

/**
 * Modal form for the SMTP server settings. OK only hides the dialog; the callers read the values
 * straight from the public fields.
 */
public class SMTPDialog extends JDialog {

    /**
     * Modal with an owner, so setVisible(true) blocks the caller until OK or the close box hides
     * the window, and the fields are filled by then.
     */
    public SMTPDialog(JDialog owner) {
        super(owner, "SMTP server settings", true);
        initComponents();
        // The size has to be set here because the null layout below gives the window no preferred
        // size, and 340 by 210 leaves room for the OK row at y 140.
        setSize(340, 210);
        setLocationRelativeTo(owner);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldhost = new javax.swing.JTextField();
        jTextFieldusername = new javax.swing.JTextField();
        jPasswordFieldsmtppassword = new javax.swing.JPasswordField();
        jTextFieldfrom = new javax.swing.JTextField();
        jButtonOK = new javax.swing.JButton();

        // Closing the window hides it just as OK does, so whatever was typed is still read by
        // MailF16; there is no cancel path.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(null);

        jLabel1.setText("Host");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 90, 20);
        getContentPane().add(jTextFieldhost);
        jTextFieldhost.setBounds(120, 20, 190, 20);

        jLabel2.setText("User name");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 50, 90, 20);
        getContentPane().add(jTextFieldusername);
        jTextFieldusername.setBounds(120, 50, 190, 20);

        jLabel3.setText("Password");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 80, 90, 20);
        getContentPane().add(jPasswordFieldsmtppassword);
        jPasswordFieldsmtppassword.setBounds(120, 80, 190, 20);

        jLabel4.setText("From");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 110, 90, 20);
        getContentPane().add(jTextFieldfrom);
        jTextFieldfrom.setBounds(120, 110, 190, 20);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonOK);
        jButtonOK.setBounds(120, 140, 70, 23);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        System.out.println("SMTP settings saved for host " + jTextFieldhost.getText());
        // Hiding rather than disposing keeps the fields intact for the later read in
        // MailF16.configureServer, and a second showing starts with the previous entries.
        setVisible(false);
    }//GEN-LAST:event_jButtonOKActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * These four are public so MailF16 can read them directly; it takes the password with
     * getPassword and turns it into a String there.
     */
    public javax.swing.JPasswordField jPasswordFieldsmtppassword;
    public javax.swing.JTextField jTextFieldfrom;
    public javax.swing.JTextField jTextFieldhost;
    public javax.swing.JTextField jTextFieldusername;
    // End of variables declaration//GEN-END:variables
}
