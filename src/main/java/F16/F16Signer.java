package F16;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PRAcroForm;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.SimpleBookmark;

import comemu.bcprov.asn1.x509.X509Name;
import comemu.bcprov.jce.provider.BouncyCastleProvider;

import emascertviewer.CertViewer;

import taldenex.KeystoreEntry;
import taldenex.LinuxStore;
import taldenex.MACStore;
import taldenex.PasswordDialog;
import taldenex.ReadFiles;
import taldenex.TableEntriesBean;
import taldenex.Util;
import taldenex.Websigner;
import taldenex.WindowsStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

import pro.signer.Applet;
import pro.signer.SignerDetails;

import util.PdfSigner;

/**
 * The constructor makes this dialog modal, so setVisible(true) blocks the calling thread until the
 * dialog is hidden. The constructor ends by calling a listing method that shows the dialog on its
 * normal path, so constructing this object blocks until the user has finished.
 */
public class F16Signer extends javax.swing.JDialog {
    /**
     * Filled by initialize and read by the sign and view handlers on Windows, so those handlers
     * depend on initialize having run.
     */
    private WindowsStore windowsStore;
    /**
     * Kept in a field so the window listener added in viewCertificateActionPerformed can hide the
     * viewer it belongs to; each view press replaces it.
     */
    CertViewer certViewer = null;
    final CountDownLatch count = new CountDownLatch(1);
    /**
     * The key and certificate that signFile uses. mac and linux reset it to null, and the sign
     * handler fills it from the selected row, except for Mac hard tokens, where loadTokenStore
     * sets it. It must be non-null and ready before signing starts.
     */
    KeystoreEntry keystoreEntry = null;
    /**
     * sendMail and isnativeMail are copied from F16SignerDetails on each sign press; mergeandsign
     * gets sendMail through its parameter and reads isnativeMail from this field when it
     * configures MailF16.
     */
    boolean sendMail;
    boolean isnativeMail;
    /**
     * Labels for showOptionDialog, which returns the index of the pressed button. The only button
     * here is at index 0, which equals JOptionPane.OK_OPTION, so writeLogs treats pressing it as
     * OK and retries the download.
     */
    String options[] = {"Download log file"};
    /**
     * In the summary dialogs "ok" is index 0 and matches OK_OPTION, closing the dialog gives
     * CLOSED_OPTION (-1), and "Download log file" is index 1, which falls into the else branch
     * that calls writeLogs.
     */
    String logOptions[] = {"ok","Download log file"};
    /**
     * A new progress window is made on each sign press. mergeandsign changes its text for each
     * stage and hides it before each message box so the box is not covered.
     */
    F16Loader loader = null;
    boolean threadStop = false;
    /**
     * Owned by this dialog and created once, so values typed into it last between presses. The
     * sign handler reads its text fields directly, and mergeandsign passes it to
     * MailF16.configureServer.
     */
    SMTPDialog smtp = new SMTPDialog(this);
    /**
     * Hexadecimal serial number of the signing certificate, set by the sign handler and written
     * into every log record.
     */
    String serialNo = null;
    StringBuffer logData = new StringBuffer();
    private LinuxStore linuxStore;
    private MACStore macStore;
    boolean statuscheck = false;
    String aliasname = "";
    /**
     * Read once in the constructor, and every handler branches on its prefix. The constructor and
     * the view handler treat any name that starts with neither "Windows" nor "Mac" as the Linux
     * path.
     */
    String osName = null;
    String storeType = "";
    /**
     * Maps each Mac alias to its certificate type, which the sign and view handlers compare with
     * "hard"; only the Mac path fills it.
     */
    HashMap<String, String> serialMap = null;
    /**
     * Written by the signing thread with the result of mergeandsign, or with an exception's text,
     * and then compared with "canceled".
     */
    String finalstatus;

    public F16Signer() {
        // Modality is what makes setVisible(true) in the listing methods wait until the user
        // closes the dialog or signs.
        setModal(true);
        osName = System.getProperty("os.name");
        System.out.println("osName " + osName);

        // Only OS names that begin with Windows get the Windows look and feel; every other system
        // gets the cross-platform one, and failures are only logged.
        if (osName.startsWith("Windows")) {
            try {
                UIManager.setLookAndFeel(new com.sun.java.swing.plaf.windows.WindowsLookAndFeel());
            } catch (javax.swing.UnsupportedLookAndFeelException ex) {
                Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setUndecorated may only be called while the dialog is not displayable, so dispose() is
        // called first to make sure of that state.
        try {
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUndecorated(true);
        // initComponents ends with pack(), which gives the dialog the size the listing methods use
        // later to center it.
        initComponents();

        // setUndecorated removes the title bar, so this bevel is the dialog's only visible edge.
        getRootPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.GRAY));

        getContentPane().setBackground(Color.WHITE);
        // The icon is looked up through Util's class loader; if the resource is missing, the
        // default icon stays.
        final java.net.URL iconurl = taldenex.Util.class.getClassLoader().getResource("images/e_icon.png");
        if (iconurl != null) {
            setIconImage(Toolkit.getDefaultToolkit().getImage(iconurl));
        }
        setTitle("emSigner");

        // The SMTP settings button only matters when mail goes out with the values typed into
        // SMTPDialog, so it is greyed out when mail is off or sent natively.
        if (F16SignerDetails.isIsnativeMail() || !F16SignerDetails.isSendMail()) {
            jButtonSmtpSettings.setEnabled(false);
            jButtonSmtpSettings.setForeground(Color.LIGHT_GRAY);
        }

        // The CSV is parsed here only to validate it; mergeandsign parses the same file again when
        // signing starts.
        final String csvpath = F16SignerDetails.getCsvpath();
        ReadFiles readCSV = new ReadFiles();
        boolean csvStatus = readCSV.getCSVConfiguration2(csvpath);

        // The status starts as "start" and is replaced by whichever exit path runs next, including
        // the signing thread.
        F16SignerDetails.setFinalStatus("start");

        // A CSV that fails to parse ends construction before any certificate store is opened; the
        // loading image and this dialog are disposed and nothing is shown.
        if (!csvStatus) {
            JOptionPane.showMessageDialog(this, "Sorry! It seems incorrect CSV file. Please select an appropriate CSV file and proceed.", "emSigner", JOptionPane.ERROR_MESSAGE);
            F16SignerDetails.getImageLoader().dispose();
            setVisible(false);
            dispose();
            F16SignerDetails.setFinalStatus("error - in csv file");
            return;
        }

        List<String> primaryList = readCSV.getPrimaryFiles();
        List<String> secondaryList = readCSV.getSecondaryFiles();

        // Only non-empty names count. With primary entries "a.pdf" and "" and two empty secondary
        // entries, primaryCount is 1 and secondaryCount is 0, so the check below passes.
        int primaryCount = 0;
        int secondaryCount = 0;
        for (int i = 0; i < primaryList.size(); i++) {
            if (!primaryList.get(i).isEmpty()) {
                primaryCount++;
            }
        }

        for (int i = 0; i < secondaryList.size(); i++) {
            if (!secondaryList.get(i).isEmpty()) {
                secondaryCount++;
            }
        }

        // When no row names any file there is nothing to merge, so the same error status as for a
        // bad CSV is set and no store is opened.
        if (primaryCount == 0 && secondaryCount == 0) {
            JOptionPane.showMessageDialog(this, "Sorry! It seems incorrect CSV entries. Please select an appropriate CSV file and proceed.", "emSigner", JOptionPane.ERROR_MESSAGE);
            F16SignerDetails.getImageLoader().dispose();
            setVisible(false);
            dispose();
            F16SignerDetails.setFinalStatus("error - in csv file");
            return;
        }

    // Calls the listing method for the running OS; each one fills the table and shows the dialog.
    if (osName.startsWith("Windows")) {
        initialize();
    } else if (osName.startsWith("Mac")) {
        System.out.println("entering to Mac");
        mac();
    } else {
        System.out.println("entering to linux");
        linux();
    }
}

    /**
     * Windows path. It opens the Windows store with null arguments, lists entries filtered by the
     * expiry flag and issuer filter from SignerDetails, and shows the dialog if at least one alias
     * is found. A null init status leaves a message row in the table and returns without showing
     * the dialog. If the store lists nothing, the dialog is disposed and a missing-certificate
     * message is shown instead.
     */
    public final void initialize() {
        F16SignerDetails.getImageLoader().setVisible(true);
        F16SignerDetails.getImageLoader().change("Initiating signing request....");
        System.out.println("continue process");

        System.out.println("Exctracting certificates from store");
        windowsStore = new WindowsStore();
        String initStatus = windowsStore.init(null, null);
        // Only a null status counts as failure here; the status text is not otherwise inspected.
        if (initStatus == null) {
            jTableWindows.setModel(taldenex.Util.getMessageDefaultTableModel("Windows Store init failed", ""));
            F16SignerDetails.getImageLoader().setVisible(false);
            F16SignerDetails.setFinalStatus("error - in certificate store");
            return;
        }

        TableEntriesBean tableEntries = windowsStore.getTableEntries(SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername());
        // A null bean and an empty alias list both count as having no certificate.
        if (tableEntries != null && tableEntries.getAliases().size() > 0) {
            jTableWindows.setModel(tableEntries.getTableModel());
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the packed dialog. On a 1920×1080 screen a 500×400 dialog lands at (710,
            // 340).
            setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
            F16SignerDetails.getImageLoader().dispose();
            // The dialog is modal, so this call returns only after a sign, exit or close has
            // hidden it.
            setVisible(true);
            return;
        }else{
            // With no usable certificate the dialog is disposed and control falls through to the
            // message below.
            dispose();
        }

        F16SignerDetails.getImageLoader().dispose();
        JOptionPane.showMessageDialog(this, "Sorry! Digital Signature Certificate Missing Please plugin the token & click on process to proceed with signing", "emSigner", JOptionPane.ERROR_MESSAGE);
        F16SignerDetails.setFinalStatus("error - in certificate store");
    }
    
    /**
     * Mac path. It lists keychain entries for the user SN and ICN joined with "~", filtered the
     * same way as on the other platforms. It shows the dialog whether or not the listing succeeds,
     * so the table may hold only an error row. Hard-token entries are opened later, in
     * loadTokenStore, when one is picked for signing.
     */
    public void mac() {

        // Clearing the previous entry means a key from an earlier run cannot be used before a new
        // row is picked.
        keystoreEntry = null;
        macStore = new MACStore();
        serialMap = new HashMap<String, String>();
        // Treats keys as stored in software until loadTokenStore marks a hard token.
        storeType = "soft";
        System.out.println("mac Store init failed");

        F16SignerDetails.getImageLoader().setVisible(true);
        F16SignerDetails.getImageLoader().change("Initiating signing request....");
        TableEntriesBean tableEntries = macStore.getMacKeyChainEntries(SignerDetails.getUserSN()+"~"+SignerDetails.getUserICN(), SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername(), "DSC","0");

        if (tableEntries != null) {
            jTableWindows.setModel(tableEntries.getTableModel());
        } else {
            jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
        }

        // When no entries come back, serialMap stays the empty map created above, so a later
        // lookup by alias returns null.
        if (tableEntries != null) {
            serialMap = tableEntries.getSerialMap();
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
        F16SignerDetails.getImageLoader().setVisible(false);
        F16SignerDetails.getImageLoader().dispose();
        // Shown whether or not certificates were found; the modal call blocks until the dialog
        // closes.
        setVisible(true);
    }

    /**
     * Linux path. A first init without a PIN only tells whether a token is reachable; with no PIN
     * no login is tried, so no PIN attempt is used up. "load failed" means a token answered but
     * wants a PIN, and "success" means it needs none (or is logged in already). Either result
     * leads to the real password prompt.
     */
    public void linux() {
        // Clearing the entry means a key from an earlier attempt, including one from before a
        // recursive retry, cannot be used for signing.
        keystoreEntry = null;
        linuxStore = new LinuxStore();
        // Probe without a PIN to find out whether a token is present
        String preInitStatus = linuxStore.init(null);
        System.out.println("preInitStatus -- " + preInitStatus);
        // Any other probe result, for example no token at all, goes to the token-not-found message
        // below without asking for a PIN.
        if (preInitStatus.contains("load failed") || preInitStatus.equalsIgnoreCase("success")) {
            PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
            pwd.setVisible(true);
            char[] pass = pwd.getPassword();
            // This first branch needs OK with a non-empty password; cancel and an empty OK are
            // handled by the branches further down.
            if ((pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) && ((pass != null) && (pass.length != 0))) {
                statuscheck = false;
                String initStatus = linuxStore.init(pass);
                // An empty or "fail" status means the token could not be opened at all; the dialog
                // is not shown and the status records a token error.
                if (initStatus.equals("") || initStatus.equals("fail")) {
                    System.out.println("Windows Store init failed");
                    JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error",
                            JOptionPane.ERROR_MESSAGE);
                    F16SignerDetails.setFinalStatus("error - in token");
                    return;
                } else if (initStatus.contains("load failed")) {
                    JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.ERROR_MESSAGE);
                    System.out.println("again calling linux");
                    linux();
                    return;
                }
                System.out.println("reaching tableEntries");
                F16SignerDetails.getImageLoader().setVisible(true);
                F16SignerDetails.getImageLoader().change("Initiating signing request....");
                // Uses the same query as the Mac path: the user SN and ICN joined with "~", plus
                // the expiry flag and issuer filter.
                TableEntriesBean tableEntries = linuxStore.getTableEntries(SignerDetails.getUserSN()+"~"+SignerDetails.getUserICN(), SignerDetails.isexpirycheck(), SignerDetails.getfilterissuername(), "DSC","0");

                if (tableEntries != null) {
                    jTableWindows.setModel(tableEntries.getTableModel());
                } else {
                    jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
                }
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                setLocation(screenSize.width / 2 - getWidth() / 2, screenSize.height / 2 - getHeight() / 2);
                F16SignerDetails.getImageLoader().setVisible(false);
                F16SignerDetails.getImageLoader().dispose();
                // Modal, so this call returns only when the dialog is hidden.
                setVisible(true);
            } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_CANCEL)) {
                pwd.setVisible(false);
                statuscheck = true;
                F16SignerDetails.setFinalStatus("error - in token");
                return;
            } else if ((pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) && (pass.length == 0)) {
                pwd.setVisible(false);
                statuscheck = true;
                JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
                System.out.println("again calling linux");
                linux();
            }
        } else {
            System.out.println("mac Store init failed");
            // Reached when the probe result is neither "success" nor contains "load failed". The
            // message has no owner window because the dialog has not been shown yet.
            JOptionPane.showMessageDialog(null, "Token not found, please plugin a token and try again.", "Token Error", JOptionPane.ERROR_MESSAGE);
            F16SignerDetails.setFinalStatus("error - in token");
            return;
        }

        // Reached after the dialog has closed or after the empty-password retry returns; it hides
        // the loading image without disposing it.
        F16SignerDetails.getImageLoader().setVisible(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        viewCertificate = new javax.swing.JButton();
        jButtonSign = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabelImage = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTableWindows = new javax.swing.JTable();
        jButtonSmtpSettings = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jButtonClose = new javax.swing.JButton();

        // The dialog stays on top while a certificate is chosen. The sign and view handlers turn
        // this off first so the windows they open are not hidden behind it.
        setAlwaysOnTop(true);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setResizable(false);
        // formWindowClosing does nothing, so a close request gets JDialog's default handling,
        // which hides the dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        viewCertificate.setBackground(new java.awt.Color(0, 96, 172));
        viewCertificate.setFont(new java.awt.Font("Calibri", 1, 13));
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
        jButtonSign.setFont(new java.awt.Font("Calibri", 1, 13));
        jButtonSign.setForeground(new java.awt.Color(255, 255, 255));
        jButtonSign.setText("Merge & Sign");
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
        jButtonCancel.setFont(new java.awt.Font("Calibri", 1, 13));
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

        jLabelImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/emsigner-resize.png"))); // NOI18N

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 10));
        jLabel1.setForeground(new java.awt.Color(102, 102, 102));
        jLabel1.setText(" Copyright © 2021. Acme Example Ltd. All Rights Reserved");

        jLabel2.setFont(new java.awt.Font("Calibri", 1, 12));
        jLabel2.setText("Please select the certificate to sign");

        jTableWindows.setFont(new java.awt.Font("Calibri", 0, 12));
        jTableWindows.setFocusable(false);
        jTableWindows.setRowHeight(20);
        // Single selection lets getSelectedRow name one certificate. The handlers use that row
        // number as an index into the active store's alias list, so the table rows must keep the
        // store's order.
        jTableWindows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);
        // All three mouse handlers are empty; the table handles selection itself.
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

        jLabel4.setForeground(new java.awt.Color(102, 102, 102));

        jButtonClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        jButtonClose.setContentAreaFilled(false);
        jButtonClose.setFocusable(false);
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // GroupLayout from the org.jdesktop.layout package. The fixed widths below, such as 470
        // for the table and 140 for the sign button, set the packed size.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(jButtonClose, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabelImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 148, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(viewCertificate)
                                .add(108, 108, 108)
                                .add(jButtonSign, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 278, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(jButtonSmtpSettings, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 470, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 274, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(3, 15, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(24, 24, 24)
                        .add(jLabelImage))
                    .add(jButtonClose))
                .add(11, 11, 11)
                .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jButtonSmtpSettings, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(16, 16, 16)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(viewCertificate)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jButtonSign)
                        .add(jButtonCancel)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 37, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel4)))
        );
        getAccessibleContext().setAccessibleParent(null);

        // pack() fixes the size that the listing methods' centering relies on, so it must stay
        // after all components are added.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Alias of the certificate last picked in the sign handler; viewCertificateActionPerformed
     * uses its own local variable of the same name and leaves this field alone.
     */
    String alias = null;
    /**
     * On Mac this holds "hard" or another value taken from serialMap by the sign and view
     * handlers. On every other OS, signFile sets it to "hard" before deciding how to register
     * providers.
     */
    String certType = "";
    /**
     * Runs on the event-dispatch thread. It resolves the selected row to keystoreEntry, reads the
     * certificate's serial number, checks the mail settings and then hands the actual work to a
     * background thread. Each failed check shows a message and returns before any thread starts,
     * so the dialog stays usable for another attempt.
     */
    private void jButtonSignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSignActionPerformed
        // Turned off so the progress window and the message boxes opened from here can appear
        // above the dialog.
        setAlwaysOnTop(false);

        final String source1 = F16SignerDetails.getSource1();
        final String source2 = F16SignerDetails.getSource2();
        final String csvpath = F16SignerDetails.getCsvpath();
        final String mergedPath = F16SignerDetails.getMergedPath();
        final String signedpath = F16SignerDetails.getSignedpath();
        String commonName = null;

        F16SignerDetails.getImageLoader().dispose();

        // Missing output folders are created, along with their parents, before any file is written
        // to them.
        if (!(new File(mergedPath).exists()) || !(new File(mergedPath).isDirectory())) {
            new File(mergedPath).mkdirs();
        }
        if (!(new File(signedpath).exists()) || !(new File(signedpath).isDirectory())) {
            new File(signedpath).mkdirs();
        }
        // A new loader is made on each press, owned by this dialog; mergeandsign reaches it
        // through the field.
        loader = new F16Loader(this);

        if (osName.startsWith("Windows")) {
            // getSelectedRow returns -1 when nothing is selected, which the lower bound catches;
            // the upper bound rejects a row beyond the alias list.
            int selectedRow = jTableWindows.getSelectedRow();
                    if ((selectedRow >= (windowsStore.getAliasesList().size())) || (selectedRow < 0)) {
                        System.out.println("Please select a valid certificate");
                        JOptionPane.showMessageDialog(this, "Please select the certificate");
                        return;
                    }
                    // The row number is also the alias index. getKeyStoreEntry is called with null
                    // as its second argument, and the result is checked below.
                    alias = windowsStore.getAliasesList().get(selectedRow);
                    keystoreEntry = windowsStore.getKeyStoreEntry(alias, null);

        }
        
        if (osName.startsWith("Mac")) {
                System.out.println("Mac Tab Selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if ((selectedRow >= (macStore.getAliasesList().size())) || (selectedRow < 0)) {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                }
                alias = macStore.getAliasesList().get(selectedRow);

                // A lookup miss gives null here. serialMap decides between the token path and the
                // keychain path.
                certType = serialMap.get(alias);
                System.out.println("certType  " + certType);

                // A hard token needs its password, so loadTokenStore prompts for it and sets
                // keystoreEntry itself. loadTokenStore returns "failure" after a cancel or a token
                // that cannot be opened, and the press then ends quietly.
                if (certType.equalsIgnoreCase("hard")) {
                    String hardTokenAlias = loadTokenStore(alias);
                    System.out.println("inside hard");
                    if (hardTokenAlias.equalsIgnoreCase("failure")) {
                        return;
                    }
                } else {
                    System.out.println("inside soft");
                    keystoreEntry = macStore.getMacKeyStoreEntry(alias);
                    System.out.println("test");
                }
        }

        if (osName.startsWith("Linux")) {
                System.out.println("Linux tab selected");
                int selectedRow = jTableWindows.getSelectedRow();
                if ((selectedRow >= (linuxStore.getAliasesList().size())) || (selectedRow < 0)) {
                    System.out.println("Please select a valid certificate");
                    JOptionPane.showMessageDialog(this, "Please select the certificate");
                    return;
                }
                String selectedAlias = linuxStore.getAliasesList().get(selectedRow);
                System.out.println("Alias:: " + selectedAlias);
                alias = selectedAlias;
                // The Linux store takes this dialog as an owner argument along with the alias.
                keystoreEntry = linuxStore.getKeyStoreEntry(null, alias,this);
        }

        // A missing entry, or one that reports it is not ready, stops the press before any file is
        // touched.
        if (keystoreEntry == null) {
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }
        if (!keystoreEntry.isReady()) {
            JOptionPane.showMessageDialog(this, "Unable to get the Keystore");
            return;
        }
        final X509Certificate cert = keystoreEntry.getCertificate();
        // Parses the subject DN string into an X509Name and takes its first CN value, with a fixed
        // fallback text when the subject has no CN.
        final X509Name subjectName = new X509Name(cert.getSubjectDN().getName());
        commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString() : ("Could not be retrieved");
        // Base-16 text of the serial number; a serial of 4096 becomes "1000".
        serialNo = cert.getSerialNumber().toString(16);

        sendMail = F16SignerDetails.isSendMail();

        isnativeMail = F16SignerDetails.isIsnativeMail();

        // With mail on, every SMTP value plus the subject and body must be non-empty before
        // signing may start. Non-native mail reads what the user typed into SMTPDialog; native
        // mail reads preset values from F16SignerDetails.
        if (sendMail) {
            if(!isnativeMail) {
            final String smtpHost = smtp.jTextFieldhost.getText();
            final String smtpUsername = smtp.jTextFieldusername.getText();
            final String smtpPassword = new String(smtp.jPasswordFieldsmtppassword.getPassword());
            final String smtpFromID = smtp.jTextFieldfrom.getText();
            final String mailsubject = F16SignerDetails.getMailsubject();
            final String mailContent = F16SignerDetails.getMailContent();


            if ((smtpHost.isEmpty() || smtpUsername.isEmpty() || smtpPassword.isEmpty() || smtpFromID.isEmpty() || mailsubject.isEmpty() || mailContent.isEmpty())) {
                JOptionPane.showMessageDialog(this, "Please configure the SMTP server details", "emSigner", JOptionPane.ERROR_MESSAGE);
                return;
            }
          } else {
            final String smtpHost = F16SignerDetails.getSmtpHost();
            final String smtpUsername = F16SignerDetails.getSmtpUsername();
            final String smtpPassword = F16SignerDetails.getSmtpPassword();
            final String smtpFromID = F16SignerDetails.getSmtpFromID();
            final String mailsubject = F16SignerDetails.getMailsubject();
            final String mailContent = F16SignerDetails.getMailContent();


            if ((smtpHost.isEmpty() || smtpUsername.isEmpty() || smtpPassword.isEmpty() || smtpFromID.isEmpty() || mailsubject.isEmpty() || mailContent.isEmpty())) {
                JOptionPane.showMessageDialog(this, "Please configure the SMTP server details", "emSigner", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        }

        // From here on the SMTP values are fixed for the run, so the settings button is greyed
        // out.
        jButtonSmtpSettings.setEnabled(false);
        jButtonSmtpSettings.setForeground(Color.LIGHT_GRAY);

        
        // The loader is shown from its own thread, so this handler returns to the event-dispatch
        // thread at once and the signing thread below starts without waiting for the loader.
        Thread loaderThread = new Thread() {
            @Override
            public void run() {
                loader.setVisible(true);
            }
        };
        loaderThread.start();
        
        // Runs mergeandsign off the event-dispatch thread. A "canceled" result re-enables Exit,
        // which mergeandsign disabled, and keeps this dialog open for another try. Any other
        // result, errors included, closes the dialog and publishes the result as the final status,
        // replacing any status mergeandsign set itself.
        Thread signingThread = new Thread() {
            @Override
            public void run() {
                try {
                    finalstatus = mergeandsign(source1,source2,csvpath,mergedPath,signedpath,sendMail);
                    loader.setVisible(false);
                } catch (Exception ex) {
                    // An exception without a message is named by its class, so a status is set.
                    finalstatus = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
                    ex.printStackTrace();
                    loader.setVisible(false);
                } if (finalstatus.equals("canceled")) {
                    jButtonCancel.setEnabled(true);
                    jButtonCancel.setForeground(Color.white);
                } else {
                    closeApplet();
                    F16SignerDetails.setFinalStatus(finalstatus);
                }
            }
        };

        signingThread.start();

    }//GEN-LAST:event_jButtonSignActionPerformed

    /**
     * Opens the Mac token with a password. It returns the token's selected alias, or "failure".
     * After a wrong or an empty password it asks again and returns the retry's result.
     */
    public String loadTokenStore(String serial) {
        String hardTokenAlias = "failure";
        // Marks the selection as a hard-token one; the cert type that signFile uses still comes
        // from serialMap.
        storeType = "hard";
        PasswordDialog pwd = new PasswordDialog(this, "Please Enter Token Password");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        if ((pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) && ((pass != null) && (pass.length != 0))) {
            statuscheck = false;
            // Opens the token with the typed password; the status strings are read the same way as
            // on the Linux path.
            String initStatus = macStore.init(pass);
            if (initStatus.equals("") || initStatus.equals("fail")) {
                System.out.println("Windows Store init failed");
                JOptionPane.showMessageDialog(this, "Unable to load the token.", "Token Error", JOptionPane.ERROR_MESSAGE);
                return "failure";
            } else if (initStatus.contains("load failed")) {
                JOptionPane.showMessageDialog(this, "Wrong password. Please enter correct password.", "Password Error", JOptionPane.ERROR_MESSAGE);
                System.out.println("again calling mac");
                // Each wrong password adds one level of recursion, until a correct password or a
                // cancel ends the chain.
                return loadTokenStore(serial);
            }
            System.out.println("inside loadToken store");
            // The alias picked in the table is passed on as serial. The keystoreEntry set here is
            // what the sign handler checks next.
            keystoreEntry = macStore.getLoadedKeystore(serial);
            hardTokenAlias = macStore.getSelectedAlias();
        } else if (pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_CANCEL)) {
            pwd.setVisible(false);
            statuscheck = true;
        } else if ((pwd.getSelectedOption().equalsIgnoreCase(PasswordDialog.OPTION_OK)) && (pass.length == 0)) {
            pwd.setVisible(false);
            statuscheck = true;
            JOptionPane.showMessageDialog(this, "Password cannot be empty, Kindly enter token password.");
            System.out.println("again calling mac");
            hardTokenAlias = loadTokenStore(serial);
        }
        return hardTokenAlias;
    }
    /**
     * Exit button. After Yes, the final status becomes "-1" and the dialog is disposed; No leaves
     * everything unchanged. The page counter in PdfSigner is reset only when an applet is
     * registered in F16SignerDetails.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed

        final int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            F16SignerDetails.getImageLoader().dispose();
            System.out.println("final status -1");
            F16SignerDetails.setFinalStatus("-1");
            dispose();
            if (F16SignerDetails.getApplet() != null) {
                PdfSigner.pagecounts = 0;
            }

        }
    }//GEN-LAST:event_jButtonCancelActionPerformed
    /**
     * Accepts names ending in .p12 or .pfx written all in lower case or all in upper case, so
     * "id.Pfx" is rejected. Directories also pass, so the user can browse into them.
     */
    private static class P12Filter extends javax.swing.filechooser.FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().endsWith(".p12") || f.getName().endsWith(".P12") || f.getName().endsWith(".pfx") || f.getName().endsWith(".PFX") || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }

    /**
     * Shows the certificate of the selected row in a CertViewer, using the same row-to-alias
     * mapping as the sign handler. A lookup failure is printed and leaves the certificate null,
     * and then nothing is shown.
     */
    private void viewCertificateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewCertificateActionPerformed

        // This local alias hides the field, so viewing a certificate does not change the alias the
        // sign handler recorded.
        String alias = null;
        Certificate certificate = null;
        setAlwaysOnTop(false);

        if (osName.startsWith("Windows")) {

            int selectedRow = jTableWindows.getSelectedRow();
                    if ((selectedRow >= (windowsStore.getAliasesList().size())) || (selectedRow < 0)) {
                        System.out.println("Please select a certificate");
                        javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                        return;
                    }
                alias = windowsStore.getAliasesList().get(selectedRow);
                try {
                    certificate = windowsStore.getCertificate(alias);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        else if (osName.startsWith("Mac")) {
            final int selectedRow = jTableWindows.getSelectedRow();
            if ((selectedRow >= macStore.getAliasesList().size()) || (selectedRow < 0)) {                
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = macStore.getAliasesList().get(selectedRow);
            // Unlike alias, certType here is the field, so viewing a certificate updates the value
            // signFile reads later; the sign handler sets it again before signing.
            certType = serialMap.get(alias);
            System.out.println("certType  " + certType);

            // Hard-token certificates and keychain certificates are fetched through different
            // MACStore methods.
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
            final int selectedRow = jTableWindows.getSelectedRow();
            if ((selectedRow >= linuxStore.getAliasesList().size()) || (selectedRow < 0)) {
                System.out.println("Please select a certificate");
                javax.swing.JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }
            alias = linuxStore.getAliasesList().get(selectedRow);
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
            // Any exception from this cast or from the viewer is caught below and only printed.
            final X509Certificate x509Certificate = (X509Certificate) certificate;
            // The viewer gets no owner window, and its close listener hides it rather than
            // disposing it.
            certViewer = new CertViewer(null, x509Certificate);
            certViewer.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    certViewer.setVisible(false);
                }
            });
            certViewer.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_viewCertificateActionPerformed

    private void jTableWindowsMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMouseReleased
    }//GEN-LAST:event_jTableWindowsMouseReleased

    private void jTableWindowsMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMousePressed
    }//GEN-LAST:event_jTableWindowsMousePressed

    private void jTableWindowsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableWindowsMouseClicked
    }//GEN-LAST:event_jTableWindowsMouseClicked

    /**
     * Shows the shared SMTPDialog; the values entered there are read only when the sign button is
     * pressed.
     */
    private void jButtonSmtpSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSmtpSettingsActionPerformed

        smtp.repaint();

        smtp.setVisible(true);
    }//GEN-LAST:event_jButtonSmtpSettingsActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
       
    }//GEN-LAST:event_formWindowClosing

    /**
     * The close icon behaves the same as the Exit button, including the "-1" status.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        final int result = JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            F16SignerDetails.getImageLoader().dispose();
            System.out.println("final status -1");
            F16SignerDetails.setFinalStatus("-1");
            dispose();
            if (F16SignerDetails.getApplet() != null) {
                PdfSigner.pagecounts = 0;
            }
        }
    }//GEN-LAST:event_jButtonCloseActionPerformed
/**
 * Does the batch work for one sign press and returns the final status text: "canceled", an "error
 * - ..." string, or "success~merged~signed~mailed". It checks both input folders, reads the CSV
 * again and walks its rows by index; a row is processed only when both names are non-empty and
 * both files exist. Each processed row is merged, saved to mergedPath, encrypted if it has a
 * password, signed into signedPath and, when mail is on, sent. Per-stage counters then decide
 * between the failure summary in Applet and the congratulation dialogs. keystoreEntry and serialNo
 * must be set before it runs.
 */
public String mergeandsign (String source1,String source2,String csvpath,String mergedPath,String signedPath,boolean sendMail) {
    
    // Starts true. A failed signature, a failed or missing mail, or any failure summary sets it to
    // false, and it decides the returned status.
    boolean allSucceeded = true;
    // Names of outputs whose mail failed or had no address, one per line after this prefix.
    String mailFailedNames = "Failed to mail : ";
        
                    // Created before the loop but shown only when the failure summary runs.
                    Applet applet = new Applet();               
                    
                    int mergingSuccess = 0;
                    int signingSuccess = 0;
                    int mailingSuccess = 0;

                File inputFolder1 = new File(source1);
                File inputFolder2 = new File(source2);
                
                // Each folder error hides the loader first so the message is visible, then returns
                // an error string that the signing thread turns into the final status.
                if(!inputFolder1.isDirectory()){
                    loader.setVisible(false);
                JOptionPane.showMessageDialog(this,inputFolder1+" is not a valid directory", "emSigner", JOptionPane.ERROR_MESSAGE);
                return "error - "+inputFolder1+" is not a valid directory";
                }
                if(!inputFolder2.isDirectory()){
            loader.setVisible(false);
                    JOptionPane.showMessageDialog(this,inputFolder2+" is not a valid directory", "emSigner", JOptionPane.ERROR_MESSAGE);
                return "error - "+inputFolder2+" is not a valid directory";
                }

                // Matches ".pdf" in any letter case, so a folder that holds only "A.PDF" still
                // counts as non-empty.
                FilenameFilter pdfFilter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().endsWith(".pdf");
                    }
                };

                // listFiles returns null when the directory cannot be read. That is treated like
                // an empty folder.
                File[] listFiles1 = inputFolder1.listFiles(pdfFilter);
                if (listFiles1 == null || listFiles1.length == 0) {
                    // This path also sets a status itself, but the signing thread replaces it with
                    // the returned string afterwards.
                    F16SignerDetails.setFinalStatus("error - in folder selection");
                    String foldername = inputFolder1.getName();
                    loader.setVisible(false);
                    JOptionPane.showMessageDialog(this, " Sorry! Documents missing. It seems there are no documents inside ("+foldername+") folder. Please select an appropriate folder and proceed.", "emSigner", JOptionPane.ERROR_MESSAGE);
                    return "error - "+inputFolder1+" is empty";
                }

                File[] listFiles2 = inputFolder2.listFiles(pdfFilter);
                if (listFiles2 == null || listFiles2.length == 0) {
                    F16SignerDetails.setFinalStatus("error - in folder selection");
                    String foldername = inputFolder2.getName();
                    loader.setVisible(false);
                    JOptionPane.showMessageDialog(this, " Sorry! Documents missing. It seems there are no documents inside ("+foldername+") folder. Please select an appropriate folder and proceed.", "emSigner", JOptionPane.ERROR_MESSAGE);
                    return "error - "+inputFolder2+" is empty";
                }
                
                // The result of this second parse is not checked; the constructor already rejected
                // an unreadable CSV.
                ReadFiles readCSV = new ReadFiles();
        readCSV.getCSVConfiguration2(csvpath);

        List<String> primaryList = readCSV.getPrimaryFiles();
        List<String> secondaryList = readCSV.getSecondaryFiles();
        // The loop below reads secondaryList, passwordList and mailList with the same row index as
        // primaryList, so each of them must have at least as many rows.
        List<String> passwordList = readCSV.getFilePasswords();

        List<String> mailList = readCSV.getMailIDS();
                int mergefailedcount = 0;

                // Every non-empty name starts in these lists and is removed when its row is
                // signed, so what is left are the files that were not signed. remove deletes one
                // matching entry, so a name listed in two rows needs two successful rows to
                // disappear.
                List<String> unsignedPrimaryFiles = new ArrayList<String>();                
                List<String> unsignedSecondaryFiles = new ArrayList<String>();
                
                int primaryCount = 0;
                int secondaryCount = 0;
                for (int i = 0; i < primaryList.size(); i++) {
                    if (!primaryList.get(i).isEmpty()) {
                        primaryCount++;
                        unsignedPrimaryFiles.add(primaryList.get(i));
                    }
                }

                for (int i = 0; i < secondaryList.size(); i++) {
                    if (!secondaryList.get(i).isEmpty()) {
                        secondaryCount++;
                        unsignedSecondaryFiles.add(secondaryList.get(i));
                    }
                }
                
                // largerCount is the larger of the two non-empty counts. For example, 5 primary
                // entries and 3 secondary entries give largerCount 5.
                int largerCount = 0;

                if (primaryCount == secondaryCount) {
                    largerCount = primaryCount;
                }

                if (primaryCount > secondaryCount) {
                    largerCount = primaryCount;
                }
                if (primaryCount < secondaryCount) {
                    largerCount = secondaryCount;
                }
                
                // Exit stays disabled for the whole run; the signing thread re-enables it only
                // after a cancel.
                jButtonCancel.setEnabled(false);
                jButtonCancel.setForeground(Color.LIGHT_GRAY);
                
                for (int i = 0; i < primaryList.size(); i++) {

                    // Rows with an empty name on either side are skipped without counting as
                    // failures, but they still add an empty line to the log at the end of the loop
                    // body.
                    if (!primaryList.get(i).isEmpty() && !secondaryList.get(i).isEmpty()) {
                        String input1 = inputFolder1 + "/" + primaryList.get(i);
                        String input2 = inputFolder2 + "/" + secondaryList.get(i);
                        String password = passwordList.get(i);                        
                        String mail = mailList.get(i);
                        
                        // A missing file skips the row before anything is logged. Because continue
                        // jumps past the final append, no log line at all is written for it.
                        if (!(new File(input1).exists()) || !(new File(input2).exists())) {
                            System.out.println("Skipped for "+input1+" and "+input2);
                           continue;
                }
                        loader.change("Merging "+primaryList.get(i)+" and "+secondaryList.get(i));
                    byte[] mergedPdf = null;
                    try {
                        // A failed merge is counted and skipped with no log line. A null return,
                        // which mergeMyFiles gives when the first name does not end in ".pdf",
                        // still counts as a merge here.
                        mergedPdf = mergeMyFiles(input1, input2);
                        mergingSuccess++;
                        System.out.println("Successfully merged " + input1 + " and " + input2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mergefailedcount++;
                        continue;
                    }
                    
                    // Every ".pdf" is removed from the primary name before the secondary name is
                    // appended, so "p1.pdf" with "s1.pdf" gives "p1_s1.pdf". The same name is used
                    // for the merged copy and for the signed file.
                    String outputFileName = primaryList.get(i).replace(".pdf", "") + "_" + secondaryList.get(i);

                    // The merged copy is optional: it is skipped when mergedPath is empty, and a
                    // failed write is only printed and does not stop the row.
                    if (!mergedPath.isEmpty() && mergedPdf != null) {
                        try (FileOutputStream fos = new FileOutputStream(new File(mergedPath + "/" + outputFileName))) {
                            fos.write(mergedPdf);
                        } catch (Exception ex) {
                            System.out.println("Failed to save merged files - " + new File(input1).getName() + " and " + new File(input2).getName());                           
                        }
                    }
                    // Without a password, or if encryption returns null, the unencrypted merge is
                    // what gets signed.
                    byte[] finalPDFData = mergedPdf;
                    
                    try {
                        if (!password.isEmpty()) {
                            finalPDFData = encryptPDF(mergedPdf, password);
                            if (finalPDFData == null) {
                                System.out.println("Failed to encrypt PDF");
                                finalPDFData = mergedPdf;
                            }
                            else {
                                System.out.println("successfully encrypted PDF");
                                }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Opens this row's log record; the signing and mail results are appended to it
                    // below.
                    logData.append(outputFileName+"*/*"+serialNo+"*/*");
                    String finalPath = signedPath + "/" + outputFileName;
                        loader.change("Initiating signing request");
                        try {
                            // The row's password goes to signFile together with the page-level
                            // selection, signature image, reason and location from
                            // F16SignerDetails.
                            String status = signFile(finalPDFData, finalPath, password, F16SignerDetails.getPagelevelSelection(), F16SignerDetails.getSignatureImage(), F16SignerDetails.getReason(), F16SignerDetails.getLocation());
                            if (status.equalsIgnoreCase("success")) {
                                logData.append(status+"*/*");
                                // Removing the names marks this pair as signed for the failure
                                // list shown later.
                                unsignedPrimaryFiles.remove(primaryList.get(i));
                                unsignedSecondaryFiles.remove(secondaryList.get(i));
                                signingSuccess++;
                                System.out.println("Successfully signed pdf " +finalPath);
                                
                                // The signed file's path is passed to configureServer in a
                                // one-element array, with smtp and isnativeMail passed as they
                                // are.
                                if (sendMail && !mail.isEmpty()) {

                                    logData.append(mail+"*/*");
                                    
        MailF16 mailserver = new MailF16();

                                    loader.change("Initiating Mailing request");
                       mailserver.configureServer(mail,new String[] {finalPath}, smtp, isnativeMail);

            boolean mailstatus = mailserver.sendMail(true);
                                    System.out.println("Mailing status - "+mailstatus);
            if (!mailstatus) {
                logData.append("failure");
                                        System.out.println("opfile name "+outputFileName);
                                        mailFailedNames = mailFailedNames +"\n"+ outputFileName;
                                        allSucceeded = false;
            } else {
                mailingSuccess++;
                logData.append("success");
            }

                                } else if (sendMail && mail.isEmpty()) {
                                logData.append("NA*/*NA");
                                    allSucceeded = false;
                                    mailFailedNames = mailFailedNames +"\n"+ outputFileName;
                                } else if (!sendMail ) {
                                logData.append(mail+" */*NA");
                            }

                            } else {
                                // A canceled signature clears the whole log and stops the run at
                                // once. Later rows are not processed, and files already signed
                                // stay in signedPath.
                                if (status.equalsIgnoreCase("canceled")) {
                                     logData.setLength(0);
                                    return "canceled";
                                }
                                System.out.println("Failed to sign "+finalPath);
                                // Any other status marks the run as failed; the three branches
                                // below differ only in what they write in the mail column.
                                allSucceeded = false;
                                                      
                                if (sendMail && !mail.isEmpty()) {
                                    logData.append("failure*/*" + mail + "*/*NA");
                                } else if (sendMail && mail.isEmpty()) {
                                    logData.append("failure*/*NA*/*NA");
                                } else if (!sendMail ) {
                                        logData.append("failure*/*NA*/*NA");                                                 
                        }                           
                    }

                        } catch (Exception ex) {
                            System.out.println("Failed to sign "+finalPath);
                        ex.printStackTrace();
                            allSucceeded = false;                                           
                        }                                     
                                    
                        }
                // Ends the row's record; rows skipped by continue never reach this line.
                logData.append("\n");
                    }
                    
                    String finalLog = null;
                    
                    // Any shortfall between stages brings up the failure summary in the Applet
                    // window. notSignedCount counts files not signed out of largerCount.
                    if (mergefailedcount>0 || signingSuccess<mergingSuccess || mailingSuccess<signingSuccess) {
                    
                            List<String> failedFiles = new ArrayList<String>();

                        // Rows skipped for empty names or missing files count as not signed. With
                        // largerCount 5 and 3 signed files, the message reads "(2/5)".
                        int notSignedCount = largerCount - signingSuccess;

                        // The failure list comes from the side with more non-empty entries, or the
                        // primary side on a tie.
                        if (primaryCount==secondaryCount) {
                            failedFiles = unsignedPrimaryFiles;
                        }
                        if (primaryCount>secondaryCount) {
                            failedFiles = unsignedPrimaryFiles; 
                        }
                        if (primaryCount<secondaryCount) {                         
                            failedFiles = unsignedSecondaryFiles; 
                        }

                        // Puts the summary window above this dialog.
                        setAlwaysOnTop(false);
                        applet.setAlwaysOnTop(true);
                        // Without mail, mailingSuccess stays 0, so the block above is entered
                        // whenever anything was signed. This branch then reports only a merge or
                        // sign shortfall; if there is none, nothing is shown here.
                        if (!sendMail && (mergefailedcount>0 || signingSuccess<mergingSuccess)) {
                            loader.setVisible(false);
                            allSucceeded = false;
                            String msg = "Sorry! (" + notSignedCount + "/" + largerCount + ")files failed to Merge and Sign:\nThis may have occurred due to one of the following reasons: \no  Signing feature is not enabled for the document(s)\n" +
                                    "o  Password protected document(s) which is not supported\no  Due to document template mismatch\no  Due to CSV entries mismatch";
                            finalLog = new String(logData);
                            applet.setLogData(finalLog);
                            applet.fetchMsg(msg);
                            applet.setMsg();
                                applet.mailFailedFiles(" ");
                            applet.setFiles(failedFiles);
                            applet.setVisible(true);                              
                        } else if (sendMail) {

                            // For example, 4 signed and 3 mailed gives mailFailedCount 1 and the
                            // text "(1/4) signed files failed to mail".
                            int mailFailedCount = signingSuccess - mailingSuccess;
                            if (mailingSuccess < signingSuccess && (mergefailedcount>0 || signingSuccess<mergingSuccess)) {
                                loader.setVisible(false);
                                allSucceeded = false;
                                String msg = "Sorry! (" + notSignedCount + "/" + largerCount + ")files failed to Merge and Sign:\nThis may have occurred due to one of the following reasons: \no  Signing feature is not enabled for the document(s)\n" +
                                        "o  Password protected document(s) which is not supported\no  Due to document template mismatch\no  Due to CSV entries mismatch" + "\n\nSorry! (" + mailFailedCount + "/" + signingSuccess + ") signed files failed to mail";
                                finalLog = new String(logData);
                                applet.setLogData(finalLog);
                                applet.fetchMsg(msg);
                                applet.setMsg();
                                applet.mailFailedFiles("\n" +mailFailedNames);
                                applet.setFiles(failedFiles);
                                applet.setVisible(true);
                            } else if (signingSuccess >= mergingSuccess && mergefailedcount <= 0) {

                            if (mailingSuccess < signingSuccess && signingSuccess==mergingSuccess && mergefailedcount==0) {
                                loader.setVisible(false);
                                allSucceeded = false;
                                    String msg = "Sorry! (" + mailFailedCount + "/" + signingSuccess + ") signed files failed to mail";
                                finalLog = new String(logData);
                                applet.setLogData(finalLog);
                                    applet.fetchMsg(msg);
                                applet.setMsg();
                                // Every file was signed in this case, so the list is emptied and
                                // only the names of unmailed files are passed on.
                                failedFiles.clear();
                                applet.mailFailedFiles(mailFailedNames);
                                applet.setFiles(failedFiles);
                                applet.setVisible(true);
                            }
                        } else {
                                loader.setVisible(false);
                                allSucceeded = false;
                                String msg = "Sorry! (" + notSignedCount + "/" + largerCount + ")files failed to Merge and Sign:\nThis may have occurred due to one of the following reasons: \no  Signing feature is not enabled for the document(s)\n" +
                                        "o  Password protected document(s) which is not supported\no  Due to document template mismatch\no  Due to CSV entries mismatch";
                                finalLog = new String(logData);
                                applet.setLogData(finalLog);
                                applet.fetchMsg(msg);
                                applet.setMsg();
                                applet.mailFailedFiles(" ");
                                applet.setFiles(failedFiles);
                                applet.setVisible(true);
                            }
                    }
            }
                
                // Complete success requires at least one merge and no shortfall at any stage. Only
                // then is allSucceeded left true.
                if (sendMail && mergefailedcount == 0 && (mergingSuccess==signingSuccess) && (signingSuccess==mailingSuccess) && mergingSuccess !=0) {
                loader.setVisible(false);
                    finalLog = new String(logData);
                // Both counts in the message are mergingSuccess, so four clean rows read "(4/4)".
                // The reply is read as described for logOptions, and only "Download log file"
                // writes the log.
                int input = JOptionPane.showOptionDialog(this, "Congrats! ("+mergingSuccess+"/"+mergingSuccess+") documents are successfully merged, signed and sent to the respective email addresses.",
                        "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, logOptions, logOptions[0]);
                if (input == JOptionPane.OK_OPTION) {
                    System.out.println("ok pressed");
                } else if (input == JOptionPane.CLOSED_OPTION) {
                    System.out.println("closed pressed");
                } else {
                    System.out.println("download pressed");
                        writeLogs(finalLog);
            }
             } else if (!sendMail && mergefailedcount==0 && (mergingSuccess==signingSuccess) && mergingSuccess !=0) {
                loader.setVisible(false);
                finalLog = new String(logData);
                        int input = JOptionPane.showOptionDialog(this, "Congrats! (" + mergingSuccess + "/" + mergingSuccess + ") documents are successfully merged and signed.",
                        "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, logOptions, logOptions[0]);
                if (input == JOptionPane.OK_OPTION) {
                    System.out.println("ok pressed");
                } else if (input == JOptionPane.CLOSED_OPTION) {
                    System.out.println("closed pressed");
                } else {
                    System.out.println("download pressed");
                    writeLogs(finalLog);
        }
             }
                else if (mergingSuccess==0) {
                    loader.setVisible(false);
                allSucceeded = false;
                                finalLog = new String(logData);
                                int input = JOptionPane.showOptionDialog(this, "Sorry! all pdf's merging and signing failed. ",
                            "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, logOptions, logOptions[0]);
                            if (input == JOptionPane.OK_OPTION) {
                    System.out.println("ok pressed");
                            } else if (input == JOptionPane.CLOSED_OPTION) {
                    System.out.println("closed pressed");
                } else {
                    System.out.println("download pressed");
                                writeLogs(finalLog);
                }

            }
            System.out.println("final status " +allSucceeded);
// The loader is hidden again here because not every path above hides it.
loader.setVisible(false);

            // With 3 pairs signed and no mail the result is "success~3~3~0"; the signing thread
            // publishes the same string again later.
            if (allSucceeded) {
        F16SignerDetails.setFinalStatus("success~" +mergingSuccess+ "~" +signingSuccess+ "~" +mailingSuccess);
        return "success~" +mergingSuccess+ "~" +signingSuccess+ "~" +mailingSuccess;
            } else {
        F16SignerDetails.setFinalStatus("error - in final status");
        return "error - in final status";
            }
}
    
/**
 * Lets the user pick where to save the log, has CreatePDF write finalLog there and reports the
 * outcome. A cancel offers a single button to try again, which calls this method recursively, so
 * each retry adds a stack frame.
 */
public void writeLogs(String finalLog) {
            JFileChooser fileChooser = new JFileChooser(); 
            Field fileNameField = null;
            // The label is changed in UIManager for every file chooser, and updateComponentTreeUI
            // rebuilds the UI of this already-created chooser so it picks up the new text.
            UIManager.put("FileChooser.fileNameLabelText", "File Path :");
            SwingUtilities.updateComponentTreeUI(fileChooser);
            final String temp = "";
            try {
                // The file name field is private in the look-and-feel UI; reach it by reflection to make it editable
                FileChooserUI ui = fileChooser.getUI();
                Class uiClass = ui.getClass();
                try {
                    // Look-and-feel UI classes spell this private field differently, so both
                    // spellings are tried. If neither exists, the catch below leaves the chooser
                    // as it is.
                    fileNameField= uiClass.getDeclaredField("filenameTextField");
                } catch (Exception e) {

                }
                if (fileNameField == null) {
                    fileNameField= uiClass.getDeclaredField("fileNameTextField");
                }
                fileNameField.setAccessible(true);
                final JTextField fileNameText = (JTextField)fileNameField.get(ui);
                fileNameText.setEditable(true);
                // Each click on the name field replaces its text with temp.
                fileNameText.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        fileNameText.setText(temp);
                    }

                });
            } catch (Exception e1) {
                System.out.println("Error in Filechooser : " + e1);
            }
            fileChooser.setDialogTitle("Enter the path to save emSigner log file");
            // An empty FileView subclass returns null from every method, which lets the look and
            // feel supply names and icons.
            fileChooser.setFileView(new FileView() {});
            // Both files and folders can be chosen, and the selected absolute path goes to
            // generatePDF unchanged.
            fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(false);
            final int status = fileChooser.showDialog(this, "Select");
            if (status == JFileChooser.APPROVE_OPTION) {
                String selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
                System.out.println("Selected path" + selectedPath);
                final CreatePDF pdf = new CreatePDF();
                try {
                    String pdfStatus = pdf.generatePDF(selectedPath, finalLog);
                    System.out.println("PdfStatus " + pdfStatus);
                    if (pdfStatus == "Success") {
                      JOptionPane.showMessageDialog(this,"File downloaded Successfully.", "emSigner", JOptionPane.WARNING_MESSAGE);
                    } else if (pdfStatus == "failure") {
                      JOptionPane.showMessageDialog(this,"Error in File downloading.", "emSigner", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (Exception e1) {
                        e1.printStackTrace();
                }
            } else {
                System.out.println("Error caught");
                // A canceled or closed chooser leads here; the dialog's only button is index 0,
                // which equals OK_OPTION, so pressing it opens the chooser again.
                int input = JOptionPane.showOptionDialog(this, "File downloading canceled. Click on 'Download log file' to Try again",
                        "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

                if (input == JOptionPane.OK_OPTION) {
                    System.out.println("ok pressed");
                    System.out.println("download pressed");
                    writeLogs(finalLog);
                } else if (input == JOptionPane.CLOSED_OPTION) {
                    System.out.println("closed pressed");
                }
            }
        }

/**
 * Signs the in-memory PDF into outputPath. It returns the signer's status string, or "unsuccess"
 * if an exception is thrown. The output file is deleted whenever the status is not a success.
 */
public String signFile(byte[] pdfBytes, String outputPath, String password, String pagelevelSelection,
			String signatureImage, String reason, String location) throws Exception {
    String status = "";
    FileOutputStream fos = null;
    // Read before the try block, so a null keystoreEntry throws out of signFile to the caller's
    // catch instead of becoming "unsuccess".
    Provider provider = keystoreEntry.getProvider();
    try {

        ByteArrayInputStream pdfIn = new ByteArrayInputStream(pdfBytes);

        // The output file is created before signing starts, which is why every failure path below
        // removes it.
        fos = new FileOutputStream(outputPath);

        boolean multipleAllowed = true;
        String signType = "sign";
          F16SignerCore signer = new F16SignerCore();
           // Only Mac can have a keychain entry stored in software; every other OS is treated as a
           // hard token.
           if (!osName.startsWith("Mac")) {
                certType = "hard";
 }
           if (certType.equalsIgnoreCase("hard")) {
              // For hard tokens, Bouncy Castle and the entry's own provider are registered with
              // Security before signing. addProvider returns -1 when a provider with that name is
              // already installed, so repeated calls do not add a duplicate.
              Security.addProvider(new BouncyCastleProvider());
               try {
                     Security.addProvider(provider);
                } catch (Exception ex) {
                    System.out.println(ex.getLocalizedMessage());
                     }

            }
            // The private key and chain come from keystoreEntry; multipleAllowed, the fixed true
            // flag and signType are passed to F16SignerCore as they are.
            status = signer.sign(pdfIn, fos, keystoreEntry.getPrivateKey(), keystoreEntry.getCertificateChain(), password,
                multipleAllowed, true, pagelevelSelection, reason, location, signatureImage, signType);

            // Closed before the status check so the file is complete and released before it may be
            // deleted.
            fos.close();
            if (certType.equalsIgnoreCase("hard")) {
                 try {
                        // Only the entry's provider is removed, by name; Bouncy Castle stays
                        // registered.
                        Security.removeProvider(provider.getName());
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
            }
            }

   } catch (Exception e) {
            // Any exception closes the stream, deletes the partial output and removes the
            // provider, then the method reports "unsuccess".
            System.out.println("inside exception");
            System.out.println("status1--" + status);
            if (fos != null) {
                fos.close();
            }
            File file = new File(outputPath);
            if (file.exists()) {
                System.out.println("deleting file");
                file.delete();
     }
    if (certType.equalsIgnoreCase("hard")) {
        try {
                        Security.removeProvider(provider.getName());
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
            }
            }
            return "unsuccess";
    }
    System.out.println("status2--" + status);
    if (status != "success") {
        File file = new File(outputPath);
        if (file.exists()) {
            System.out.println("deleting file");
            file.delete();
}
    }
    return status;
        }
    
/**
 * Returns the merged PDF bytes, or null when the first input is not named as a PDF. An input that
 * cannot be read throws.
 */
public byte[] mergeMyFiles(String filePath1, String filePath2) throws
            Exception {
                // Receives everything PdfCopy writes; its bytes are complete only after
                // document.close().
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // Merges exactly two inputs, the primary file first and then the secondary.
                    // Only the first path is checked for a ".pdf" suffix, and that check is
                    // case-sensitive. A failed check here returns null instead of throwing.
                    String filesToBeMerged[] = new String[2];
                    filesToBeMerged[0] = filePath1;
                    filesToBeMerged[1] = filePath2;

                    if ((filePath1 != null) && (!filePath1.endsWith(".pdf"))) {
                        javax.swing.JOptionPane.showMessageDialog(this, filePath1 + " is not a PDF file");
                        return null;
                    }

                    if (filePath1 == null) {
                        return null;
        }

                    // Counts the pages already copied, which are used to shift the second file's
                    // bookmarks. If the first file has 3 pages, a bookmark to page 1 in the second
                    // file ends up pointing at page 4.
                    int pageOffset           = 0;

                    ArrayList masterBookMarkList         = new ArrayList();
                    int fileIndex;
                    Document document        = null;
                    PdfCopy writer           = null;
                    PdfReader reader         = null;

                    // Loop through all the Files passed
                    for (fileIndex = 0; fileIndex < filesToBeMerged.length; fileIndex++) {
                        // If either file cannot be read, the exception is passed on, so the caller
                        // counts the pair as failed to merge.
                        try {
                            reader = new PdfReader(filesToBeMerged[fileIndex]);
                        } catch (Exception e) {
                            throw e;
            }

                        // Turns named destinations into explicit ones so that links still resolve
                        // after the pages are copied.
                        reader.consolidateNamedDestinations();

                        int totalPages           = reader.getNumberOfPages();
                        List bookmarks           = SimpleBookmark.getBookmark(reader);

                        if (bookmarks != null) {
                            if (pageOffset != 0) {
                               SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
                }
                            masterBookMarkList.addAll(bookmarks);
                        }

                        pageOffset += totalPages;

                        // The Document and PdfCopy are created from the first file's first page
                        // size and opened once; the second file is appended through the same
                        // writer.
                        if (fileIndex == 0) {
                            document     = new Document(reader.getPageSizeWithRotation(1));
                            writer       = new PdfCopy(document, baos);

                            document.open();
            }

                        int currentPage;

                        // PdfReader numbers pages from 1, so the loop runs from 1 to totalPages
                        // inclusive.
                        for (currentPage = 1; currentPage <= totalPages; currentPage++) {
                            PdfImportedPage page = writer.getImportedPage(reader, currentPage);

                            writer.addPage(page);
            }

                        PRAcroForm form = reader.getAcroForm();

                        // The form fields of each input that has an AcroForm are copied as well.
                        if (form != null) {
                        writer.copyAcroForm(reader);
                    }
                }

                    // Outlines are set once, after both files, from the combined and shifted list.
                    if (!masterBookMarkList.isEmpty()) {
                        writer.setOutlines(masterBookMarkList);
            }

                    // Closing finishes the PDF in baos; the readers are left open.
                    document.close();

                    // Repaints this dialog; the merge itself does not depend on it.
                    this.repaint();

                    return baos.toByteArray();
            }

/**
 * Encrypts the merged bytes with password as both the user and the owner password, allowing
 * printing only; the true flag selects iText's 128-bit strength. A read or encrypt failure is
 * printed, and whatever was written to baos is returned, which may be an empty array.
 */
public byte[] encryptPDF(byte[] pdfBytes, String password) {
        PdfReader pdfReader = null;
        try {
            pdfReader = new PdfReader(pdfBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop copies the password's characters into sb, which gives back the same text.
        char[] cArray = password.toCharArray();
        final StringBuilder sb = new StringBuilder();
        for (char c : cArray) {
            sb.append(c);
}

            try {
            PdfEncryptor.encrypt(pdfReader,  baos, true, sb.toString(), sb.toString(), PdfWriter.ALLOW_PRINTING);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    }
    
    /**
     * Hides and disposes this dialog; the signing thread calls it for every result except
     * "canceled".
     */
    public void closeApplet() {
    setVisible(false);
    dispose();
}
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonSmtpSettings;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonSign;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabelImage;
    private javax.swing.JScrollPane jScrollPane3;
    /**
     * Shared by all three platforms; the handlers read row i as element i of the active store's
     * alias list.
     */
    private javax.swing.JTable jTableWindows;
    private javax.swing.JButton viewCertificate;
    // End of variables declaration//GEN-END:variables
}
