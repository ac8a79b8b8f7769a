/*
 * Stand-in for the relocated BouncyCastle package that the sources import (comemu.bcprov).
 * BouncyCastle 1.47's provider class is final, so this provider takes the name "BC" and
 * registers every service of the real org.bouncycastle provider.
 */
package comemu.bcprov.jce.provider;

import java.security.Provider;

public class BouncyCastleProvider extends Provider {

    public BouncyCastleProvider() {
        super(org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME, 1.47, "BouncyCastle 1.47 services");
        putAll(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }
}
