/*
 * Exercises the certificate store classes against the local server and the key stores in Pki.DIR.
 * It covers the token stores with wrong and right PINs, the table filters in Util, the Windows and
 * keychain stores, and reading token certificates without a PIN. Setup runs once before every
 * test: it sets a system property naming stores.p12, adds StoreProvider, and clears the user
 * serial and issuer values in SignerDetails. Several checks sign a short byte string with an
 * entry's private key and verify it with the entry's certificate, which fails unless the two
 * belong together.
 */
package taldenex;

import java.io.File;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pro.signer.SignerDetails;
import standin.StoreProvider;
import support.Pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The certificate stores and chains, and listing a token without a PIN. */
public class CertificateStoresTest {

    @BeforeAll
    static void setUp() throws Exception {
        Pki.startServer();
        System.setProperty("standin.store.file", new File(Pki.DIR, "stores.p12").getPath());
        Security.addProvider(new StoreProvider());
        // Empty values, so settings left by another test in this JVM are not in force here.
        SignerDetails.setUserSN("");
        SignerDetails.setUserICN("");
    }

    static void assertSigns(KeystoreEntry entry) throws Exception {
        // Uses the default providers for both steps, so it fails when key and certificate do not
        // match.
        assertTrue(entry.isReady());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(entry.getPrivateKey());
        signature.update("data".getBytes());
        byte[] signed = signature.sign();
        signature.initVerify(entry.getCertificate());
        signature.update("data".getBytes());
        assertTrue(signature.verify(signed));
    }

    @Test
    void tokenStoresRejectAWrongPinThenLoadTheSignerWithItsChain() throws Exception {
        // a wrong PIN first: once a process has logged in, the token accepts any PIN
        LinuxStore linux = new LinuxStore();
        assertEquals("load failed", linux.init("000000".toCharArray()));
        assertEquals("load failed", new MACStore().init("000000".toCharArray()));
        // The right PIN succeeds on the same LinuxStore object that refused the wrong one.
        assertEquals("success", linux.init(Pki.PIN.toCharArray()));
        TableEntriesBean table = linux.getTableEntries("~", true, "", "DSC", "0");
        assertEquals(Arrays.asList("signer"), linux.getAliasesList());
        assertEquals("Test Signer", table.getTableModel().getValueAt(0, 0));
        KeystoreEntry entry = linux.getKeyStoreEntry(null, "signer", null);
        assertEquals(2, entry.getCertificateChain().length, "issuer fetched from the CA Issuers URL");
        assertEquals("Test Signer CA", new X500Parser(((X509Certificate) entry.getCertificateChain()[1]).getSubjectX500Principal()).getCN());
        // Signing goes through the entry's own provider, and verification uses the default
        // providers.
        Signature signature = Signature.getInstance("SHA256withRSA", entry.getProvider());
        signature.initSign(entry.getPrivateKey());
        signature.update("data".getBytes());
        byte[] signed = signature.sign();
        signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(entry.getCertificate());
        signature.update("data".getBytes());
        assertTrue(signature.verify(signed));

        MACStore mac = new MACStore();
        // The serial map tells the two kinds apart: serial 1000 maps to hard and alias signer to
        // soft; the table is expected to have one row per listed alias.
        TableEntriesBean both = mac.getMacKeyChainEntries("~", true, "", "DSC", "0");
        assertEquals("hard", both.getSerialMap().get("1000"));
        assertEquals("soft", both.getSerialMap().get("signer"));
        assertEquals(both.getTableModel().getRowCount(), mac.getAliasesList().size());
        assertEquals("success", mac.init(Pki.PIN.toCharArray()));
        // Loading by serial 1000 selects alias signer; an unknown serial, below, sets the selected
        // alias to failure rather than throwing.
        KeystoreEntry hard = mac.getLoadedKeystore("1000");
        assertEquals("signer", mac.getSelectedAlias());
        assertEquals(hard.getCertificate(), mac.getHardMacCertificate("1000"));
        mac.getLoadedKeystore("abcdef");
        assertEquals("failure", mac.getSelectedAlias());
    }

    @Test
    void tableKeepsValidSigningCertificatesMatchingTheFilters() throws Exception {
        KeyStore stores = Pki.p12("stores.p12");
        // With the valid-only switch on, expired is dropped; switching it off brings it back.
        assertEquals(new HashSet<String>(Arrays.asList("signer", "other-issuer")),
                new HashSet<String>(Util.getTableEntries("~", stores, null, true, "", "DSC", "0").getAliases()));
        assertEquals(new HashSet<String>(Arrays.asList("signer", "other-issuer", "expired")),
                new HashSet<String>(Util.getTableEntries("~", stores, null, false, null, "DSC", "0").getAliases()));
        // The issuer filter Test.*CA is matched as a pattern, keeping signer and dropping
        // other-issuer.
        assertEquals(Arrays.asList("signer"), Util.getTableEntries("~", stores, null, true, "Test.*CA", "DSC", "0").getAliases());
        // A serial~issuer filter keeps serial 1000 only when its issuer matches; with Other CA
        // nothing is listed.
        assertEquals(Arrays.asList("signer"), Util.getTableEntries("1000~Test Signer CA", stores, null, false, "", "DSC", "0").getAliases());
        assertEquals(0, Util.getTableEntries("1000~Other CA", stores, null, false, "", "DSC", "0").getAliases().size());
        // The message model puts the title in the column name and the text in its single cell.
        TableModel message = Util.getMessageDefaultTableModel("Error", "No token");
        assertEquals("Error", message.getColumnName(0));
        assertEquals("No token", message.getValueAt(0, 0));
    }

    @Test
    void windowsAndKeychainStoresListAndOpenTheirCertificates() throws Exception {
        WindowsStore windows = new WindowsStore();
        // Opened with no PIN or password; rows follow getAliasesList order, so indexOf finds the
        // row for signer.
        assertEquals("success", windows.init(null, null));
        TableEntriesBean table = windows.getTableEntries(true, "");
        List<String> aliases = windows.getAliasesList();
        assertEquals(table.getTableModel().getRowCount(), aliases.size());
        int row = aliases.indexOf("signer");
        assertEquals("Test Signer", table.getTableModel().getValueAt(row, 0));
        assertSigns(windows.getKeyStoreEntry("signer", null));
        // Serial printed in hex, the same 1000 the keychain listing maps to hard.
        assertEquals("1000", ((X509Certificate) windows.getCertificate("signer")).getSerialNumber().toString(16));

        MACStore mac = new MACStore();
        mac.getMacKeyChainEntries("~", true, "", "DSC", "0");
        assertSigns(mac.getMacKeyStoreEntry("other-issuer"));
        // other-issuer is expected to be issued by Other CA, the entry that the Test.*CA filter
        // drops.
        assertEquals("Other CA", new X500Parser(((X509Certificate) mac.getMacCertificate("other-issuer")).getIssuerX500Principal()).getCN());
    }

    @Test
    void tokenCertificatesAreListedWithoutAPin() {
        // Reads certificates from the given PKCS#11 library without logging in; the first is
        // expected to be the signer's.
        List<X509Certificate> certificates = new ArrayList<X509Certificate>(
                new ReadPKCS11WithoutPIN().loadToken("/usr/local/lib/libeTPkcs11.dylib"));
        assertEquals("Test Signer", new X500Parser(certificates.get(0).getSubjectX500Principal()).getCN());
    }
}
