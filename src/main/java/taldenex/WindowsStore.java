package taldenex;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

import pro.signer.SignerDetails;

/**
 * The Windows certificate store of the current user, read through the "Windows-MY" keystore.
 */
public class WindowsStore {

    private KeyStore keyStore = null;
    private List<String> aliasesList = null;

    /**
     * Loads the store.
     *
     * @param password not needed by the Windows store; passed to load
     * @param providerName not used
     * @return "success", or null when the store cannot be loaded
     */
    public String init(char[] password, String providerName) {
        try {
            KeyStore ks = KeyStore.getInstance("Windows-MY");
            // Windows-MY loads with a null stream. keyStore is assigned only after load succeeds,
            // so a failed init leaves the previous value.
            ks.load(null, password);
            keyStore = ks;
            System.out.println("Windows store loaded with " + ks.size() + " entries");
            return "success";
        } catch (Exception e) {
            System.out.println("Windows store init failed: " + e);
            return null;
        }
    }

    /**
     * Signing certificates of the store, filtered for the user's SN and ICN.
     *
     * @return the table entries, or null when the store cannot be read
     */
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName) {
        try {
            // SN and ICN are joined into the "SN~ICN" form that Util filters on. A null keyStore
            // makes this throw, and the catch returns null.
            TableEntriesBean tableEntries = Util.getTableEntries(SignerDetails.getUserSN() + "~" + SignerDetails.getUserICN(),
                    keyStore, null, enableExpiryCheck, regexFilterIssuerName, "DSC", "0");
            // Replaced only on success. Index i matches row i of the returned table.
            aliasesList = tableEntries.getAliases();
            return tableEntries;
        } catch (Exception e) {
            System.out.println("Could not read the Windows store: " + e);
            return null;
        }
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * The entry for the alias with its chain and private key; the private key stays null when it
     * cannot be read.
     */
    public KeystoreEntry getKeyStoreEntry(String alias, char[] password) {
        // The entry is returned even when the key cannot be read, so callers must check its
        // private key for null.
        KeystoreEntry keystoreEntry = new KeystoreEntry(keyStore, alias);
        try {
            // A key that is not a PrivateKey throws ClassCastException, which the catch also
            // handles.
            keystoreEntry.setPrivateKey((PrivateKey) keyStore.getKey(alias, password));
        } catch (Exception e) {
            System.out.println("Could not get the private key of " + alias + ": " + e);
        }
        return keystoreEntry;
    }

    /**
     * @return the certificate of the alias, null when there is none
     */
    public Certificate getCertificate(String alias) {
        try {
            // A null keyStore throws here, and the catch returns null.
            return keyStore.getCertificate(alias);
        } catch (Exception e) {
            System.out.println("Could not get the certificate of " + alias + ": " + e);
            return null;
        }
    }
}
