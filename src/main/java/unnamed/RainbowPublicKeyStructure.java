package unnamed;

import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.n1;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.p;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;

public class RainbowPublicKeyStructure
    extends o
{
    private m version;
    private m count;
    private byte[][] matrixA;
    private byte[][] matrixB;
    private byte[] vector;
    private p oid;

    /**
     * New keys always get version 0, and oid stays null.
     */
    public RainbowPublicKeyStructure(int dim, short[][] coeff_a, short[][] coeff_b, short[] coeff_b1)

    {
        this.version = new m(0L);
        this.count = new m(dim);
        this.matrixA = RainbowArrayUtils.toByteMatrix(coeff_a);
        this.matrixB = RainbowArrayUtils.toByteMatrix(coeff_b);
        this.vector = RainbowArrayUtils.toByteArray(coeff_b1);
    }

    /**
     * Element 0 is either an integer version or an OID, and only one of the two fields is set.
     * Elements 2 and 3 hold one octet string per matrix row. Element 4 is a sequence whose first
     * octet string is the vector.
     */
    private RainbowPublicKeyStructure(u seq)
    {
        if (seq.t(0) instanceof m)
        {
            this.version = m.q(seq.t(0));
        }
        else
        {
            this.oid = p.v(seq.t(0));
        }
        this.count = m.q(seq.t(1));
        u matrixABytes = u.q(seq.t(2));
        this.matrixA = new byte[matrixABytes.size()][];
        for (int i = 0; i < matrixABytes.size(); i++)
        {
            this.matrixA[i] = q.q(matrixABytes.t(i)).s();
        }

        // The direct casts here throw ClassCastException if element 3 or 4 is not a sequence.
        u matrixBBytes = (u) seq.t(3);
        this.matrixB = new byte[matrixBBytes.size()][];
        for (int i = 0; i < matrixBBytes.size(); i++)
        {
            this.matrixB[i] = q.q(matrixBBytes.t(i)).s();
        }


        u vectorBytes = (u) seq.t(4);
        this.vector = q.q(vectorBytes.t(0)).s();
    }

    public static RainbowPublicKeyStructure getInstance(Object o)
    {
        if (o instanceof RainbowPublicKeyStructure)
        {
            return (RainbowPublicKeyStructure)o;
        }
        else if (o != null)
        {
            return new RainbowPublicKeyStructure(u.q(o));
        }
        return null;
    }


    @Override
    public t e()
    {
        g v = new g();
        // Whichever of version or oid was set is written, so the first element keeps its original
        // form on re-encoding.
        v.a(this.version != null ? this.version : this.oid);
        v.a(this.count);

        g matrixA = new g();
        for (int i = 0; i < this.matrixA.length; i++)
        {
            matrixA.a(new n1(this.matrixA[i]));
        }
        v.a(new r1(matrixA));

        g matrixB = new g();
        for (int i = 0; i < this.matrixB.length; i++)
        {
            matrixB.a(new n1(this.matrixB[i]));
        }
        v.a(new r1(matrixB));

        // The vector is wrapped in its own one-element sequence, matching the read of
        // vectorBytes.t(0).
        g vector = new g();
        vector.a(new n1(this.vector));
        v.a(new r1(vector));

        return new r1(v);
    }

    public short[][] getMatrixA()
    {
        return RainbowArrayUtils.toShortMatrix(this.matrixA);
    }

    public short[] getVector()
    {
        return RainbowArrayUtils.toShortArray(this.vector);
    }

    public short[][] getMatrixB()
    {
        return RainbowArrayUtils.toShortMatrix(this.matrixB);
    }

    public int getCount()
    {
        return this.count.t().intValue();
    }

    /**
     * This returns null when the structure was parsed with an OID in place of a version.
     */
    public m getVersion()
    {
        return this.version;
    }
}
