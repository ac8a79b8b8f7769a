/*
 * Stand-in for the operating-system certificate stores that the JDK reaches through the
 * "Windows-MY" keystore (SunMSCAPI, Windows) and the "KeychainStore" keystore (Apple provider,
 * macOS): both types read the PKCS#12 file named by the system property "standin.store.file",
 * opened with the password of "standin.store.password" (default "changeit"). Register it with
 * Security.addProvider(new StoreProvider()).
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class StoreProvider extends Provider {

    public StoreProvider() {
        super("StandInStores", "1.0", "Windows-MY and KeychainStore keystores backed by a PKCS#12 file");
        put("KeyStore.Windows-MY", FileStore.class.getName());
        put("KeyStore.KeychainStore", FileStore.class.getName());
    }

    /**
     * Loads the PKCS#12 file on engineLoad and answers the read calls from it; writes are not
     * supported.
     */
    public static class FileStore extends KeyStoreSpi {

        private KeyStore store;
        private char[] storePassword;

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            String file = System.getProperty("standin.store.file");
            // Without this property the load throws, whereas the real Windows-MY and KeychainStore
            // types read the user's system store and need no file.
            if (file == null) {
                throw new IOException("standin.store.file is not set");
            }
            storePassword = System.getProperty("standin.store.password", "changeit").toCharArray();
            try {
                store = KeyStore.getInstance("PKCS12");
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
            InputStream in = new FileInputStream(file);
            try {
                store.load(in, storePassword);
            } finally {
                in.close();
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return store.aliases();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            try {
                return store.containsAlias(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int engineSize() {
            try {
                return store.size();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            try {
                return store.isKeyEntry(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            try {
                return store.isCertificateEntry(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The given password is ignored; keys are read with the store password, as the system
         * stores need none.
         */
        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return store.getKey(alias, storePassword);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            try {
                return store.getCertificate(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            try {
                return store.getCertificateChain(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            try {
                return store.getCreationDate(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            try {
                return store.getCertificateAlias(cert);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Every write method here throws, whereas the real Windows-MY (SunMSCAPI) and Apple
         * KeychainStore keystores accept new entries and deletions.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only stand-in store");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only stand-in store");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("read-only stand-in store");
        }
    }
}
