#!/bin/bash
# Stand-in for the signer's USB token and its issuing CA: makes a small test PKI with openssl
# and puts the signer key and certificate into a SoftHSM2 token that answers at the token
# library paths the application probes. Run as root; a second run keeps what is there.
# PKI_DIR (default /tmp/signer-pki) and PKI_PORT (default 18089, the RepositoryServer port)
# may be set in the environment.
set -e

PKI_DIR=${PKI_DIR:-/tmp/signer-pki}
PKI_PORT=${PKI_PORT:-18089}
PIN=123456
PASS=changeit
P12OPTS="-keypbe PBE-SHA1-3DES -certpbe PBE-SHA1-3DES -macalg sha1 -passout pass:$PASS"

missing=""
command -v softhsm2-util >/dev/null || missing="$missing softhsm2"
command -v pkcs11-tool >/dev/null || missing="$missing opensc"
command -v openssl >/dev/null || missing="$missing openssl"
command -v python3 >/dev/null || missing="$missing python3"
if [ -n "$missing" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi

LIB=$(dpkg -L libsofthsm2 | grep '/libsofthsm2\.so$' | head -1)
[ -f /usr/lib/softhsm/libsofthsm2.so ] && LIB=/usr/lib/softhsm/libsofthsm2.so
echo "SoftHSM2 library: $LIB"

mkdir -p "$PKI_DIR"
cd "$PKI_DIR"

if [ ! -f stores.p12 ]; then
    rm -rf newcerts index.txt* serial* crlnumber*
    mkdir -p newcerts
    : > index.txt
    echo 1000 > serial
    echo 1000 > crlnumber
    cat > ca.cnf <<EOF
[ ca ]
default_ca = testca
[ testca ]
dir = $PKI_DIR
database = \$dir/index.txt
serial = \$dir/serial
crlnumber = \$dir/crlnumber
new_certs_dir = \$dir/newcerts
certificate = \$dir/ca.crt
private_key = \$dir/ca.key
default_md = sha256
default_days = 3650
default_crl_days = 365
policy = anything
unique_subject = no
[ anything ]
commonName = supplied
organizationName = optional
[ req ]
distinguished_name = dn
[ dn ]
[ v3_ca ]
basicConstraints = critical, CA:true
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
[ signer ]
basicConstraints = CA:false
keyUsage = critical, digitalSignature, nonRepudiation
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
authorityInfoAccess = caIssuers;URI:http://127.0.0.1:$PKI_PORT/ca.der
crlDistributionPoints = URI:http://127.0.0.1:$PKI_PORT/ca.crl
[ tsa ]
basicConstraints = CA:false
keyUsage = critical, digitalSignature
extendedKeyUsage = critical, timeStamping
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
[ sign_only ]
basicConstraints = CA:false
keyUsage = critical, digitalSignature
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
[ encrypt_only ]
basicConstraints = CA:false
keyUsage = critical, keyEncipherment
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
EOF

    # CA
    openssl req -x509 -new -newkey rsa:2048 -nodes -keyout ca.key -out ca.crt -days 3650 \
        -subj "/CN=Test Signer CA/O=Test" -config ca.cnf -extensions v3_ca
    openssl x509 -in ca.crt -outform DER -out ca.der

    # issue NAME "SUBJECT" EXTENSIONS [openssl ca options]: NAME.key, NAME.crt, NAME.p12
    issue() {
        local name=$1 subj=$2 ext=$3
        shift 3
        openssl req -new -newkey rsa:2048 -nodes -keyout $name.key -out $name.csr -subj "$subj" -config ca.cnf
        openssl ca -batch -config ca.cnf -extensions $ext -in $name.csr -out $name.crt -notext "$@"
        openssl pkcs12 -export -inkey $name.key -in $name.crt -certfile ca.crt -name $name -out $name.p12 $P12OPTS
        rm -f $name.csr
    }
    issue signer "/CN=Test Signer/O=Test" signer -days 3650
    issue tsa "/CN=Test TSA/O=Test" tsa -days 3650
    issue expired "/CN=Expired Signer/O=Test" sign_only -startdate 20200101000000Z -enddate 20210101000000Z
    issue encrypt-only "/CN=Encrypt Only/O=Test" encrypt_only -days 3650

    # CRL (no revocations)
    openssl ca -batch -config ca.cnf -gencrl -crldays 365 -out ca.crl.pem
    openssl crl -in ca.crl.pem -outform DER -out ca.crl

    # a second, unrelated CA and a certificate from it
    openssl req -x509 -new -newkey rsa:2048 -nodes -keyout other-ca.key -out other-ca.crt -days 3650 \
        -subj "/CN=Other CA" -config ca.cnf -extensions v3_ca
    openssl req -new -newkey rsa:2048 -nodes -keyout other-issuer.key -out other-issuer.csr \
        -subj "/CN=Other Issuer Signer/O=Test" -config ca.cnf
    openssl x509 -req -in other-issuer.csr -CA other-ca.crt -CAkey other-ca.key -CAcreateserial \
        -days 3650 -sha256 -extfile ca.cnf -extensions sign_only -out other-issuer.crt
    openssl pkcs12 -export -inkey other-issuer.key -in other-issuer.crt -certfile other-ca.crt \
        -name other-issuer -out other-issuer.p12 $P12OPTS
    rm -f other-issuer.csr

    # one PKCS#12 with all four private-key entries
    rm -f stores.tmp.p12
    for name in signer expired encrypt-only other-issuer; do
        keytool -importkeystore -noprompt -J-Dkeystore.pkcs12.legacy \
            -srckeystore $name.p12 -srcstoretype PKCS12 -srcstorepass $PASS -srcalias $name \
            -destkeystore stores.tmp.p12 -deststoretype PKCS12 -deststorepass $PASS -destalias $name
    done
    mv stores.tmp.p12 stores.p12
fi

# images for the HTTP stand-in
[ -f sign.png ] && [ -f stamp.png ] || python3 - <<'EOF'
import struct, zlib
def png(path, w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
png("sign.png", 120, 60, (20, 60, 160))
png("stamp.png", 80, 80, (200, 30, 30))
EOF

# SoftHSM2 token with the signer key and certificate (default config, tokens in /var/lib/softhsm/tokens)
# a token left from another PKI (its certificate differs from signer.crt) is made anew
if softhsm2-util --show-slots | grep -q 'Label: *signer-test *$' && [ "$(pkcs11-tool --module "$LIB" \
        --token-label signer-test --read-object --type cert --id 01 2>/dev/null | sha256sum)" \
        != "$(openssl x509 -in signer.crt -outform DER | sha256sum)" ]; then
    softhsm2-util --delete-token --token signer-test
fi
if ! softhsm2-util --show-slots | grep -q 'Label: *signer-test *$'; then
    softhsm2-util --init-token --free --label signer-test --pin $PIN --so-pin 12345678
    openssl pkcs8 -topk8 -nocrypt -in signer.key -out signer.pk8
    softhsm2-util --import signer.pk8 --token signer-test --label signer --id 01 --pin $PIN
    rm -f signer.pk8
    pkcs11-tool --module "$LIB" --token-label signer-test --login --pin $PIN \
        --write-object signer.crt --type cert --id 01 --label signer
fi

# the token library paths the application probes
mkdir -p /usr/lib/WatchData/eMudhra_3.4.3/lib /usr/local/lib
ln -sfn "$LIB" /usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so
ln -sfn "$LIB" /usr/local/lib/libeTPkcs11.dylib

echo "PKI in $PKI_DIR; token signer-test (PIN $PIN) at $LIB"
