package unnamed;

import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;
import org.bouncycastle.asn1.x509.b;

public class DigestInfo
    extends o
{
    private b algorithm;
    private q        digest;

    /**
     * The sequence must hold exactly two elements: algorithm first, digest second.
     */
    private DigestInfo(
        u seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        algorithm = b.k(seq.t(0));
        digest = q.q(seq.t(1));
    }

    public DigestInfo(
        b algId,
        q       digest)
    {
        this.algorithm = algId;
        this.digest = digest;
    }

    /**
     * An existing instance is returned as is, null input gives null, and anything else is parsed
     * as a sequence.
     */
    public static DigestInfo getInstance(
        Object  obj)
    {
        if (obj instanceof DigestInfo)
        {
            return (DigestInfo)obj;
        }
        else if (obj != null)
        {
            return new DigestInfo(u.q(obj));
        }

        return null;
    }

    public b getAlgorithm()
    {
        return algorithm;
    }

    public q getDigest()
    {
        return digest;
    }

    @Override
    public t e()
    {
        // Elements are added in the same order the parsing constructor reads them.
        g    v = new g();

        v.a(algorithm);
        v.a(digest);

        return new r1(v);
    }
}
