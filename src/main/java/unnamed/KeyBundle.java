/*
 * Holds two integers, three byte arrays and an AlgorithmIdentifier, and maps them to and from a
 * six-element DER SEQUENCE in the order height, layers, seed, root, publicSeed, algorithm. The
 * public constructor stores the encodings of a GF2mField, a polynomial and a Permutation. The
 * getters rebuild those objects from the stored bytes on each call, so each call returns a new
 * object.
 */
package unnamed;

import org.bouncycastle.pqc.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM;
import org.bouncycastle.pqc.math.linearalgebra.Permutation;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class KeyBundle
    extends ASN1Object
{
    private int height;
    private int layers;
    private byte[] seed;
    private byte[] root;
    private byte[] publicSeed;
    private AlgorithmIdentifier algorithm;

    public KeyBundle(int height, int layers, GF2mField seed, PolynomialGF2mSmallM tree, Permutation publicSeed, AlgorithmIdentifier algorithm)
    {
        this.height = height;
        this.layers = layers;
        this.seed = seed.getEncoded();
        this.root = tree.getEncoded();
        this.publicSeed = publicSeed.getEncoded();
        this.algorithm = algorithm;
    }

    /**
     * Expects INTEGER, INTEGER, three OCTET STRINGs and an AlgorithmIdentifier at positions 0 to
     * 5; any other element type throws ClassCastException, and intValue keeps only the low 32 bits
     * of a larger integer.
     */
    private KeyBundle(ASN1Sequence seq)
    {
        height = ((ASN1Integer)seq.getObjectAt(0)).getValue().intValue();
        layers = ((ASN1Integer)seq.getObjectAt(1)).getValue().intValue();
        seed = ((ASN1OctetString)seq.getObjectAt(2)).getOctets();
        root = ((ASN1OctetString)seq.getObjectAt(3)).getOctets();
        publicSeed = ((ASN1OctetString)seq.getObjectAt(4)).getOctets();

        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(5));
    }

    /**
     * Returns null for null input.
     */
    public static KeyBundle getInstance(Object o)
    {
        if (o instanceof KeyBundle)
        {
            return (KeyBundle)o;
        }
        else if (o != null)
        {
            return new KeyBundle(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(height));
        v.add(new ASN1Integer(layers));

        v.add(new DEROctetString(seed));
        v.add(new DEROctetString(root));
        v.add(new DEROctetString(publicSeed));
        v.add(algorithm);

        return new DERSequence(v);
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public GF2mField getSeedParameters()
    {
        return new GF2mField(seed);
    }

    /**
     * The root bytes are decoded over the field rebuilt from seed, so root only makes sense
     * together with that seed.
     */
    public PolynomialGF2mSmallM getTreeParameters()
    {
        return new PolynomialGF2mSmallM(getSeedParameters(), root);
    }

    public int getLayers()
    {
        return layers;
    }

    public int getHeight()
    {
        return height;
    }

    public Permutation getPublicSeedParameters()
    {
        return new Permutation(publicSeed);
    }
}
