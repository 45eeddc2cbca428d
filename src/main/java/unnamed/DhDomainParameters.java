package unnamed;

import org.bouncycastle.crypto.params.DHValidationParameters;
import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Holds p, q and g plus an optional private value length l, a minimum length m, a subgroup factor
 * j and validation data. Only p, q and g count in equals and hashCode.
 */
public class DhDomainParameters implements CipherParameters
{
    private static final int DEFAULT_MIN_LENGTH = 160;

    private BigInteger p, g, q, j;
    private int        m, l;
    private DHValidationParameters validation;

    public DhDomainParameters(BigInteger p, BigInteger q)
    {
        this(p, q, null, 0);
    }

    public DhDomainParameters(BigInteger p, BigInteger q, BigInteger g)
    {
        this(p, q, g, 0);
    }

    /**
     * m is derived from l. For example, l = 0 gives m = 160, l = 1024 gives m = 160, and l = 100
     * gives m = 100. So m never exceeds a non-zero l, and the l >= m check always passes.
     */
    public DhDomainParameters(BigInteger p, BigInteger q, BigInteger g, int l)
    {
        this(p, q, g, clampMinLength(l), l, null, null);
    }

    public DhDomainParameters(BigInteger p, BigInteger q, BigInteger g, int m, int l)
    {
        this(p, q, g, m, l, null, null);
    }

    /**
     * Checks run only when l is non-zero. Then p must be non-null and l may not exceed p's bit
     * length, so l = 1025 fails for a 1024-bit p. When l is 0, m is stored unchecked.
     */
    public DhDomainParameters(BigInteger p, BigInteger q, BigInteger g, int m, int l, BigInteger j, DHValidationParameters validation)
    {
        if (l != 0)
        {
            if (l > p.bitLength())
            {
                throw new IllegalArgumentException("when l value specified, it must satisfy 2^(l-1) <= p");
            }
            if (l < m)
            {
                throw new IllegalArgumentException("when l value specified, it may not be less than m value");
            }
        }

        this.q = q;
        this.p = p;
        this.g = g;
        this.m = m;
        this.l = l;
        this.j = j;
        this.validation = validation;
    }

    /**
     * Leaves l at 0, so only the 160-bit default minimum applies.
     */
    public DhDomainParameters(BigInteger p, BigInteger q, BigInteger g, BigInteger j, DHValidationParameters validation)
    {
        this(p, q, g, DEFAULT_MIN_LENGTH, 0, j, validation);
    }

    /**
     * Derives the minimum length from the private value length, capped at {@link #DEFAULT_MIN_LENGTH}.
     *
     * @param m the length of the private value in bits, or 0 if not specified.
     *
     * @return the minimum length in bits.
     */
    private static int clampMinLength(int m)
    {
        // no length specified, use DEFAULT_MIN_LENGTH
        if (m == 0)
        {
            return DEFAULT_MIN_LENGTH;
        }

        // length specified, return min(m, DEFAULT_MIN_LENGTH)
        return m < DEFAULT_MIN_LENGTH ? m : DEFAULT_MIN_LENGTH;
    }

    /**
     * Return the order q of the subgroup.
     *
     * @return q the order of the subgroup.
     */
    public BigInteger getOrder()
    {
        return q;
    }

    /**
     * Return the j factor for this domain.
     *
     * @return j the subgroup factor for p,q (may be null if not supplied).
     */
    public BigInteger getSubgroupFactor()
    {
        return j;
    }

    /**
     * Return the length of the private value, in bits, used for the
     * DH private value x if specified, or 0 if not.
     *
     * @return l the length of the DH private value x in bits.
     */
    public int getPrivateValueLength()
    {
        return l;
    }

    /**
     * Return the minimum length of the private value, in bits, allowed for the
     * DH private value x if l is not specified.
     *
     * @return m the minimum length of the DH private value x in bits.
     */
    public int getMinLength()
    {
        return m;
    }

    /**
     * g is compared null-safely, but p and q must be non-null on both sides. m, l, j and
     * validation are ignored.
     */
    @Override
    public boolean equals(
        Object  o)
    {
        if (!(o instanceof DhDomainParameters))
        {
            return false;
        }

        DhDomainParameters  other = (DhDomainParameters)o;

        if (this.getGenerator() != null)
        {
            if (!this.getGenerator().equals(other.getGenerator()))
            {
                return  false;
            }
        }
        else if (other.getGenerator() != null)
        {
            return  false;
        }

        return other.getPrime().equals(this.p) && other.getOrder().equals(this.q);
    }

    public BigInteger getPrime()
    {
        return p;
    }

    /**
     * Return the generator for this domain.
     *
     * @return the generator for this domain.
     */
    public BigInteger getGenerator()
    {
        return g;
    }

    /**
     * Return the validation parameters for this domain, if present.
     *
     * @return validation parameters for the domain, null if not present.
     */
    public DHValidationParameters getValidationParameters()
    {
        return validation;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, with a null g contributing 0, so equal objects hash
        // alike.
        return getPrime().hashCode() ^ getOrder().hashCode() ^ (getGenerator() != null ? getGenerator().hashCode() : 0);
    }
}
