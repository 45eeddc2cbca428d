/*
 * Signs and verifies over elliptic curves with Bouncy Castle types. Digests are read as
 * little-endian unsigned integers. Signatures use s = k·e + d·r mod n, which is not the usual
 * ECDSA relation. init must run before either operation. Signing needs a private key and sets the
 * random source. Verifying needs a public key and leaves random unset. Point multiplication goes
 * through createPointMultiplier, which subclasses can override.
 */
package unnamed;

import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import java.math.BigInteger;
import java.security.SecureRandom;

public class ECDsaSigner
        implements org.bouncycastle.crypto.DSA {
    /**
     * Holds the private key after init(true) and the public key after init(false); each operation
     * casts it to the type it needs.
     */
    ECKeyParameters key;
    SecureRandom random;

    public ECDsaSigner() {
    }

    @Override
    public void init(boolean forSigning, org.bouncycastle.crypto.CipherParameters param) {

        if (forSigning) {
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom rParam = (ParametersWithRandom) param;
                this.random = rParam.getRandom();
                // The caller's random source is used when one is supplied; otherwise a fresh
                // SecureRandom is created.
                this.key = (ECPrivateKeyParameters) rParam.getParameters();
            } else {
                this.random = new SecureRandom();
                this.key = (ECPrivateKeyParameters) param;
            }
        } else {
            this.key = (ECPublicKeyParameters) param;
        }
    }


    @Override
    public BigInteger[] generateSignature(byte[] message) {
        int dataLength = message.length;
        byte[] reversedData = new byte[dataLength];

        // Reverses the bytes so the last byte of the message becomes the most significant. For
        // example, {0x01, 0x02} is read as 0x0201.
        for (int i = 0; i != dataLength; ++i) {
            reversedData[i] = message[dataLength - 1 - i];
        }
        BigInteger message2 = new BigInteger(1, reversedData);

        ECDomainParameters ec = key.getParameters();
        BigInteger n = ec.getN();
        BigInteger e = message2;
        BigInteger d = ((ECPrivateKeyParameters) key).getD();

        ECMultiplier basePointMultiplier = createPointMultiplier();
        BigInteger r = null;
        BigInteger s = null;
        do // generate s
        {
            BigInteger k = null;
            do  // generate r
            {
                do
                {
                    // k is drawn with as many bits as n has and redrawn while it is zero.
                    k = new BigInteger(n.bitLength(), random);
                } while (k.equals(ECConstants.ZERO));
                ECPoint p = basePointMultiplier.multiply(ec.getG(), k);
                BigInteger x = p.normalize().getAffineXCoord().toBigInteger();
                r = x.mod(n);
            } while (r.equals(ECConstants.ZERO));
            // s = k·e + d·r mod n, and a zero s restarts the search with a new k.
            s = k.multiply(e).add(d.multiply(r)).mod(n);
        } while (s.equals(ECConstants.ZERO));
        return new BigInteger[]{r, s};
    }

    @Override
    public boolean verifySignature(byte[] digest, BigInteger y, BigInteger s) {

        int dataLength = digest.length;
        byte[] reversedData = new byte[dataLength];

// reverse
        for (int i = 0; i != dataLength; ++i) {
            reversedData[i] = digest[dataLength - 1 - i];
        }

        BigInteger message = new BigInteger(1, reversedData);
        BigInteger n = key.getParameters().getN();
        if (y.compareTo(ECConstants.ONE) >= 0 && y.compareTo(n) < 0    // r in [1..n-1]
                && s.compareTo(ECConstants.ONE) >= 0 && s.compareTo(n) < 0) // s in [1..n-1]
        {
            BigInteger e = message;    // hash-value p is e in signature
            // With c = e⁻¹, the sum u1·G + u2·Q = c·(s − r·d)·G = c·k·e·G = k·G, so a valid
            // signature reproduces the r that was signed.
            BigInteger c = e.modInverse(n);
            BigInteger u1 = s.multiply(c).mod(n);        // u1 = s*c mod n
            BigInteger u2 = n.subtract(y).multiply(c).mod(n);// u2 = (n-r)*c mod n
            ECPoint q = ((ECPublicKeyParameters) key).getQ();    // public key point
            ECPoint point = ECAlgorithms.sumOfTwoMultiplies(key.getParameters().getG(), u1, q, u2).normalize();    // calculate

            // A result at infinity has no x coordinate and is rejected.
            if (point.isInfinity())    // point at infinity
            {
                return false;
            } else {
                BigInteger x = point.getAffineXCoord().toBigInteger();
                return x.mod(n).equals(y);
            }
        } else {
            return false;        // r or s out of range
        }
    }

    protected ECMultiplier createPointMultiplier() {
        return new org.bouncycastle.math.ec.FixedPointCombMultiplier();
    }
}
