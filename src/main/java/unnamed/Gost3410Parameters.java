/*
 * Holds a parameter set number and the integers p, q and a as an ASN.1 object that round-trips
 * through a DER SEQUENCE in that order. It is built from BigIntegers or from a parsed sequence,
 * getInstance accepts an existing instance, a sequence or a tagged object, and the getters return
 * the integers as positive BigIntegers.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public class Gost3410Parameters
        extends org.bouncycastle.asn1.ASN1Object {
    /**
     * A decoded set number keeps only its low 32 bits, since it is read with BigInteger.intValue.
     */
    int paramSet;
    org.bouncycastle.asn1.ASN1Integer p, q, a;

    public Gost3410Parameters(int paramSet, BigInteger p, BigInteger q, BigInteger a) {
        this.paramSet = paramSet;
        this.p = new org.bouncycastle.asn1.ASN1Integer(p);
        this.q = new org.bouncycastle.asn1.ASN1Integer(q);
        this.a = new org.bouncycastle.asn1.ASN1Integer(a);
    }

    /**
     * Elements are read as paramSet, p, q, a, the same order toASN1Primitive() writes them. Extra elements are
     * ignored; too few throw NoSuchElementException.
     */
    public Gost3410Parameters(org.bouncycastle.asn1.ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        paramSet = ((org.bouncycastle.asn1.ASN1Integer) e.nextElement()).getValue().intValue();
        p = (org.bouncycastle.asn1.ASN1Integer) e.nextElement();
        q = (org.bouncycastle.asn1.ASN1Integer) e.nextElement();
        a = (org.bouncycastle.asn1.ASN1Integer) e.nextElement();
    }

    public static Gost3410Parameters getInstance(
            Object obj) {
        // A null argument returns null rather than throwing, and an existing instance is returned
        // as is.
        if (obj == null || obj instanceof Gost3410Parameters) {
            return (Gost3410Parameters) obj;
        } else if (obj instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return new Gost3410Parameters((org.bouncycastle.asn1.ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException("Invalid GOST3410Parameter: " + obj.getClass().getName());
        }

    }

    public static Gost3410Parameters getInstance(
            org.bouncycastle.asn1.ASN1TaggedObject obj,
            boolean explicit) {
        // explicit goes to ASN1Sequence.getInstance, which unwraps the tag before the sequence is
        // parsed.
        return getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(new org.bouncycastle.asn1.ASN1Integer(paramSet));
        v.add(p);
        v.add(q);
        v.add(a);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public BigInteger getGenerator() {
        // getPositiveValue reads the encoded bytes of a as unsigned.
        return a.getPositiveValue();
    }

    public int getParamSet() {
        return paramSet;
    }


    public int getParamSetValue() {
        return paramSet;
    }


    public BigInteger getPrime() {
        return p.getPositiveValue();
    }

    public BigInteger getSubgroupOrder() {
        return q.getPositiveValue();
    }
}
