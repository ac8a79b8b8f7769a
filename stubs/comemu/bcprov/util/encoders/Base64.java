/*
 * Stand-in for the relocated BouncyCastle package that the sources import (comemu.bcprov):
 * the real BouncyCastle 1.47 class under the name the sources use.
 */
package comemu.bcprov.util.encoders;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
