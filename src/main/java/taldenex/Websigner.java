/*
 * Shows a modal, undecorated dialog that lists the files to sign and the signing certificates
 * found on this machine, then signs with the certificate the user picks. The constructor checks
 * the input file or folder held in the static SignerDetails settings and may load CSV columns for
 * per-file data. It then fills the certificate table from the store that matches os.name: the
 * Windows store, the Mac keychain, or a password-protected token on any other system. Sign maps
 * the selected row to an alias in that same store, gets a KeystoreEntry, checks the mail settings,
 * and runs the CSV, plain or scan signer on a background thread. The osName field and the store
 * created for that platform are shared by the constructor, Sign and View Certificate, so all three
 * take the same platform branch.
 */
package taldenex;

import F16.F16SignerDetails;
import F16.SMTPDialog;

import comemu.bcprov.jce.provider.BouncyCastleProvider;

import emascertviewer.CertViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;

import pro.signer.ScanByte;
import pro.signer.Signer;
import pro.signer.SignerCSV;
import pro.signer.SignerDetails;

import util.PdfSigner;

/**
 * A modal JDialog. setVisible(true) therefore blocks its caller until the dialog is hidden or
 * disposed, and the constructor relies on this when it shows itself at the end.
 */
public class Websigner extends javax.swing.JDialog {

    /**
     * The instance passed to the constructor, which may be null because main passes null. Most
     * settings are read from SignerDetails statics instead. The signing thread checks this for
     * null before calling getApplet, and the exit handlers call getApplet on it.
     */
    private SignerDetails signerDetails;
    private String toBeSignedData;
    /**
     * A newline-separated list of PDF paths in folder mode, or the single input path in file mode.
     * It is shown read-only in the text area, and an empty value stops the constructor before any
     * store is opened.
     */
    private String toBeDisplayed = "";
    private static String toBeSignedFile;
    private String pkcs7Base64Encoded;
    /**
     * Created only on the Windows path. Sign and View Certificate index its alias list with the
     * selected table row.
     */
    private WindowsStore windowsStore;
    /**
     * The most recently opened viewer. The window listener added in view hides this instance, and
     * the next view replaces it.
     */
    CertViewer certViewer = null;
    final CountDownLatch count = new CountDownLatch(1);
    /**
     * The key and chain used by the signing thread. Sign sets it on every platform, and
     * loadTokenStore sets it for Mac hard tokens. mac() and linux() reset it to null so that an
     * entry from an earlier load is not reused.
     */
    KeystoreEntry keystoreEntry = null;
    private LinuxStore linuxStore;
    /**
     * Created by mac(). loadTokenStore reuses it to open a hard token with a password after the
     * keychain has been listed.
     */
    private MACStore macStore;
    /**
     * Set to true when the token password prompt is cancelled or left empty, and set to false once
     * a non-empty password is sent to init.
     */
    boolean statuscheck = false;
    String aliasname = "";
    /**
     * Read once in the constructor. A value starting with "Windows" or "Mac" picks those stores,
     * and anything else takes the token path in linux().
     */
    String osName = null;
    /**
     * Set to "soft" by mac() and to "hard" by loadTokenStore when a token password is requested.
     */
    String storeType = "";
    /**
     * This flag and the next are copied from F16SignerDetails at the moment Sign is pressed. The
     * signing thread and SignerCSV then use those copies.
     */
    boolean sendMail;
    boolean isnativeMail;
    /**
     * Built once with this dialog as its owner. The SMTP settings button shows it, Sign reads its
     * host, user, password and from fields when native mail is off, and the CSV signer receives
     * it.
     */
    SMTPDialog smtp = new SMTPDialog(this);
    /**
     * Maps each Mac keychain alias to its certificate type. Sign and View Certificate look up the
     * selected alias here, and the value "hard" sends them down the token path instead of the
     * keychain path.
     */
    HashMap<String, String> serialMap = null;

    public Websigner(SignerDetails signerDetails) {
        // Set before anything is shown, so the setVisible(true) at the end of each platform path
        // blocks this constructor until the dialog is hidden or disposed.
        setModal(true);
        osName = System.getProperty("os.name");
        System.out.println("osName " + osName);
        // The look and feel is set before initComponents, so the components created there take the
        // native Windows look or the cross-platform one.
        if (osName.startsWith("Windows")) {
            try {
                UIManager.setLookAndFeel(new com.sun.java.swing.plaf.windows.WindowsLookAndFeel());
            } catch (UnsupportedLookAndFeelException ex) {
                java.util.logging.Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // dispose releases any native window resources. setUndecorated below is only allowed
            // while the dialog is not displayable.
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUndecorated(true);

        // The background image is drawn 240 pixels to the left of the panel origin, so only the
        // part of the image right of that offset fills the dialog.
        final ImageIcon backgroundIcon = new ImageIcon(getClass().getResource("/images/blank.jpg"));
        setContentPane(new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundIcon.getImage(), -240, 0, null);
            }
        });

        initComponents();

        // With no native frame, the lowered bevel on the root pane is the only visible edge of the
        // dialog.
        getRootPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.GRAY));

        this.signerDetails = signerDetails;

        // The icon is looked up through Util's class loader. If the resource is missing, the
        // default window icon stays.
        URL iconurl = Util.class.getClassLoader().getResource("images/e_icon.png");
        if (iconurl != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(iconurl));
        }

        setTitle("emSigner");

        // The SMTP settings button matters only when mail is sent and native mail is off. Those
        // are the only cases where Sign reads the SMTP dialog's fields, so the button is greyed
        // out otherwise.
        if (F16SignerDetails.isIsnativeMail() || !F16SignerDetails.isSendMail()) {
            jButtonSmtpSettings.setEnabled(false);
            jButtonSmtpSettings.setForeground(Color.LIGHT_GRAY);
        }
        // In folder mode the input path must be a directory. Only its direct entries are scanned,
        // and the extension test is case-insensitive. For example, a.pdf, B.PDF and notes.txt give
        // two listed paths.
        if (SignerDetails.getSource()) {
            File file = new File(SignerDetails.getInputdirectory());
            // Each validation failure hides the loader, shows an error and returns. The dialog is
            // then never made visible and no store is opened.
            if (!file.isDirectory()) {
                F16SignerDetails.getImageLoader().setVisible(false);
                JOptionPane.showMessageDialog(this, "Enter a valid input directory", "emSigner", JOptionPane.ERROR_MESSAGE);
                return;
            }
            File[] list = file.listFiles();
            for (int i = 0; i < list.length; i++) {
                if (list[i].getName().toLowerCase().endsWith(".pdf")) {
                    toBeDisplayed += list[i].getAbsolutePath() + "\n";
                }
            }
        } else {
            File file = new File(SignerDetails.getInputdirectory());
            if (!file.isFile()) {
                F16SignerDetails.getImageLoader().setVisible(false);
                JOptionPane.showMessageDialog(this, "Enter a valid input file", "emSigner", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // In single-file mode the path is shown as given, with no extension check.
            toBeDisplayed = SignerDetails.getInputdirectory();
        }

        // An empty list can only come from folder mode, when no entry name ended in .pdf.
        if (toBeDisplayed.length() <= 0) {
            F16SignerDetails.getImageLoader().setVisible(false);
            JOptionPane.showMessageDialog(this, "Sorry! Unable to sign. It seems this is an empty folder.", "emSigner", JOptionPane.ERROR_MESSAGE);
            return;
        } else if (SignerDetails.getCsvpath().equals("") || !SignerDetails.isFolder) {
            SignerDetails.setXLSEnabled(false);

        } else {
            // ReadFiles parses the CSV once. The PDF, password and email columns are stored in
            // SignerDetails even when the format check fails. The XLS flag alone decides whether
            // signing uses them.
            ReadFiles read = new ReadFiles();

            boolean csvValid = read.getCSVConfiguration(SignerDetails.getCsvpath());
            String[] dbpdf = read.getCSVPDF();
            String[] dbpass = read.getCSVPassword();
            String[] dbemail = read.getCSVEmail();

            SignerDetails.setdbPDF(dbpdf);
            SignerDetails.setdbPass(dbpass);
            SignerDetails.setDbemail(dbemail);
            if (csvValid) {
                SignerDetails.setXLSEnabled(true);
            } else {
                // With a null parent the message box is centred on the screen, because this dialog
                // is not visible yet.
                JOptionPane.showMessageDialog(null, "Error in CSV file format", "eMSigner", JOptionPane.ERROR_MESSAGE);
                SignerDetails.setXLSEnabled(false);
            }

        }
        
        jTextAreaTBS.setText(toBeDisplayed);

        // On Windows the loader stays up while the store starts. A null init status puts a message
        // row in the table and returns without showing the dialog.
        if (osName.startsWith("Windows")) {
            F16SignerDetails.getImageLoader().setVisible(true);
            F16SignerDetails.getImageLoader().change("Initiating signing request....");

            windowsStore = new WindowsStore();
            String initStatus = windowsStore.init(null, null);
            if (initStatus == null) {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));
                F16SignerDetails.getImageLoader().setVisible(false);
                return;
            } else {

                // The entries are filtered by the expiry-check flag and the issuer-name filter. If
                // that leaves no alias, the dialog and loader are disposed and the user is told to
                // plug in a token.
                TableEntriesBean tableEntries = windowsStore.getTableEntries(SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername());
                if (tableEntries == null || tableEntries.getAliases().size() <= 0) {
                    dispose();
                    F16SignerDetails.getImageLoader().dispose();
                    JOptionPane.showMessageDialog(this, "Sorry! Digital Signature Certificate Missing Please plugin the token & click on process to proceed with signing", "emSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                } else {
                    jTableWindows.setModel(tableEntries.getTableModel());

                }

                // The dialog is centred from the size pack() gave it. For example, a
                // 1920-pixel-wide screen and a 500-pixel-wide dialog give x = 960 - 250 = 710.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
                System.out.println("getting table entries");
                F16SignerDetails.getImageLoader().dispose();
                // Because the dialog is modal, this call blocks until Sign's closeApplet, Exit or
                // Close ends it.
                setVisible(true);
            }
        } else if (osName.startsWith("Mac")) {
            System.out.println("entering to Mac");

            mac();
        } else {
            System.out.println("entering to linux");
            linux();
        }
    }

    /**
     * Lists the certificates in the Mac keychain and shows the dialog. The user serial number and
     * ICN are joined with "~", so serial 123 and ICN ABC give "123~ABC". The expiry flag, issuer
     * filter, "DSC" and "0" are passed as well. The serial map returned with the entries tells
     * Sign which aliases need a token password.
     */
    public void mac() {
        keystoreEntry = null;
        macStore = new MACStore();
        // Starts empty. It stays empty when the keychain lookup returns null, in which case the
        // table shows only an error row.
        serialMap = new HashMap<String, String>();
        storeType = "soft";
        System.out.println("mac Store init failed");

        F16SignerDetails.getImageLoader().setVisible(true);
        F16SignerDetails.getImageLoader().change("Initiating signing request....");

        TableEntriesBean tableEntries = macStore.getMacKeyChainEntries(SignerDetails.getUserSN() + "~" + SignerDetails.getUserICN(), SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername(), "DSC", "0");
        if (tableEntries != null) {
            jTableWindows.setModel(tableEntries.getTableModel());
            serialMap = tableEntries.getSerialMap();
        } else {

            jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));

        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);

        // The loader is hidden and disposed before setVisible, because setVisible blocks on this
        // modal dialog.
        F16SignerDetails.getImageLoader().setVisible(false);
        F16SignerDetails.getImageLoader().dispose();
        setVisible(true);

    }

    /**
     * Opens the token through a new LinuxStore on each call, prompts for its password and, on
     * success, fills the table and shows the dialog. A wrong or empty password calls linux()
     * again, which builds another store, probes again and prompts again. Each retry adds one level
     * of recursion until the user succeeds or cancels.
     */
    public void linux() {

        keystoreEntry = null;
        linuxStore = new LinuxStore();
        // Probe for a token without a password before asking for the real one; with no password
        // no login is tried, so no password attempt is used up
        String preInitStatus = linuxStore.init(null);
        System.out.println("preInitStatus -- " + preInitStatus);
        // The probe has two possible outcomes. "load failed" means a token answered but wants a
        // password. "success" means it loaded. Any other status is treated as no token present.
        if (preInitStatus.contains("load failed") || preInitStatus.equalsIgnoreCase("success")) {
            // The chosen option and the password are read right after setVisible, so the prompt's
            // answer is expected to be set by the time it returns.
            PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
            pwd.setVisible(true);
            char[] pass = pwd.getPassword();
            // The prompt has three outcomes. OK with a non-empty password loads the token. Cancel
            // sets statuscheck and leaves without showing this dialog. OK with an empty password
            // shows a message and starts over.
            if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK) && pass != null && pass.length != 0) {
                statuscheck = false;
                String initStatus = linuxStore.init(pass);
                // An empty or "fail" status means the token could not be loaded at all. The method
                // returns without showing the dialog.
                if (initStatus.equals("") || initStatus.equals("fail")) {
                    System.out.println("Windows Store init failed");
                    JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The status "load failed" after a real password means the password was wrong. The
                // return after the nested linux() keeps this call from going on with a store whose
                // login failed.
                if (initStatus.contains("load failed")) {
                    JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.ERROR_MESSAGE);
                    System.out.println("again calling linux");
                    linux();
                    return;
                } else {
                    System.out.println("reaching tableEntries");

                    F16SignerDetails.getImageLoader().setVisible(true);
                    F16SignerDetails.getImageLoader().change("Initiating signing request....");
                    // Called with the same serial~ICN key, expiry flag, issuer filter, "DSC" and
                    // "0" as the Mac listing.
                    TableEntriesBean tableEntries = linuxStore.getTableEntries(SignerDetails.getUserSN() + "~" + SignerDetails.getUserICN(), SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername(), "DSC", "0");
                    if (tableEntries != null) {
                        jTableWindows.setModel(tableEntries.getTableModel());
                    } else {
                        jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                    }

                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);

                    F16SignerDetails.getImageLoader().setVisible(false);
                    F16SignerDetails.getImageLoader().dispose();
                    // This blocks until the modal dialog is hidden or disposed.
                    setVisible(true);
                }
            } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_CANCEL)) {
                pwd.setVisible(false);
                statuscheck = true;
            } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK) && pass.length == 0) {
                pwd.setVisible(false);
                statuscheck = true;
                JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
                System.out.println("again calling linux");
                linux();
            }

        } else {

            System.out.println("mac Store init failed");
            JOptionPane.showMessageDialog(this, "Token not found, please plugin a token and try again.", "Token Error", JOptionPane.ERROR_MESSAGE);
            return;

        }
        // Reached after cancel, after an empty-password retry, and after the dialog closes on the
        // success path.
        F16SignerDetails.getImageLoader().setVisible(false);
    }

    /**
     * Reads no settings and builds no components, so osName stays null and no store exists.
     */
    public Websigner() {
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code. It creates the controls, wires each button and the table to its
        // handler, and ends with pack(). The constructor's centring reads the width and height
        // that pack() sets.
        jLabel4 = new javax.swing.JLabel();
        jScrollPaneTBS = new javax.swing.JScrollPane();
        jTextAreaTBS = new javax.swing.JTextArea();
        jLabelTBS = new javax.swing.JLabel();
        viewCertificate = new javax.swing.JButton();
        jButtonSign = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabelLoader = new javax.swing.JLabel();
        jLabelImage = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabelMessage = new javax.swing.JLabel();
        jLayeredPaneWindows = new javax.swing.JLayeredPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableWindows = new javax.swing.JTable();
        jLabel2 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jButtonClose = new javax.swing.JButton();
        jButtonSmtpSettings = new javax.swing.JButton();

        jLabel4.setForeground(new java.awt.Color(102, 102, 102));
        jLabel4.setText("    v1.2");

        // The dialog starts above other windows. Sign and View Certificate turn this off so that
        // the prompts and viewers they open are not hidden behind it.
        setAlwaysOnTop(true);
        setUndecorated(true);
        setResizable(false);

        jTextAreaTBS.setColumns(20);
        jTextAreaTBS.setEditable(false);
        jTextAreaTBS.setFont(new java.awt.Font("Calibri", 0, 12)); // NOI18N
        jTextAreaTBS.setRows(5);
        jScrollPaneTBS.setViewportView(jTextAreaTBS);

        jLabelTBS.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jLabelTBS.setText("File(s) to be signed ");

        viewCertificate.setBackground(new java.awt.Color(0, 96, 172));
        viewCertificate.setFont(new java.awt.Font("Calibri", 1, 13)); // NOI18N
        viewCertificate.setForeground(new java.awt.Color(255, 255, 255));
        viewCertificate.setText("View Certificate");
        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.setContentAreaFilled(false);
        viewCertificate.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        viewCertificate.setFocusable(false);
        viewCertificate.setOpaque(true);
        viewCertificate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });

        jButtonSign.setBackground(new java.awt.Color(0, 96, 172));
        jButtonSign.setFont(new java.awt.Font("Calibri", 1, 13)); // NOI18N
        jButtonSign.setForeground(new java.awt.Color(255, 255, 255));
        jButtonSign.setText("Sign");
        jButtonSign.setToolTipText("Click here to digitally sign");
        jButtonSign.setContentAreaFilled(false);
        jButtonSign.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.setOpaque(true);
        jButtonSign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setBackground(new java.awt.Color(0, 96, 172));
        jButtonCancel.setFont(new java.awt.Font("Calibri", 1, 13)); // NOI18N
        jButtonCancel.setForeground(new java.awt.Color(255, 255, 255));
        jButtonCancel.setText("Exit");
        jButtonCancel.setToolTipText("Click here to exit");
        jButtonCancel.setContentAreaFilled(false);
        jButtonCancel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.setOpaque(true);
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabelImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/emsigner-resize.png")));

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(102, 102, 102));
        jLabel1.setText("Copyright © 2021. Northwind Labs. All Rights Reserved");

        jLabelMessage.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N

        jTableWindows.setFont(new java.awt.Font("Calibri", 0, 12)); // NOI18N
        jTableWindows.setFocusable(false);
        // With single selection, getSelectedRow names the one row that Sign and View Certificate
        // map to an alias. It is -1 when nothing is selected.
        jTableWindows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        jTableWindows.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });
        jScrollPane3.setViewportView(jTableWindows);
        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        jLayeredPaneWindows.add(jScrollPane3);
        // A JLayeredPane has no layout manager, so the table's scroll pane needs explicit bounds
        // to be visible.
        jScrollPane3.setBounds(0, 0, 470, 90);

        jLabel2.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        jLabel2.setText("Certificate Store");

        jLabel5.setForeground(new java.awt.Color(102, 102, 102));

        jButtonClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        jButtonClose.setContentAreaFilled(false);
        jButtonClose.setFocusable(false);
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonSmtpSettings.setForeground(new java.awt.Color(51, 51, 255));
        jButtonSmtpSettings.setText("<html><u>SMTP server settings</u></html>");
        jButtonSmtpSettings.setContentAreaFilled(false);
        jButtonSmtpSettings.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jButtonSmtpSettings.setFocusable(false);
        jButtonSmtpSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSmtpSettingsActionPerformed(evt);
            }
        });

        // Uses the GroupLayout from the org.jdesktop.layout package rather than
        // javax.swing.GroupLayout.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel1)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 148, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonClose, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jScrollPaneTBS, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 470, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 122, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLayeredPaneWindows, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 470, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabelTBS, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 190, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(0, 0, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .add(21, 21, 21)
                .add(viewCertificate)
                .add(38, 38, 38)
                .add(jLabelLoader, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabelMessage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(59, 59, 59)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonSign, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonSmtpSettings, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(19, 19, 19))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jButtonClose, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabelImage))
                .add(18, 18, 18)
                .add(jLabelTBS)
                .add(4, 4, 4)
                .add(jScrollPaneTBS, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(10, 10, 10)
                .add(jLabel2)
                .add(4, 4, 4)
                .add(jLayeredPaneWindows, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jButtonSmtpSettings, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 21, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jLabelMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelLoader, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(viewCertificate, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSign, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel5)))
        );

        // Sign and Exit are linked so that they share one height in the vertical layout.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonSign}, org.jdesktop.layout.GroupLayout.VERTICAL);

        // pack() sizes the dialog from the preferred sizes above, and the constructor then centres
        // it using that size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Set from serialMap for a Mac alias when Sign is pressed. The signing thread sets it to
     * "hard" on every other platform, and the value decides whether providers are added before
     * signing and removed after.
     */
    String certType = "";
    /**
     * The alias chosen by the most recent accepted Sign press.
     */
    String alias = null;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonSmtpSettings;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonSign;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelImage;
    /**
     * Public so that other code can reach the loader label. The signing threads show it and hide
     * it again when signing ends.
     */
    public javax.swing.JLabel jLabelLoader;
    public javax.swing.JLabel jLabelMessage;
    private javax.swing.JLabel jLabelTBS;
    private javax.swing.JLayeredPane jLayeredPaneWindows;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPaneTBS;
    private javax.swing.JTable jTableWindows;
    private javax.swing.JTextArea jTextAreaTBS;
    private javax.swing.JButton viewCertificate;

    /**
     * Resolves the selected row to a KeystoreEntry on the current platform and checks the mail
     * settings when CSV mail is on. It then starts the signing on a new thread and disables Sign.
     * Every check that fails shows a message and returns before any thread is started.
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt) {

        // The dialog's position and the dialog itself are stored in SignerDetails before any
        // check, so they are set even when this press is rejected.
        SignerDetails.setAppletLocation(getLocation());
        SignerDetails.setLoaderApplet(this);

        setAlwaysOnTop(false);
        F16SignerDetails.getImageLoader().setVisible(false);
        if (osName.startsWith("Windows")) {

            // The row must lie inside the alias list. With three aliases, rows 0 to 2 pass, while
            // -1 (no selection) or any extra row is rejected.
            int selectedRow = jTableWindows.getSelectedRow();
            if (selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            // The table row is used directly as an index into the alias list, so the table model
            // must list the aliases in the same order.
            this.alias = windowsStore.getAliasesList().get(selectedRow);

            keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);
        } else if (osName.startsWith("Mac")) {
            System.out.println("Mac Tab Selected");
            int selectedRow = jTableWindows.getSelectedRow();

            if (selectedRow >= macStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            this.alias = macStore.getAliasesList().get(selectedRow);
            // A "hard" alias goes through loadTokenStore, which prompts for the token password and
            // sets keystoreEntry itself. Only a "failure" result stops here. Any other alias is
            // read straight from the keychain.
            certType = serialMap.get(alias);
            System.out.println("certType  " + certType);
            if (certType.equalsIgnoreCase("hard")) {
                String hardTokenAlias = loadTokenStore(alias);
                if (hardTokenAlias.equalsIgnoreCase("failure")) {
                    return;
                }
            } else {
                keystoreEntry = macStore.getMacKeyStoreEntry(alias);
            }
        } else {
            System.out.println("Linux tab selected");
            
            int selectedRow = jTableWindows.getSelectedRow();
            if (selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = linuxStore.getAliasesList().get(selectedRow);
            System.out.println("Alias:: " + selectedAlias);
            this.alias = selectedAlias;

            keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);
        }

        // A null entry and an entry that is not ready get the same message, and nothing is started
        // for either.
        if (keystoreEntry == null) {
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }

        if (!keystoreEntry.isReady()) {
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }
        // The flags are copied here so that the checks below and the signing thread use the values
        // in force at the moment of the press.
        sendMail = F16SignerDetails.isSendMail();
        isnativeMail = F16SignerDetails.isIsnativeMail();
        // SMTP details are checked only for CSV signing with mail on. Without native mail they
        // come from the SMTP dialog's fields, and with it they come from F16SignerDetails. If any
        // of the six values is empty, the press stops.
        if (SignerDetails.isXLSEnabled() && sendMail) {

            if (!isnativeMail) {
                String smtpHost = smtp.jTextFieldhost.getText();
                String smtpUser = smtp.jTextFieldusername.getText();
                String smtpPassword = new String(smtp.jPasswordFieldsmtppassword.getPassword());
                String fromID = smtp.jTextFieldfrom.getText();

                String mailsubject = F16SignerDetails.getMailsubject();
                String mailContent = F16SignerDetails.getMailContent();
                if (smtpHost.isEmpty() || smtpUser.isEmpty() || smtpPassword.isEmpty() || fromID.isEmpty() || mailsubject.isEmpty() || mailContent.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please configure the SMTP server details", "emSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                String smtpHost = F16SignerDetails.getSmtpHost();
                String smtpUser = F16SignerDetails.getSmtpUsername();
                String smtpPassword = F16SignerDetails.getSmtpPassword();
                String fromID = F16SignerDetails.getSmtpFromID();

                String mailsubject = F16SignerDetails.getMailsubject();
                String mailContent = F16SignerDetails.getMailContent();
                if (smtpHost.isEmpty() || smtpUser.isEmpty() || smtpPassword.isEmpty() || fromID.isEmpty() || mailsubject.isEmpty() || mailContent.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please configure the SMTP server details", "emSigner", JOptionPane.ERROR_MESSAGE);
                    return;
                }

            }

        }


        // The SMTP button is greyed out once the checks pass, so the settings cannot be changed
        // while signing runs.
        jButtonSmtpSettings.setEnabled(false);
        jButtonSmtpSettings.setForeground(Color.LIGHT_GRAY);
        Thread loaderThread = new Thread() {
            public void run() {
                jLabelLoader.setVisible(true);
            }
        };
        loaderThread.start();

        // The signing runs on its own thread, so this handler returns to the event thread at once.
        // The thread uses the keystoreEntry, certType and mail flags fixed by this press.
        Thread signingThread = new Thread() {
            public void run() {

                Provider provider = keystoreEntry.getProvider();

                // On Mac, certType keeps the type looked up for the alias. Elsewhere the entry is
                // treated as a hard token, so its provider is registered before signing and
                // removed afterwards.
                if (!osName.startsWith("Mac")) {
                    certType = "hard";
                }

                if (certType.equalsIgnoreCase("hard")) {
                    // Security.addProvider returns -1 and changes nothing when a provider with the
                    // same name is already installed, so repeated presses do not stack
                    // BouncyCastle providers.
                    Security.addProvider(new BouncyCastleProvider());
                    try {
                        // A failure to add the token provider is only printed, and signing goes
                        // ahead.
                        Security.addProvider(provider);

                    } catch (Exception ex) {
                        System.out.println(ex.getLocalizedMessage());
                    }
                }

                // The first mode that applies is used: CSV signing with the key, chain, mail flags
                // and SMTP dialog; then plain signing when scan mode is off; otherwise scan
                // signing over SignerDetails' scan data.
                if (SignerDetails.isXLSEnabled()) {
                    SignerCSV signer = new SignerCSV();

                    try {
                        signer.CSVconfiguration(keystoreEntry.getPrivateKey(), keystoreEntry.getCertificateChain(), sendMail, isnativeMail, smtp);

                        jLabelLoader.setVisible(false);
                        // The string "true" in the cancel flag re-enables Sign for another run.
                        // Any other value hides the dialog, when signerDetails is null or has an
                        // applet, and resets PdfSigner.pagecounts to 0.
                        if (SignerDetails.getCancelPressed().equalsIgnoreCase("true")) {
                            jButtonSign.setEnabled(true);
                        } else {
                            if (signerDetails == null || signerDetails.getApplet() != null) {
                                // Hiding this modal dialog lets the constructor's blocked
                                // setVisible(true) call return.
                                closeApplet();
                                PdfSigner.pagecounts = 0;
                            }
                        }
                    } catch (Exception ex) {
                        jLabelLoader.setVisible(false);
                        ex.printStackTrace();
                        // A failed signing is shown and Sign is enabled again for another try.
                        JOptionPane.showMessageDialog(Websigner.this, "Sorry! Unable to sign the document(s).", "emSigner", JOptionPane.ERROR_MESSAGE);
                        jButtonSign.setEnabled(true);
                    }

                } else if (!SignerDetails.isScan()) {
                    Signer signer = new Signer();
                    try {
                        signer.sign(keystoreEntry.getPrivateKey(), keystoreEntry.getCertificateChain());
                        jLabelLoader.setVisible(false);
                        if (SignerDetails.getCancelPressed().equalsIgnoreCase("true")) {
                            jButtonSign.setEnabled(true);
                        } else {
                            if (signerDetails == null || signerDetails.getApplet() != null) {
                                closeApplet();
                                PdfSigner.pagecounts = 0;
                            }
                        }
                    } catch (Exception ex) {
                        jLabelLoader.setVisible(false);
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(Websigner.this, "Sorry! Unable to sign the document(s).", "emSigner", JOptionPane.ERROR_MESSAGE);
                        jButtonSign.setEnabled(true);
                    }
                } else {
                    ScanByte scan = new ScanByte();

                    scan.sign(SignerDetails.getScandata(), keystoreEntry.getPrivateKey(), keystoreEntry.getCertificateChain());
                    jLabelLoader.setVisible(false);
                }
                System.out.println("----------------Removing provider-------------");
                // Only the token provider is removed, by name. The BouncyCastle provider added
                // above stays registered.
                if (certType.equalsIgnoreCase("hard")) {
                    try {
                        Security.removeProvider(provider.getName());
                    } catch (Exception ex) {
                        System.out.println(ex.getLocalizedMessage());
                    }
                }
            }
        };

        signingThread.start();

        // Sign is disabled as soon as the thread starts. It becomes usable again only when the
        // signer reports a cancel or throws.
        jButtonSign.setEnabled(false);
    }

    /**
     * Opens a Mac hard token for the alias Sign passes in as serial. It prompts for the token
     * password, calls macStore.init with it and, on success, sets keystoreEntry from the loaded
     * store and returns macStore's selected alias. It returns "failure" when the token cannot be
     * loaded or the prompt is cancelled, and Sign stops on that value. A wrong password makes it
     * call itself again and return that call's result.
     */
    public String loadTokenStore(String serial) {
        String hardTokenAlias = "failure";
        storeType = "hard";
        PasswordDialog pwd = new PasswordDialog(this, "Please Enter Token Password");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK) && pass != null && pass.length != 0) {
            statuscheck = false;
            String initStatus = macStore.init(pass);
            // An empty or "fail" status means the token could not be opened at all, so no retry is
            // offered.
            if (initStatus.equals("") || initStatus.equals("fail")) {
                System.out.println("Windows Store init failed");
                JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error", JOptionPane.ERROR_MESSAGE);
                return "failure";
            }
            // "load failed" after a non-empty password means the password was wrong. The nested
            // prompt's result is returned to Sign unchanged.
            if (initStatus.contains("load failed")) {
                JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.ERROR_MESSAGE);
                System.out.println("again calling mac");
                return loadTokenStore(serial);
            }

            // keystoreEntry is set here as a side effect. Sign then checks it for null and
            // readiness after this method returns.
            keystoreEntry = macStore.getLoadedKeystore(serial);
            return macStore.getSelectedAlias();
        } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_CANCEL)) {
            pwd.setVisible(false);
            statuscheck = true;
        } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK) && pass.length == 0) {
            pwd.setVisible(false);
            statuscheck = true;
            JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
            System.out.println("again calling mac");
            // An empty password leads to a new prompt, whose result is returned.
            return loadTokenStore(serial);

        }

        // Reached after cancel, with hardTokenAlias still "failure", so Sign stops.
        return hardTokenAlias;

    }

    /**
     * Asks for confirmation before exiting. Dispose on a yes also releases the constructor's
     * blocked setVisible call. The page counter is reset only when signerDetails has an applet.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {

        System.out.println(getSize());

        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            dispose();
            if (signerDetails.getApplet() != null) {
                PdfSigner.pagecounts = 0;
            }
        }
    }

    /**
     * Accepts directories, so the chooser can move between folders. It also accepts names ending
     * in .p12 or .pfx in all lower case or all upper case. A mixed-case ending such as .Pfx is
     * rejected.
     */
    private static class P12Filter extends javax.swing.filechooser.FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx")
                    || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * Uses the same row-to-alias mapping as Sign and opens the chosen certificate in a CertViewer.
     * Lookup errors are printed and leave the certificate null, and a null certificate returns
     * silently with no message.
     */
    private void viewCertificateActionPerformed(java.awt.event.ActionEvent evt) {
        String alias = null;
        Certificate certificate = null;
        // Always-on-top is turned off so that the viewer can appear above this dialog.
        setAlwaysOnTop(false);
        if (osName.startsWith("Windows")) {
            int selectedRow = jTableWindows.getSelectedRow();
            if (selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = windowsStore.getAliasesList().get(selectedRow);
            alias = selectedAlias;

            try {
                certificate = windowsStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (osName.startsWith("Mac")) {
            int selectedRow = jTableWindows.getSelectedRow();
            if (selectedRow >= macStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = macStore.getAliasesList().get(selectedRow);
            alias = selectedAlias;
            // This local certType shadows the field, so viewing a certificate does not change the
            // type the signing thread uses.
            String certType = serialMap.get(alias);
            System.out.println("certType  " + certType);
            if (certType.equalsIgnoreCase("hard")) {
                try {
                    certificate = macStore.getHardMacCertificate(alias);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    certificate = macStore.getMacCertificate(alias);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            int selectedRow = jTableWindows.getSelectedRow();
            if (selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            String selectedAlias = linuxStore.getAliasesList().get(selectedRow);
            alias = selectedAlias;
            try {
                certificate = linuxStore.getCertificate(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (certificate == null) {
                return;
            }
            // The cast assumes an X.509 certificate. Any other type throws here and is logged by
            // the catch below.
            X509Certificate x509Certificate = (X509Certificate) certificate;
            certViewer = new CertViewer(null, x509Certificate);
            certViewer.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Closing the viewer only hides it. The instance stays in certViewer until the next
                    // view replaces it.
                    certViewer.setVisible(false);
                }
            });
            certViewer.setVisible(true);
        } catch (Exception ex) {
            Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mouse release, press and click on the table do nothing here. JTable handles selection
     * itself, and Sign and View Certificate read it through getSelectedRow.
     */
    private void jTableWindowsMouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMousePressed(java.awt.event.MouseEvent evt) {
    }

    private void jTableWindowsMouseClicked(java.awt.event.MouseEvent evt) {
    }

    /**
     * The close icon asks the same question and does the same work as the Exit button.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {

        int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            dispose();
            if (signerDetails.getApplet() != null) {
                PdfSigner.pagecounts = 0;
            }
        }
    }

    /**
     * Shows the shared SMTP dialog. Sign later reads the values typed there when native mail is
     * off.
     */
    private void jButtonSmtpSettingsActionPerformed(java.awt.event.ActionEvent evt) {
        smtp.repaint();
        smtp.setVisible(true);

    }

    /**
     * Builds the dialog on the event thread with a null signerDetails. The constructor reads only
     * the static SignerDetails settings, so it can still validate input and list certificates.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Websigner(null);
            }
        });
    }

    /**
     * Only hides the dialog and does not dispose it. For this modal dialog, hiding is enough to
     * let the constructor's setVisible(true) call return.
     */
    public void closeApplet() {

        setVisible(false);
    }
}
