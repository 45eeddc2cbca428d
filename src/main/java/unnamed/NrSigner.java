package unnamed;

import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.crypto.signers.RandomDSAKCalculator;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * DSA signer with a pluggable K value calculator.
 */
public class NrSigner
        implements org.bouncycastle.crypto.DSA {
    private final DSAKCalculator kCalculator;

    private DSAKeyParameters keyParams;

    private SecureRandom random;

    /**
     * Default configuration, using a {@link RandomKCalculator}.
     */
    public NrSigner() {
        this.kCalculator = new RandomDSAKCalculator();
    }

    /**
     * Create a signer with an explicit K value calculator.
     * @param kCalculator the kCalculator calculator to use.
     */
    public NrSigner(DSAKCalculator kCalculator) {
        this.kCalculator = kCalculator;
    }


    // 如果message长度大于（阶的位数）则去除末尾的字节
    private BigInteger truncateHash(BigInteger n, byte[] message) {
        // A message longer than q's bit length keeps its first bitLength/8 bytes: a 160-bit q with
        // a 32-byte hash keeps 20 bytes. Both paths read the bytes as unsigned.
        if (n.bitLength() >= message.length * 8) {
            return new BigInteger(1, message);
        } else {
            int len = n.bitLength() / 8;
            byte[] trunc = new byte[len];
            System.arraycopy(message, 0, trunc, 0, trunc.length);
            return new BigInteger(1, trunc);
        }
    }

    /**
     * Initialize the signer for signing or verification.
     * @param forSigning true if for signing, false otherwise
     * @param param necessary parameters.
     */
    @Override
    public void init(boolean forSigning, org.bouncycastle.crypto.CipherParameters param) {
        SecureRandom providedRandom = null;

        // Signing needs a private key, optionally wrapped with a random source; verification needs
        // a public key. Other types fail the cast.
        if (forSigning) {
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom rParam = (ParametersWithRandom)param;

                this.keyParams = (DSAPrivateKeyParameters)rParam.getParameters();
                providedRandom = rParam.getRandom();
            } else {
                this.keyParams = (DSAPrivateKeyParameters)param;
            }
        } else {
            this.keyParams = (DSAPublicKeyParameters)param;
        }

        // A random source is kept only for signing with a non-deterministic calculator; otherwise
        // it is null.
        this.random = initSecureRandom(
                forSigning && !kCalculator.isDeterministic(), providedRandom);
    }


    /**
     * @param message the message that will be verified later.
     */
    @Override
    public BigInteger[] generateSignature(byte[] message) {
        DSAParameters ecParams = keyParams.getParameters();
        BigInteger n = ecParams.getQ();
        BigInteger e = truncateHash(n, message);
        BigInteger d = ((DSAPrivateKeyParameters)this.keyParams).getX();

        // Deterministic calculators are seeded from the private key and the untruncated message.
        if (kCalculator.isDeterministic()) {
            kCalculator.init(n, d, message);
        } else {
            kCalculator.init(n, random);
        }

        BigInteger k = kCalculator.nextK();

        BigInteger Q = ecParams.getG().modPow(k, ecParams.getP());

        //
        // r = (g^k mod p) mod q
        //
        BigInteger r = Q.mod(n);

        // s = k^-1 * (e + d * r) mod q
        BigInteger k_1 = k.modInverse(n);

        // Example with q=11, k=3 (inverse 4), e=5, d=2, r=7: s = 4*(5+14) mod 11 = 76 mod 11 = 10.
        BigInteger s = k_1.multiply(e.add(d.multiply(r))).mod(n);

        BigInteger[] res = new BigInteger[2];

        res[0] = r;
        res[1] = s;

        return res;
    }

    /**
     * @param message the message that was originally signed
     * @param r the r and s values this signature.
     * @return true if the signature is valid.
     */
    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        DSAParameters ecParams = keyParams.getParameters();

        BigInteger n = ecParams.getQ();
        BigInteger e = truncateHash(n, message);

        // r and s must both lie in 1..q-1; s = 0 would otherwise make modInverse throw.
        if (BigInteger.valueOf(0).compareTo(r) >= 0 || n.compareTo(r) <= 0) {
            return false;
        } else if (BigInteger.valueOf(0).compareTo(s) >= 0 || n.compareTo(s) <= 0) {
            return false;
        } else {
            BigInteger s_1 = s.modInverse(n);
            BigInteger u1 = e.multiply(s_1).mod(n);
            BigInteger u2 = r.multiply(s_1).mod(n);
            BigInteger p = ecParams.getP();

            // x = g^u1 * y^u2 mod p; the signature holds when x mod q equals r.
            BigInteger x = ecParams.getG().modPow(u1, p).multiply(((DSAPublicKeyParameters)keyParams).getY().modPow(u2, p)).mod(p);

            return x.mod(n).equals(r);
        }
    }

    protected SecureRandom initSecureRandom(boolean needed, SecureRandom provided) {
        // null when no randomness is needed; a provided source takes precedence over a new
        // SecureRandom.
        return !needed ? null : (provided != null) ? provided : new SecureRandom();
    }
}
