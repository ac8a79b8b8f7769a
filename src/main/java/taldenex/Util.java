package taldenex;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.table.DefaultTableModel;

/**
 * Builds the certificate tables shown by the signing dialogs.
 */
public class Util {

    /**
     * One row per alias that holds a private key and an X.509 certificate, in alias order, so
     * row i of the table model is getAliases().get(i).
     *
     * @param certDetails "SN~ICN": when both parts are non-empty only the certificate with that
     * serial (hex) and issuer CN is kept
     * @param pin not used
     * @param enableExpiryCheck skips certificates that are expired or not yet valid
     * @param regexFilterIssuerName when non-empty, the issuer CN must match it
     * @param certType always "DSC": only certificates usable for signing are kept
     * @param certClass always "0": no class filter
     */
    public static TableEntriesBean getTableEntries(String certDetails, KeyStore ks, String pin, boolean enableExpiryCheck,
            String regexFilterIssuerName, String certType, String certClass) throws KeyStoreException {
        TableEntriesBean tableEntries = newTableEntries();
        // Rows are added in enumeration order, and the aliases list grows in step with them, so
        // row i of the table matches getAliases().get(i).
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            Certificate certificate = ks.getCertificate(alias);
            // Entries without a private key, such as trusted certificates, cannot sign and never
            // get a row.
            if (!ks.isKeyEntry(alias) || !(certificate instanceof X509Certificate)) {
                System.out.println("Skipping " + alias + ": no private key or X.509 certificate");
                continue;
            }
            // pin, certType and certClass are not passed on; only the filters in addEntry apply.
            addEntry(tableEntries, alias, (X509Certificate) certificate, certDetails, enableExpiryCheck, regexFilterIssuerName);
        }
        return tableEntries;
    }

    /**
     * A one-column table headed by title with one row holding message.
     */
    public static DefaultTableModel getMessageDefaultTableModel(String title, String message) {
        DefaultTableModel model = newTableModel(new Object[]{title});
        model.addRow(new Object[]{message});
        return model;
    }

    /**
     * An empty bean with the certificate columns, ready for addEntry.
     */
    static TableEntriesBean newTableEntries() {
        TableEntriesBean tableEntries = new TableEntriesBean();
        tableEntries.setAliases(new ArrayList<String>());
        tableEntries.setCertList(new ArrayList<X509Certificate>());
        tableEntries.setTableModel(newTableModel(new Object[]{"Issued To", "Issued By", "Expiry Date", "Serial"}));
        return tableEntries;
    }

    /**
     * Adds a row for the certificate under the given alias when it passes the filters.
     *
     * @return true when the row was added
     */
    static boolean addEntry(TableEntriesBean tableEntries, String alias, X509Certificate certificate, String certDetails,
            boolean enableExpiryCheck, String regexFilterIssuerName) {
        String subjectCN = new X500Parser(certificate.getSubjectX500Principal()).getCN();
        String issuerCN = new X500Parser(certificate.getIssuerX500Principal()).getCN();
        // Base-16 serial in lower case without leading zeros; for example, 4095 gives "fff".
        String serial = certificate.getSerialNumber().toString(16);

        if (enableExpiryCheck) {
            try {
                // Checked against the current time; an expired or not-yet-valid certificate throws
                // and is skipped.
                certificate.checkValidity();
            } catch (Exception e) {
                System.out.println("Skipping " + alias + ": " + e.getMessage());
                return false;
            }
        }
        // String.matches needs the whole CN to match, not a substring. A certificate with no
        // issuer CN is tested as "".
        if (regexFilterIssuerName != null && !regexFilterIssuerName.isEmpty() && !issuerCN.matches(regexFilterIssuerName)) {
            System.out.println("Skipping " + alias + ": issuer " + issuerCN + " does not match " + regexFilterIssuerName);
            return false;
        }
        if (certDetails != null) {
            // The filter applies only with exactly one "~" and both parts non-empty. "ABC~", "~"
            // and "a~b~c" all leave it off.
            String[] details = certDetails.split("~", -1);
            if (details.length == 2 && !details[0].isEmpty() && !details[1].isEmpty()
                    && !(details[0].equalsIgnoreCase(serial) && details[1].equals(issuerCN))) {
                System.out.println("Skipping " + alias + ": not the certificate " + certDetails);
                return false;
            }
        }
        // keyUsage bits 0 and 1: digitalSignature and nonRepudiation
        boolean[] keyUsage = certificate.getKeyUsage();
        // A certificate with no keyUsage extension (null) is kept. Otherwise it needs
        // digitalSignature or nonRepudiation.
        if (keyUsage != null && !keyUsage[0] && !keyUsage[1]) {
            System.out.println("Skipping " + alias + ": not a signing certificate");
            return false;
        }

        String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(certificate.getNotAfter());
        ((DefaultTableModel) tableEntries.getTableModel()).addRow(new Object[]{subjectCN, issuerCN, expiryDate, serial});
        tableEntries.getAliases().add(alias);
        tableEntries.getCertList().add(certificate);
        return true;
    }

    private static DefaultTableModel newTableModel(Object[] columns) {
        // Every cell is read-only.
        return new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }
}
