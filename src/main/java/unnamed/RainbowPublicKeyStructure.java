/*
 * Holds public-key data as ASN.1 fields: a version or an object identifier, a count, two matrices
 * and a vector. The public constructor converts short arrays to byte arrays with RainbowUtil and
 * sets the version to 0. getInstance decodes a five-element sequence through the private
 * constructor, and toASN1Primitive writes back the same layout as a DER sequence. The matrix and
 * vector getters convert the stored bytes back into short arrays on each call.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.rainbow.util.RainbowUtil;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class RainbowPublicKeyStructure
    extends ASN1Object
{
    private ASN1Integer version;
    private ASN1Integer count;
    private byte[][] matrixA;
    private byte[][] matrixB;
    private byte[] vector;
    /**
     * oid is set only when element 0 of a decoded sequence is not an ASN1Integer. An instance
     * built from arrays never has it.
     */
    private ASN1ObjectIdentifier oid;

    public RainbowPublicKeyStructure(int dim, short[][] coeff_a, short[][] coeff_b, short[] coeff_b1)

    {
        this.version = new ASN1Integer(0L);
        // dim is stored as an ASN1Integer, and getCount reads it back as an int.
        this.count = new ASN1Integer(dim);
        this.matrixA = RainbowUtil.convertArray(coeff_a);
        this.matrixB = RainbowUtil.convertArray(coeff_b);
        this.vector = RainbowUtil.convertArray(coeff_b1);
    }

    private RainbowPublicKeyStructure(ASN1Sequence seq)
    {
        // Element 0 decides which field is filled. This constructor always sets exactly one of
        // version and oid and leaves the other null.
        if (seq.getObjectAt(0) instanceof ASN1Integer)
        {
            this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
        }
        else
        {
            this.oid = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        }
        this.count = ASN1Integer.getInstance(seq.getObjectAt(1));
        // Each octet string in the inner sequence becomes one row, so an inner sequence of 3 octet
        // strings gives matrixA 3 rows. Element 2 is converted with getInstance.
        ASN1Sequence matrixABytes = ASN1Sequence.getInstance(seq.getObjectAt(2));
        this.matrixA = new byte[matrixABytes.size()][];
        for (int i = 0; i < matrixABytes.size(); i++)
        {
            this.matrixA[i] = ASN1OctetString.getInstance(matrixABytes.getObjectAt(i)).getOctets();
        }

        // Elements 3 and 4 are cast directly, so if either is not already an ASN1Sequence a
        // ClassCastException is thrown.
        ASN1Sequence matrixBBytes = (ASN1Sequence) seq.getObjectAt(3);
        this.matrixB = new byte[matrixBBytes.size()][];
        for (int i = 0; i < matrixBBytes.size(); i++)
        {
            this.matrixB[i] = ASN1OctetString.getInstance(matrixBBytes.getObjectAt(i)).getOctets();
        }


        ASN1Sequence vectorBytes = (ASN1Sequence) seq.getObjectAt(4);
        // Only the first element of the vector sequence is read, and any further elements are
        // ignored. An empty sequence fails here.
        this.vector = ASN1OctetString.getInstance(vectorBytes.getObjectAt(0)).getOctets();
    }

    public static RainbowPublicKeyStructure getInstance(Object o)
    {
        if (o instanceof RainbowPublicKeyStructure)
        {
            return (RainbowPublicKeyStructure)o;
        }
        else if (o != null)
        {
            return new RainbowPublicKeyStructure(ASN1Sequence.getInstance(o));
        }
        return null;
    }


    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The method writes the version if present, otherwise the oid. A decoded structure
        // therefore keeps whichever kind of element 0 it was read with.
        v.add(this.version != null ? this.version : this.oid);
        v.add(this.count);

        ASN1EncodableVector matrixA = new ASN1EncodableVector();
        for (int i = 0; i < this.matrixA.length; i++)
        {
            matrixA.add(new DEROctetString(this.matrixA[i]));
        }
        v.add(new DERSequence(matrixA));

        ASN1EncodableVector matrixB = new ASN1EncodableVector();
        for (int i = 0; i < this.matrixB.length; i++)
        {
            matrixB.add(new DEROctetString(this.matrixB[i]));
        }
        v.add(new DERSequence(matrixB));

        // The vector is wrapped in its own one-element sequence, matching the read of
        // vectorBytes.getObjectAt(0).
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new DEROctetString(this.vector));
        v.add(new DERSequence(vector));

        return new DERSequence(v);
    }

    public short[][] getMatrixA()
    {
        return RainbowUtil.convertArray(this.matrixA);
    }

    public short[] getVector()
    {
        return RainbowUtil.convertArray(this.vector);
    }

    public short[][] getMatrixB()
    {
        return RainbowUtil.convertArray(this.matrixB);
    }

    public int getCount()
    {
        // intValue keeps only the low 32 bits, so a count outside the int range comes back
        // altered.
        return this.count.getValue().intValue();
    }

    public ASN1Integer getVersion()
    {
        // The result is null for a structure decoded with an object identifier in element 0.
        return this.version;
    }
}
