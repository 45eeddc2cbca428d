package unnamed;

import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class VersionedAlgorithmInfo
    extends ASN1Object
{
    org.bouncycastle.asn1.ASN1Integer version;
    PKIFreeText        algorithm;
    org.bouncycastle.asn1.DERBitString           parameters;

    public VersionedAlgorithmInfo(SmallIntegerOption version)
    {
        this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(version.toASN1Primitive());
    }

    public VersionedAlgorithmInfo(SmallIntegerOption version, PKIFreeText algorithm)
    {
        this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(version.toASN1Primitive());
        this.algorithm = algorithm;
    }

    public VersionedAlgorithmInfo(SmallIntegerOption version, PKIFreeText algorithm, PKIFailureInfo parameters)
    {
        this.version = org.bouncycastle.asn1.ASN1Integer.getInstance(version.toASN1Primitive());
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    /**
     * Element 0 is always the version. With three or more elements, elements 1 and 2 are the
     * algorithm and the parameters, and any further elements are ignored. With exactly two, the
     * second element is taken as parameters only if it is a DERBitString, otherwise as the algorithm. With
     * one element, both optional fields stay null.
     */
    private VersionedAlgorithmInfo(ASN1Sequence seq)
    {
        version = org.bouncycastle.asn1.ASN1Integer.getInstance(seq.getObjectAt(0));

        ASN1Encodable seqObj = null;
        if (seq.size() > 2)
        {
           algorithm = PKIFreeText.getInstance(seq.getObjectAt(1));
           seqObj = seq.getObjectAt(2);
        }
        else if (seq.size() > 1)
        {
            seqObj = seq.getObjectAt(1);
            if (!(seqObj instanceof org.bouncycastle.asn1.DERBitString)) {
                algorithm = PKIFreeText.getInstance(seqObj);
                seqObj = null;
            }
        }
        if (seqObj != null)
        {
            parameters = org.bouncycastle.asn1.DERBitString.getInstance(seqObj);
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
            return new VersionedAlgorithmInfo(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    public static VersionedAlgorithmInfo getTaggedInstance(
            org.bouncycastle.asn1.ASN1TaggedObject taggedObject, boolean declaredExplicit)
    {
        return getInstance(ASN1Sequence.getInstance(taggedObject, declaredExplicit));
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
    public ASN1Primitive toASN1Primitive()
    {
        // The version goes first, followed only by the fields that are non-null, in the order the
        // sequence constructor reads them. This keeps a two-element encoding decodable through its
        // DERBitString check.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);

        if (algorithm != null) {
            v.add(algorithm);
        }

        if (parameters != null)
        {
            v.add(parameters);
        }

        return new DERSequence(v);
    }

    public org.bouncycastle.asn1.DERBitString getParameters()
    {
        return parameters;
    }

    public BigInteger getVersion()
    {
        return version.getValue();
    }

    public PKIFreeText getAlgorithm()
    {
        return algorithm;
    }
}
