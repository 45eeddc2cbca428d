/*
 * Holds two BigInteger values, p and q, and an int bit strength on top of Bouncy Castle's
 * AsymmetricKeyParameter, whose constructor flag marks the key as private or public. The getters
 * return the stored references unchanged.
 */
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import java.math.BigInteger;

public class DsaKeyParams extends AsymmetricKeyParameter {

    private BigInteger primeP;
    private BigInteger primeQ;
    int bitStrength;

    public DsaKeyParams(boolean isPrivate, BigInteger p, BigInteger q, int bitStrength){
        super(isPrivate);
        this.primeP = p;
        this.primeQ = q;
        this.bitStrength = bitStrength;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public int getBitStrength() {
        return bitStrength;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }
}
