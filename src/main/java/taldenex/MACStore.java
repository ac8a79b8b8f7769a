package taldenex;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * macOS certificates: soft ones from the keychain ("KeychainStore") and hard ones from the
 * eToken, listed without a PIN and opened through SunPKCS11 once the PIN is given.
 */
public class MACStore {

    /**
     * This is a fixed library path; the token part of the listing is skipped when the file is
     * absent.
     */
    private static final String LIBRARY = "/usr/local/lib/libeTPkcs11.dylib";

    private KeyStore keychainStore = null;
    private KeyStore tokenStore = null;
    private ArrayList<X509Certificate> tokenCertificates = new ArrayList<X509Certificate>();
    private List<String> aliasesList = null;
    /**
     * "failure" marks that no token entry has been chosen yet.
     */
    private String selectedAlias = "failure";

    /**
     * One table of the keychain certificates followed by the token certificates, both filtered
     * the same way. The serial map says "soft" or "hard" per alias; a hard alias is the serial of
     * its certificate in hex.
     *
     * @return the table entries, or null when neither the keychain nor the token could be read
     */
    public TableEntriesBean getMacKeyChainEntries(String certDetails, boolean enableExpiryCheck, String regexFilterIssuerName,
            String certType, String certClass) {
        TableEntriesBean tableEntries = null;
        try {
            KeyStore ks = KeyStore.getInstance("KeychainStore");
            // KeychainStore loads with no stream and no password.
            ks.load(null, null);
            tableEntries = Util.getTableEntries(certDetails, ks, null, enableExpiryCheck, regexFilterIssuerName, certType, certClass);
            // The store is kept only after the table was read. If reading fails, keychainStore
            // stays null and the keychain lookups below return null.
            keychainStore = ks;
            for (String alias : tableEntries.getAliases()) {
                tableEntries.getSerialMap().put(alias, "soft");
            }
        } catch (Exception e) {
            System.out.println("Could not read the keychain: " + e);
        }

        if (!new File(LIBRARY).exists()) {
            System.out.println("No token library at " + LIBRARY);
        } else {
            tokenCertificates = new ReadPKCS11WithoutPIN().loadToken(LIBRARY);
            // When the keychain could not be read, the token certificates still get a fresh table.
            if (tableEntries == null) {
                tableEntries = Util.newTableEntries();
            }
            for (X509Certificate certificate : tokenCertificates) {
                // The serial is in lowercase hex without leading zeros; for example, 255 gives
                // "ff". All lookups compare it ignoring case.
                String serial = certificate.getSerialNumber().toString(16);
                // A certificate is marked hard only when addEntry accepted it under the same
                // filters as the keychain entries.
                if (Util.addEntry(tableEntries, serial, certificate, certDetails, enableExpiryCheck, regexFilterIssuerName)) {
                    tableEntries.getSerialMap().put(serial, "hard");
                }
            }
        }

        // When both sources fail, aliasesList keeps whatever value it had before.
        if (tableEntries != null) {
            aliasesList = tableEntries.getAliases();
        }
        return tableEntries;
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Opens the token with the PIN.
     *
     * @return "success", "load failed" when the PIN is wrong, or "fail"
     */
    public String init(char[] pin) {
        try {
            String config = "name = eToken\nlibrary = " + LIBRARY;
            // The leading "--" makes configure take the configuration text inline instead of a
            // file path.
            Provider provider = Security.getProvider("SunPKCS11").configure("--" + config);
            KeyStore ks = KeyStore.getInstance("PKCS11", provider);
            // The PIN is used as the store password; a wrong PIN throws here.
            ks.load(null, pin);
            // tokenStore is set only on success. Before that, getLoadedKeystore fails inside its
            // try and returns null.
            tokenStore = ks;
            return "success";
        } catch (Exception e) {
            System.out.println("Could not open the token: " + e);
            // Only the exact message "load failed" is passed back; every other failure becomes
            // "fail".
            if ("load failed".equals(e.getMessage())) {
                return e.getMessage();
            }
            return "fail";
        }
    }

    /**
     * The token entry whose certificate has the given serial (hex), with its private key; its
     * alias is kept for getSelectedAlias.
     *
     * @return the entry, or null when none matched
     */
    public KeystoreEntry getLoadedKeystore(String serial) {
        // The alias is reset so that a failed lookup does not leave the previous alias behind.
        selectedAlias = "failure";
        try {
            Enumeration<String> aliases = tokenStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate certificate = tokenStore.getCertificate(alias);
                // Only key entries with X.509 certificates are considered, and the first match
                // wins.
                if (tokenStore.isKeyEntry(alias) && certificate instanceof X509Certificate
                        && ((X509Certificate) certificate).getSerialNumber().toString(16).equalsIgnoreCase(serial)) {
                    KeystoreEntry keystoreEntry = new KeystoreEntry(tokenStore, alias);
                    // No key password is given; the token was opened with the PIN in init.
                    keystoreEntry.setPrivateKey((PrivateKey) tokenStore.getKey(alias, null));
                    selectedAlias = alias;
                    return keystoreEntry;
                }
            }
            System.out.println("No token entry with serial " + serial);
        } catch (Exception e) {
            System.out.println("Could not read the token: " + e);
        }
        return null;
    }

    /**
     * @return the alias chosen by getLoadedKeystore, "failure" when none matched
     */
    public String getSelectedAlias() {
        return selectedAlias;
    }

    /**
     * @return the listed token certificate with that serial (hex), null when none
     */
    public Certificate getHardMacCertificate(String alias) {
        // This searches the list from the no-PIN listing, so it works before init.
        for (X509Certificate certificate : tokenCertificates) {
            if (certificate.getSerialNumber().toString(16).equalsIgnoreCase(alias)) {
                return certificate;
            }
        }
        return null;
    }

    /**
     * @return the keychain certificate of the alias, null when there is none
     */
    public Certificate getMacCertificate(String alias) {
        try {
            // Before a keychain table was read, keychainStore is null; the exception is caught and
            // null is returned.
            return keychainStore.getCertificate(alias);
        } catch (Exception e) {
            System.out.println("Could not get the certificate of " + alias + ": " + e);
            return null;
        }
    }

    /**
     * The keychain entry for the alias with its chain and private key; the private key stays null
     * when it cannot be read.
     */
    public KeystoreEntry getMacKeyStoreEntry(String alias) {
        // The entry is returned even when its private key cannot be read.
        KeystoreEntry keystoreEntry = new KeystoreEntry(keychainStore, alias, "KeychainStore");
        try {
            keystoreEntry.setPrivateKey((PrivateKey) keychainStore.getKey(alias, null));
        } catch (Exception e) {
            System.out.println("Could not get the private key of " + alias + ": " + e);
        }
        return keystoreEntry;
    }
}
