/*
 * Lists the X.509 certificates on the tokens present in a PKCS#11 module's slots, using sessions
 * that are never logged into, so no PIN is needed. loadToken walks the slots. For each slot it
 * opens a session, gathers matching handles through findObjects (which grows its array with
 * concat), turns each handle into a certificate with loadCert, closes the session, and then prints
 * and collects the results. Any exception ends the whole scan.
 */
package taldenex;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SESSION_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class ReadPKCS11WithoutPIN {
  /**
   * Upper bound on handles requested per C_FindObjects call; findObjects keeps calling until a
   * batch comes back empty, so this sets the batch size, not a cap on results.
   */
  private static final long FINDOBJECTS_MAX = 100;

  public static void main(String args[]) {
        ReadPKCS11WithoutPIN obj = new ReadPKCS11WithoutPIN();
        String dllFile = "C:/Windows/System32/eTPKCS11.dll";
       obj.loadToken(dllFile);
    System.out.println("certlist retrived");
  }

  public ArrayList loadToken(String dllFile) {
        ArrayList<X509Certificate> certList = new ArrayList<>();
        try {
            System.out.println("----inside loadToken---");
            PKCS11 p11 = PKCS11.getInstance(dllFile, "C_GetFunctionList", null, false);
            // true asks only for slots that currently hold a token.
            long[] slots = p11.C_GetSlotList(true);
            for (int j = 0; j < slots.length; j++) {
                System.out.println("---before tokenInfo---");
                p11.C_GetTokenInfo(slots[j]);
                // A serial session with no C_Login call, so only objects readable without
                // authentication can be found.
                long session = p11.C_OpenSession(slots[j], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
                System.out.println("Session ID : " + session);
                CK_SESSION_INFO sessionInfo = p11.C_GetSessionInfo(session);
                System.out.println("Slot No : " + sessionInfo.slotID);
                // A set, so a certificate reached through two handles is kept once, by
                // X509Certificate equality; the iteration order below is therefore unspecified.
                HashSet<X509Certificate> tokenCertificates = new HashSet<>();
                try {
                    // token objects of class certificate
                    CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[] {
                        new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                        new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE)
                    };
                    long[] ids = findObjects(session, attrs, p11);
                    for (long i : ids) {
                        tokenCertificates.add(loadCert(session, i, p11));
                    }
                } finally {
                    // Runs even when loading a certificate throws, so the session is closed before
                    // the exception reaches the outer catch.
                    p11.C_CloseSession(session);
                }
                System.out.println("No Of Certificates available : "+tokenCertificates.size());
                Iterator<X509Certificate> certIterator = tokenCertificates.iterator();
                while (certIterator.hasNext()) {
                    X509Certificate x509Certificate = certIterator.next();
                    String subjectCN = new X500Parser(x509Certificate.getSubjectX500Principal()).getCN();
                    String issuerCN = new X500Parser(x509Certificate.getIssuerX500Principal()).getCN();
                    // Full serial in hex; the second form below keeps only the low 64 bits, e.g. a
                    // serial of 2^64 + 1 prints as 10000000000000001 here but as 1 there.
                    String serialNumber = x509Certificate.getSerialNumber().toString(16);
                    String expiryDate = new SimpleDateFormat("dd-MM-yyyy").format(x509Certificate.getNotAfter());
                    long n = x509Certificate.getSerialNumber().longValue();
                    String longSerialNumber = Long.toHexString(n);
                    System.out.println(subjectCN + " " + issuerCN + serialNumber + " " + expiryDate + "~" + longSerialNumber);
                    certList.add(x509Certificate);
                }
            }
        } catch (Exception ex) {
            // Logs and falls through, so the caller gets the certificates gathered so far instead
            // of an exception.
            Logger.getLogger(ReadPKCS11WithoutPIN.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certList;
    }

  /**
   * Shared empty starting array; concat hands back its second argument when the first is empty, so
   * the first batch is not copied.
   */
  private final static long[] LONG0 = new long[0];
   private static long[] findObjects(long sessionId,
          CK_ATTRIBUTE[] attrs, PKCS11 p11) throws PKCS11Exception {
    long[] handles = LONG0;

    p11.C_FindObjectsInit(sessionId, attrs);
    while (true) {
      long[] h = p11.C_FindObjects(sessionId, FINDOBJECTS_MAX);
      if (h.length == 0) {
        break;
      }
      handles = concat(handles, h);
    }
    p11.C_FindObjectsFinal(sessionId);
    return handles;
  }

    private static long[] concat(long[] b1, long[] b2) {
        // Each later batch allocates a new array of the combined length, e.g. batches of 100 and
        // 37 give a 137-element array.
        if (b1.length == 0) {
            return b2;
        }
        long[] b = new long[b1.length + b2.length];
        System.arraycopy(b1, 0, b, 0, b1.length);
        System.arraycopy(b2, 0, b, b1.length, b2.length);
        return b;
    }

    private static X509Certificate loadCert(long sessionId, long oHandle,
          PKCS11 p11) throws PKCS11Exception, CertificateException {
    CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
        new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)
    };
    // Fills attrs[0] with the CKA_VALUE content, which for a certificate object is its DER
    // encoding.
    p11.C_GetAttributeValue(sessionId, oHandle, attrs);
    byte[] bytes = attrs[0].getByteArray();
    // This exception propagates out of loadToken's slot loop, so the remaining slots are not
    // scanned.
    if (bytes == null) {
      throw new CertificateException("unexpectedly retrieved null byte array");
    }
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
  }
}
