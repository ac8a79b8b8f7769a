package taldenex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.util.encoders.Hex;

/**
 * Certificate extension helpers used to walk a certificate chain up to its root.
 */
public class OcspHelper {

    /**
     * Fetches the issuer named by the CA Issuers entry of the Authority Information Access
     * extension.
     *
     * @return the issuer certificate, or null when there is none or it cannot be fetched
     */
    public X509Certificate getIssuerCertificate(X509Certificate certificate) {
        try {
            // extensionValue returns null when the certificate has no Authority Information Access
            // extension, so there is nothing to fetch.
            ASN1Primitive value = extensionValue(certificate, X509Extension.authorityInfoAccess.getId());
            if (value == null) {
                return null;
            }
            AccessDescription[] descriptions = AuthorityInformationAccess.getInstance(value).getAccessDescriptions();
            for (AccessDescription description : descriptions) {
                GeneralName location = description.getAccessLocation();
                // Only CA Issuers entries whose location is a URI are fetched. OCSP entries and
                // other name forms are skipped.
                if (!AccessDescription.id_ad_caIssuers.equals(description.getAccessMethod())
                        || location.getTagNo() != GeneralName.uniformResourceIdentifier) {
                    continue;
                }
                // A URI GeneralName carries an IA5String, so the name converts straight to a
                // String.
                String url = DERIA5String.getInstance(location.getName()).getString();
                System.out.println("Fetching issuer certificate from " + url);
                URLConnection connection = new URL(url).openConnection();
                // Connect and read each give up after 10000 ms (10 s), and the catch below then
                // turns the timeout into a null result.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                try {
                    // DER and PEM both parse
                    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
                } finally {
                    // The stream is closed whether parsing succeeds or throws.
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole loop, so later CA Issuers entries are not tried. This
            // includes a bad URL, a network error, a parse error or a failed cast.
            System.out.println("Could not get the issuer certificate: " + e);
        }
        return null;
    }

    /**
     * @return the Authority Key Identifier in lower-case hex, null when absent; throws for a null
     * certificate
     */
    public String extractAKI(X509Certificate certificate) throws IOException {
        ASN1Primitive value = extensionValue(certificate, X509Extension.authorityKeyIdentifier.getId());
        if (value == null) {
            return null;
        }
        byte[] keyIdentifier = AuthorityKeyIdentifier.getInstance(value).getKeyIdentifier();
        // The AKI may hold only an issuer name and serial, with no key identifier; that case also
        // gives null.
        return keyIdentifier == null ? null : new String(Hex.encode(keyIdentifier));
    }

    /**
     * @return the Subject Key Identifier in lower-case hex, null when absent; throws for a null
     * certificate
     */
    public String extractSKI(X509Certificate certificate) throws IOException {
        ASN1Primitive value = extensionValue(certificate, X509Extension.subjectKeyIdentifier.getId());
        if (value == null) {
            return null;
        }
        // Hex.encode gives lower-case hex; for example, bytes 0x1F 0xA0 become "1fa0".
        return new String(Hex.encode(SubjectKeyIdentifier.getInstance(value).getKeyIdentifier()));
    }

    /**
     * The extension's value with its OCTET STRING wrapping removed, null when absent.
     */
    private ASN1Primitive extensionValue(X509Certificate certificate, String oid) throws IOException {
        byte[] extension = certificate.getExtensionValue(oid);
        if (extension == null) {
            return null;
        }
        // getExtensionValue returns the DER OCTET STRING that wraps the extension value. The first
        // parse unwraps it and the second decodes the content. A value that is not an OCTET STRING
        // throws ClassCastException.
        ASN1OctetString octets = (ASN1OctetString) ASN1Primitive.fromByteArray(extension);
        return ASN1Primitive.fromByteArray(octets.getOctets());
    }
}
