/*
 * Opens a PKCS#11 hardware token keystore through the JDK's SunPKCS11 provider and serves its keys
 * and certificates by alias. init tries a fixed series of native libraries and slots in order,
 * configures a provider from inline config text for each, and loads the keystore with the caller's
 * PIN. It stops at the first load that succeeds or at the first failure whose message is 'load
 * failed'. The provider, PIN and keystore left in fields are then used by getTableEntries, which
 * reloads the store and records its aliases, and by getPrivateKey, getKeyStoreEntry and
 * getCertificate, which read loadedKeyStore, so init has to succeed before those calls return
 * anything.
 */
package taldenex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class LinuxStore {

    /**
     * Keystore type name passed to KeyStore.getInstance together with the configured provider on
     * every load.
     */
    private static String keyStoreType = "PKCS11";
    /**
     * Aliases recorded by the last successful getTableEntries call; null until then.
     */
    private List<String> aliasesList = null;
    /**
     * Store read by the lookup methods; a successful init attempt sets it and getTableEntries
     * replaces it, and it is null before either.
     */
    private KeyStore loadedKeyStore = null;
    /**
     * Set only by getTableEntries; init loads into a local variable of the same name instead.
     */
    KeyStore keystore = null;
    /**
     * PIN kept from the last init call and passed again to keystore.load in getTableEntries.
     */
    char[] pin = null;
    /**
     * Set to true before each attempt in init and reset to false when that attempt fails, which is
     * what lets the next block run. After a success it stays true, so a later init call runs no
     * attempt and returns the previous status.
     */
    boolean tokenpresent = false;
    Provider initProvider = null;
    String pkcs11ConfigSettings;
    String pkcs11ConfigSettingsWs;
    byte[] pkcs11ConfigBytes;
    ByteArrayInputStream confStream;
    byte[] pkcs11ConfigBytesWs;
    ByteArrayInputStream confStreamWs;
    /**
     * Provider from the latest init attempt, also used by getTableEntries; it is left null when
     * configure itself threw.
     */
    Provider pkcs11Provider = null;
    /**
     * Result of the last init attempt, 'success' or 'fail'; it stays empty on an object whose init
     * never ran an attempt.
     */
    String status = "";

    public Provider getInitProvider() {
        return initProvider;
    }

    /**
     * Loads the token keystore through the current PKCS11 provider and
     * collects its entries.
     *
     * @return table entries of the token keystore, or null on failure
     */
    public TableEntriesBean getTableEntries(String certDetails, boolean enableExpiryCheck, String regexFilterIssuerName, String certType, String certClass) {

        try {
            System.out.println("++++++++++++++ Added provider - " + pkcs11Provider + " ++++++++++++++");
            // Builds a fresh keystore from the provider left by init; with no provider set,
            // getInstance throws and the catch at the end returns null.
            keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
            try {
                // Loading with the stored PIN reads the token again; a CertificateException here
                // gives null without printing anything.
                keystore.load(null, pin);
            } catch (CertificateException ex) {
                return null;
            }

            // The aliases and loadedKeyStore are replaced only after the entries are built, so a
            // failure leaves the earlier store in place.
            TableEntriesBean tableEntries = Util.getTableEntries(certDetails, keystore, null, enableExpiryCheck, regexFilterIssuerName, certType, certClass);
            aliasesList = tableEntries.getAliases();
            loadedKeyStore = keystore;
            return tableEntries;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any other exception has been printed.
        return null;
    }

    /**
     * Finds the {@link PrivateKey} represented by given alias.
     *
     * Returns null if no such entry is found in {@link KeyStore} for the given
     * alias, or if the key cannot be retrieved as a {@link PrivateKey}.
     *
     * @param alias Alias representing the {@link PrivateKey}.
     * @return {@link PrivateKey}
     */
    public PrivateKey getPrivateKey(String alias) {
        // Before any store is loaded, loadedKeyStore is null; the NullPointerException lands in
        // the catch below, and the result is null.
        try {
            Key key = loadedKeyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            return (PrivateKey) key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 'success' on the first load that works, or the text 'load failed' as soon as an
     * attempt fails with exactly that message, or 'fail' once every attempt has failed. If
     * tokenpresent is already true on entry, every block is skipped and the earlier status is
     * returned, which is empty on a fresh object.
     */
    public String init(char[] password) {

        System.out.println("inside init");
        // The PIN is kept for getTableEntries even when every attempt below fails.
        pin = password;
        KeyStore keystore = null;

        // Message of the latest failure; it stays null when no attempt ran, and then the 'load
        // failed' checks below do nothing.
        String errormsg = null;

        System.out.println("Loading inside Linux Store....");
        if (tokenpresent == false) {

            tokenpresent = true;

            //-----------------------------------------------------
            // Loading windows store inside Linux for watchdata 
            //-----------------------------------------------------
            System.out.println("Loading windows store inside Linux for watchdata...");
            pkcs11ConfigSettings = "name = SmartCard" + "\n" + "library =/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
            // Cleared first, so if configure throws, the field holds null rather than the provider
            // from the previous attempt.
            pkcs11Provider = null;
            try {
                // The provider is configured from the config text held in memory. A library that
                // is missing makes configure throw, which is caught like any load failure and the
                // next library is tried.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                // Any exception from configure, getInstance or load goes to the catch below and
                // moves the search on.
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                // Only a fully loaded store is handed to the lookup methods.
                loadedKeyStore = keystore;
                status = "success";
                return status;

            } catch (Exception e) {
                status = "fail";
                tokenpresent = false;
                System.out.println("Failed for Watchdata check in Linux - " + e);
                // Kept so the check after this block can tell a 'load failed' error apart from
                // other failures.
                errormsg = (e.getMessage());
                System.out.println("error msg==>>" + errormsg);
            }
        }
        System.out.println("check==>>" + errormsg);
        // A 'load failed' message ends the search at once: the remaining libraries are not tried,
        // and the message itself is returned to the caller.
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }
        if (tokenpresent == false) {

            tokenpresent = true;

            //-----------------------------------------------------
            // Loading windows store inside Linux for trustkey
            //-----------------------------------------------------
            System.out.println("Loading windows store inside Linux for trustkey...");
            // Second candidate library, tried only when the first attempt failed with some other
            // message; the steps match the first block.
            pkcs11ConfigSettings = "name = SmartCard" + "\n" + "library =/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
            pkcs11Provider = null;
            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";
                return status;

            } catch (Exception e) {
                status = "fail";
                tokenpresent = false;
                System.out.println("Failed for Watchdata check in Linux - " + e);
                errormsg = (e.getMessage());
                System.out.println("error msg==>>" + errormsg);
            }
        }
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }


        //-------------------------------------------------------------------
        // Loading windows store inside Ubuntu for epass2003
        //-------------------------------------------------------------------
        if (tokenpresent == false) {

            tokenpresent = true;

            System.out.println("Loading windows store inside Ubuntu for epass2003...");
            String pkcs11LibName = "libcastle.so.1.0.0";
            String name = "ePass2003";
            String pkcs11Library = "/usr/lib/redist/" + pkcs11LibName;
            // Extra attribute block appended to the config, setting CKA_TOKEN and CKA_LOCAL to
            // true for every combination the three wildcards match.
            String ext = "attributes(*,*,*)=\n{\nCKA_TOKEN=true\nCKA_LOCAL=true\n}";
            // Config built from the name with spaces turned into underscores, the library path,
            // slot 1, compatibility attributes and then the block above.
            pkcs11ConfigSettings =
                    "name = " + name.replace(' ', '_') + "\n"
                    + "library = " + pkcs11Library + "\n"
                    + " slot = 1 \n"
                    + " attributes = compatibility \n"
                    + ext;
            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
            pkcs11Provider = null;
            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";
                return status;

            } catch (Exception e) {
                status = "fail";
                tokenpresent = false;
                System.out.println("Failed for epass2003 check in Ubuntu 12 - " + e);
                errormsg = (e.getMessage());
                System.out.println("error msg==>>" + errormsg);
            }
        }
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }

        // Last group: one library tried on slots 0 to 3. Each later slot is tried only after the
        // previous one failed with a message other than 'load failed'.
        if (tokenpresent == false) {

            tokenpresent = true;
            boolean aladdinPresent = true; //Preserves presence of Aladdin Token.

            // Selects slot 0; the nested retries below differ only in this slot number.
            pkcs11ConfigSettings = "name = eToken" + "\n"
                    + "library = /usr/lib/libeTPkcs11.so" + "\n"
                    + "attributes = compatibility" + "\n"
                    + "attributes(*, *, *) = {" + "\n"
                    + "CKA_TOKEN = true" + "\n"
                    + "}" + "\n"
                    + "slot = 0";
            System.out.println("Loading windows store inside Linux for Aladdin slot 0 ...");

            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
            pkcs11Provider = null;
            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);

                loadedKeyStore = keystore;
                status = "success";
                return status;

            } catch (Exception e) {
                System.out.println("Exception inside windowsstore..." + e);
                // Clearing this flag is what lets the slot 1 retry below run; each later slot
                // block tests and sets it the same way.
                aladdinPresent = false;
                tokenpresent = false;
                status = "fail";
                errormsg = (e.getMessage());
                System.out.println("error msg==>>" + errormsg);
                // This check sits inside the catch because the slot 1 to 3 retries are nested
                // here, and the same check follows each retry.
                if ("load failed".equals(errormsg)) {
                    System.out.println("returning status");
                    return errormsg;
                }
                if (aladdinPresent == false) {
                    aladdinPresent = true;

                    pkcs11ConfigSettings = "name = eToken" + "\n"
                            + "library = /usr/lib/libeTPkcs11.so" + "\n"
                            + "attributes = compatibility" + "\n"
                            + "attributes(*, *, *) = {" + "\n"
                            + "CKA_TOKEN = true" + "\n"
                            + "}" + "\n"
                            + "slot = 1";
                    System.out.println("Loading windows store inside Linux for Aladdin slot 1 ...");

                    pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                    confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
                    pkcs11Provider = null;
                    try {
                        pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                        keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                        keystore.load(null, pin);

                        loadedKeyStore = keystore;
                        status = "success";
                        return status;

                    } catch (Exception e1) {
                        System.out.println("Exception inside windowsstore..." + e1);
                        aladdinPresent = false;
                        tokenpresent = false;
                        status = "fail";
                        errormsg = (e1.getMessage());
                        System.out.println("error msg==>>" + errormsg);
                    }


                }
                if ("load failed".equals(errormsg)) {
                    System.out.println("returning status");
                    return errormsg;
                }
                if (aladdinPresent == false) {
                    aladdinPresent = true;
                    pkcs11ConfigSettings = "name = eToken" + "\n"
                            + "library = /usr/lib/libeTPkcs11.so" + "\n"
                            + "attributes = compatibility" + "\n"
                            + "attributes(*, *, *) = {" + "\n"
                            + "CKA_TOKEN = true" + "\n"
                            + "}" + "\n"
                            + "slot = 2";
                    System.out.println("Loading windows store inside Linux for Aladdin slot 2 ...");

                    pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                    confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
                    pkcs11Provider = null;
                    try {
                        pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                        keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                        keystore.load(null, pin);

                        loadedKeyStore = keystore;
                        status = "success";
                        return status;

                    } catch (Exception e1) {
                        System.out.println("Exception inside windowsstore..." + e1);
                        aladdinPresent = false;
                        tokenpresent = false;
                        status = "fail";
                        errormsg = (e1.getMessage());
                        System.out.println("error msg==>>" + errormsg);
                    }


                }
                if ("load failed".equals(errormsg)) {
                    System.out.println("returning status");
                    return errormsg;
                }
                if (aladdinPresent == false) {
                    aladdinPresent = true;
                    pkcs11ConfigSettings = "name = eToken" + "\n"
                            + "library = /usr/lib/libeTPkcs11.so" + "\n"
                            + "attributes = compatibility" + "\n"
                            + "attributes(*, *, *) = {" + "\n"
                            + "CKA_TOKEN = true" + "\n"
                            + "}" + "\n"
                            + "slot = 3";
                    System.out.println("Loading windows store inside Linux for Aladdin slot 3 ...");

                    pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                    confStream = new ByteArrayInputStream(pkcs11ConfigBytes);
                    pkcs11Provider = null;
                    try {
                        pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);

                        keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                        keystore.load(null, pin);

                        loadedKeyStore = keystore;
                        status = "success";
                        return status;

                    } catch (Exception e1) {
                        System.out.println("Exception inside windowsstore..." + e1);
                        aladdinPresent = false;
                        tokenpresent = false;
                        status = "fail";
                        errormsg = (e1.getMessage());
                        System.out.println("error msg==>>" + errormsg);
                    }


                }
                if ("load failed".equals(errormsg)) {
                    System.out.println("returning status");
                    return errormsg;
                }

            }

        }

        // Reached when every attempt failed (status 'fail') or when none ran because tokenpresent
        // was already true (status unchanged).
        return status;
    }

    /**
     * Aliases from the last getTableEntries call; null if that call never succeeded.
     */
    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Wraps the loaded store and alias in a KeystoreEntry and attaches the key from getPrivateKey,
     * which is null when the alias has no private key or no store is loaded.
     */
    public KeystoreEntry getKeyStoreEntry(String password, String alias, JDialog parentFrame) {

        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);

        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));

            return keystoreEntry;
        } else {
            return null;
        }


    }

    /**
     * Gives the same result as the overload above, for callers that have only an alias.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {

        KeystoreEntry keystoreEntry = new KeystoreEntry(loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(getPrivateKey(alias));

            return keystoreEntry;
        } else {
            return null;
        }
    }

    /**
     * Returns the certificate stored under alias, or null when there is none or the lookup throws
     * KeyStoreException, which is logged at SEVERE. With no store loaded, loadedKeyStore is null
     * and the NullPointerException is not caught here.
     */
    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }
}
