/*
 * Holds an RSA private key in Chinese Remainder Theorem form: the private exponent, the primes p
 * and q, the exponents dP and dQ, and the coefficient qInv. The modulus and public exponent are
 * kept in RSAKeyParameters. The constructor stores every value exactly as given, with no
 * consistency checks, and the getters return those same references.
 */
package unnamed;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import java.math.BigInteger;

public class RsaPrivateCrtKeyParameters
    extends RSAKeyParameters
{
    private BigInteger      privateExponent;
    private BigInteger      p;
    private BigInteger      q;
    private BigInteger      dP;
    private BigInteger      dQ;
    private BigInteger      qInv;

    public RsaPrivateCrtKeyParameters(
        BigInteger              modulus,
        BigInteger              privateExponent,
        BigInteger              publicExponent,
        BigInteger              p,
        BigInteger              q,
        BigInteger              dP,
        BigInteger              dQ,
        BigInteger              qInv)
    {
        // The true flag marks these as private-key parameters in RSAKeyParameters.
        super(true, modulus, publicExponent);

        this.privateExponent = privateExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigInteger getDP()
    {
        return dP;
    }

    public BigInteger getDQ()
    {
        return dQ;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getPrivateExponent()
    {
        return privateExponent;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public BigInteger getQInv()
    {
        return qInv;
    }
}
