package unnamed;

import java.math.BigInteger;

import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;

public class VersionedAlgorithmInfo
    extends o
{
    org.bouncycastle.asn1.m version;
    AlgorithmSpec        algorithm;
    org.bouncycastle.asn1.x0           parameters;

    public VersionedAlgorithmInfo(SmallIntegerOption version)
    {
        this.version = org.bouncycastle.asn1.m.q(version.e());
    }

    public VersionedAlgorithmInfo(SmallIntegerOption version, AlgorithmSpec algorithm)
    {
        this.version = org.bouncycastle.asn1.m.q(version.e());
        this.algorithm = algorithm;
    }

    public VersionedAlgorithmInfo(SmallIntegerOption version, AlgorithmSpec algorithm, AlgorithmParams parameters)
    {
        this.version = org.bouncycastle.asn1.m.q(version.e());
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    /**
     * Element 0 is always the version. With three or more elements, elements 1 and 2 are the
     * algorithm and the parameters, and any further elements are ignored. With exactly two, the
     * second element is taken as parameters only if it is an x0, otherwise as the algorithm. With
     * one element, both optional fields stay null.
     */
    private VersionedAlgorithmInfo(u seq)
    {
        version = org.bouncycastle.asn1.m.q(seq.t(0));

        f seqObj = null;
        if (seq.size() > 2)
        {
           algorithm = AlgorithmSpec.getInstance(seq.t(1));
           seqObj = seq.t(2);
        }
        else if (seq.size() > 1)
        {
            seqObj = seq.t(1);
            if (!(seqObj instanceof org.bouncycastle.asn1.x0)) {
                algorithm = AlgorithmSpec.getInstance(seqObj);
                seqObj = null;
            }
        }
        if (seqObj != null)
        {
            parameters = org.bouncycastle.asn1.x0.z(seqObj);
        }
    }

    /**
     * An existing instance is returned as is, and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static VersionedAlgorithmInfo getInstance(
            Object o)
    {
        if (o instanceof VersionedAlgorithmInfo)
        {
            return (VersionedAlgorithmInfo)o;
        }
        else if (o != null)
        {
            return new VersionedAlgorithmInfo(u.q(o));
        }
        return null;
    }

    public static VersionedAlgorithmInfo getTaggedInstance(
            org.bouncycastle.asn1.a0 taggedObject, boolean declaredExplicit)
    {
        return getInstance(u.r(taggedObject, declaredExplicit));
    }

    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     *  SEQUENCE {
     *      version              INTEGER,
     *      algorithm            AlgorithmSpec OPTIONAL,
     *      params               AlgorithmParams OPTIONAL
     *  }
     * </pre>
     * @return an ASN1Primitive
     */
    @Override
    public t e()
    {
        // The version goes first, followed only by the fields that are non-null, in the order the
        // sequence constructor reads them. This keeps a two-element encoding decodable through its
        // x0 check.
        g v = new g();
        v.a(version);

        if (algorithm != null) {
            v.a(algorithm);
        }

        if (parameters != null)
        {
            v.a(parameters);
        }

        return new r1(v);
    }

    public org.bouncycastle.asn1.x0 getParameters()
    {
        return parameters;
    }

    public BigInteger getVersion()
    {
        return version.t();
    }

    public AlgorithmSpec getAlgorithm()
    {
        return algorithm;
    }
}
