package unnamed;

import org.bouncycastle.asn1.a0;
import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.m0;
import org.bouncycastle.asn1.n1;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;
import org.bouncycastle.asn1.x509.b;

public class EncryptedKeyContainer
    extends o
{
    private m version;
    private b algorithm;
    private KeyContainerParams params;
    private q encryptedData;

    /**
     * Exactly four elements are read in a fixed order: version, algorithm, params and data. A
     * shorter sequence fails, and element 0 must already be an m or the cast throws.
     */
    private EncryptedKeyContainer(u seq)
    {
        version = (m)seq.t(0);
        algorithm = b.k(seq.t(1));
        params = KeyContainerParams.getInstance(seq.t(2));
        encryptedData = q.q(seq.t(3));
    }

    public EncryptedKeyContainer(b algorithm, KeyContainerParams params, byte[] encryptedData)
    {
        // New containers always get version 0.
        this.version = new m(0L);
        this.algorithm = algorithm;
        this.params = params;
        this.encryptedData = new n1(encryptedData);
    }

    /**
     * An existing instance is returned as is, and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static EncryptedKeyContainer getInstance(Object o)
    {
        if (o instanceof EncryptedKeyContainer)
        {
            return (EncryptedKeyContainer)o;
        }

        if (o != null)
        {
            return new EncryptedKeyContainer(u.q(o));
        }

        return null;
    }

    public static EncryptedKeyContainer getTaggedInstance(a0 obj, boolean explicit)
    {
        return getInstance(u.r(obj, explicit));
    }

    @Override
    public t e()
    {
        // All four fields are written, none of them optional, in the order the sequence
        // constructor reads them.
        g v = new g();
        v.a(version);
        v.a(algorithm);
        v.a(params);
        v.a(encryptedData);

        return new m0(v);
    }

    public byte[] getEncryptedData()
    {
        return encryptedData.s();
    }

    public b getAlgorithm()
    {
        return algorithm;
    }

    public KeyContainerParams getParams()
    {
        return params;
    }

    public m getVersion()
    {
        return version;
    }
}
