/*
 * Stand-in for the relocated BouncyCastle package that the sources import (comemu.bcprov):
 * the real BouncyCastle 1.47 class under the name the sources use.
 */
package comemu.bcprov.asn1.x509;

/**
 * Only the String constructor is carried over; the real X509Name has several more.
 */
public class X509Name extends org.bouncycastle.asn1.x509.X509Name {

    public X509Name(String dirName) {
        super(dirName);
    }
}
