/*
 * Bundles one keystore alias with what signing needs: its certificate, a certificate chain, the
 * keystore's provider and a private key. The constructors build the chain by repeatedly asking
 * OcspHelper for the issuer of the latest certificate, stop at an issuer that looks self-issued,
 * and log each member's common name. No constructor sets the private key, so isReady stays false
 * until setPrivateKey supplies one. On KeyStoreException the error is logged and the chain and
 * provider stay null.
 */
package taldenex;

import comemu.bcprov.asn1.x509.X509Name;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreEntry {

    private String alias = null;
    private PrivateKey privateKey = null;
    private X509Certificate certificate = null;
    private Certificate[] certificateChain = null;
    private Provider provider = null;

    public KeystoreEntry(KeyStore loadedKeystore, String alias) {

        this.alias = alias;
        try {
            // certificate keeps the alias's own certificate, while currentCert is moved up the
            // chain by the loop.
            this.certificate = (X509Certificate) loadedKeystore.getCertificate(alias);
            X509Certificate currentCert = (X509Certificate) loadedKeystore.getCertificate(alias);
            ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();
            X509Certificate issuerCert = null;
            OcspHelper ocspHelper = new OcspHelper();
            // Walk up the issuers until a self-issued (AKI == SKI) certificate, or one without an AKI, is reached
            do {
                // Example: for a leaf issued by an intermediate issued by a root, the first pass
                // adds the leaf and fetches the intermediate, whose AKI differs from its SKI, so
                // the loop continues; the second pass adds the intermediate, fetches the root,
                // finds AKI equal to SKI, adds the root and breaks, giving leaf, intermediate,
                // root.
                if (issuerCert != null) {
                    currentCert = issuerCert;
                }
                chain.add(currentCert);
                String authorityKeyId = "";
                String subjectKeyId = "";
                // The stop test looks at the issuer just fetched, not at currentCert, which is why
                // a self-issued issuer is appended here before the break.
                issuerCert = ocspHelper.getIssuerCertificate(currentCert);

                try {
                    authorityKeyId = ocspHelper.extractAKI(issuerCert);
                    subjectKeyId = ocspHelper.extractSKI(issuerCert);

                    if (authorityKeyId == null || authorityKeyId.equals(subjectKeyId)) {
                        chain.add(issuerCert);
                        issuerCert = null;
                        break;
                    }

                } catch (Exception e) {
                    // A failure while reading the key identifiers is only logged; issuerCert keeps
                    // its value, so the next pass treats that issuer as the current certificate.
                    System.out.println("Exception " + e);
                }

            } while (issuerCert != null);
            // Logging only: takes the first CN of each subject name, or a placeholder when there
            // is none, and leaves the chain unchanged.
            for (int i = 0; i < chain.size(); i++) {
                String subjectName = chain.get(i).getSubjectDN().getName();
                X509Name x509Name = new X509Name(subjectName);
                String commonName = (x509Name.getValues(X509Name.CN).size() > 0)
                        ? (x509Name.getValues(X509Name.CN).get(0)).toString()
                        : "Could not be retrieved";
                System.out.println("Certificate common name is :" + commonName);
            }
            System.out.println("certificate length  :" + chain.size());
            // When the loop ends by break, currentCert is the last certificate whose issuer was
            // looked up, not the appended root.
            System.out.println("Certificate ln no 93:" + currentCert.getSubjectDN());
            // The array keeps the order of the walk, with the alias's certificate first.
            certificateChain = chain.toArray(new Certificate[0]);
            provider = loadedKeystore.getProvider();
        } catch (KeyStoreException ex) {
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds the entry with exactly the steps of the two-argument constructor.
     */
    public KeystoreEntry(KeyStore loadedKeystore, String alias, String storeType) {
        this.alias = alias;
        try {
            this.certificate = (X509Certificate) loadedKeystore.getCertificate(alias);
            X509Certificate currentCert = (X509Certificate) loadedKeystore.getCertificate(alias);
            ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();
            X509Certificate issuerCert = null;
            OcspHelper ocspHelper = new OcspHelper();
            do {
                if (issuerCert != null) {
                    currentCert = issuerCert;
                }
                chain.add(currentCert);
                String authorityKeyId = "";
                String subjectKeyId = "";
                issuerCert = ocspHelper.getIssuerCertificate(currentCert);

                try {
                    authorityKeyId = ocspHelper.extractAKI(issuerCert);
                    subjectKeyId = ocspHelper.extractSKI(issuerCert);

                    if (authorityKeyId == null || authorityKeyId.equals(subjectKeyId)) {
                        chain.add(issuerCert);
                        issuerCert = null;
                        break;
                    }

                } catch (Exception e) {
                    System.out.println("Exception " + e);
                }

            } while (issuerCert != null);
            for (int i = 0; i < chain.size(); i++) {
                String subjectName = chain.get(i).getSubjectDN().getName();
                X509Name x509Name = new X509Name(subjectName);
                String commonName = (x509Name.getValues(X509Name.CN).size() > 0)
                        ? (x509Name.getValues(X509Name.CN).get(0)).toString()
                        : "Could not be retrieved";
                System.out.println("Certificate common name is :" + commonName);
            }
            System.out.println("certificate length  :" + chain.size());
            System.out.println("Certificate ln no 93:" + currentCert.getSubjectDN());
            certificateChain = chain.toArray(new Certificate[0]);
            provider = loadedKeystore.getProvider();
        } catch (KeyStoreException ex) {
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public Provider getProvider() {
        return provider;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * A freshly built entry fails this check until setPrivateKey has been called with a non-null
     * key.
     */
    public boolean isReady() {
        return (privateKey != null && certificate != null && certificateChain != null && provider != null);
    }
}
