package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public class Gost3410Parameters
        extends org.bouncycastle.asn1.o {
    int paramSet;
    org.bouncycastle.asn1.m p, q, a;

    public Gost3410Parameters(int paramSet, BigInteger p, BigInteger q, BigInteger a) {
        this.paramSet = paramSet;
        this.p = new org.bouncycastle.asn1.m(p);
        this.q = new org.bouncycastle.asn1.m(q);
        this.a = new org.bouncycastle.asn1.m(a);
    }

    /**
     * Elements are read as paramSet, p, q, a, the same order e() writes them. Extra elements are
     * ignored; too few throw NoSuchElementException.
     */
    public Gost3410Parameters(org.bouncycastle.asn1.u seq) {
        Enumeration e = seq.u();

        paramSet = ((org.bouncycastle.asn1.m) e.nextElement()).t().intValue();
        p = (org.bouncycastle.asn1.m) e.nextElement();
        q = (org.bouncycastle.asn1.m) e.nextElement();
        a = (org.bouncycastle.asn1.m) e.nextElement();
    }

    /**
     * null returns null and an existing instance is returned as is. Anything that is neither
     * throws.
     */
    public static Gost3410Parameters getInstance(
            Object obj) {
        if (obj == null || obj instanceof Gost3410Parameters) {
            return (Gost3410Parameters) obj;
        } else if (obj instanceof org.bouncycastle.asn1.u) {
            return new Gost3410Parameters((org.bouncycastle.asn1.u) obj);
        } else {
            throw new IllegalArgumentException("Invalid GOST3410Parameter: " + obj.getClass().getName());
        }

    }

    public static Gost3410Parameters getInstance(
            org.bouncycastle.asn1.a0 obj,
            boolean explicit) {
        return getInstance(org.bouncycastle.asn1.u.r(obj, explicit));
    }

    @Override
    public org.bouncycastle.asn1.t e() {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

        v.a(new org.bouncycastle.asn1.m(paramSet));
        v.a(p);
        v.a(q);
        v.a(a);

        return new org.bouncycastle.asn1.r1(v);
    }

    /**
     * The generator is stored in field a.
     */
    public BigInteger getGenerator() {
        return a.s();
    }

    public int getParamSet() {
        return paramSet;
    }


    /**
     * Returns the same value as getParamSet.
     */
    public int getParamSetValue() {
        return paramSet;
    }


    public BigInteger getPrime() {
        return p.s();
    }

    public BigInteger getSubgroupOrder() {
        return q.s();
    }
}
