/*
 * Holds a password-encrypted key as an ASN.1 structure with four fields: a version integer, an
 * algorithm identifier, PBKDF2 parameters and the encrypted bytes. getInstance and
 * getTaggedInstance decode these fields from a sequence through the private constructor.
 * toASN1Primitive writes the same four fields in the same order as a BER sequence. The public
 * constructor builds a container from parts and fixes the version at 0.
 */
package unnamed;

import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class EncryptedKeyContainer
    extends ASN1Object
{
    private ASN1Integer version;
    private AlgorithmIdentifier algorithm;
    private PBKDF2Params params;
    private ASN1OctetString encryptedData;

    /**
     * Exactly four elements are read in a fixed order: version, algorithm, params and data. A
     * shorter sequence fails, and element 0 must already be an ASN1Integer or the cast throws.
     */
    private EncryptedKeyContainer(ASN1Sequence seq)
    {
        // The direct cast throws ClassCastException if element 0 is not an ASN1Integer. The other
        // three elements go through getInstance conversions instead.
        version = (ASN1Integer)seq.getObjectAt(0);
        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        params = PBKDF2Params.getInstance(seq.getObjectAt(2));
        encryptedData = ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    public EncryptedKeyContainer(AlgorithmIdentifier algorithm, PBKDF2Params params, byte[] encryptedData)
    {
        // Every container built from parts gets version 0. Only a decoded container can carry
        // another version.
        this.version = new ASN1Integer(0L);
        this.algorithm = algorithm;
        this.params = params;
        // The raw bytes are wrapped in a DEROctetString here, and getEncryptedData unwraps them
        // again through getOctets.
        this.encryptedData = new DEROctetString(encryptedData);
    }

    /**
     * An existing instance is returned unchanged and null gives null. Any other object must
     * convert to an ASN1Sequence, or ASN1Sequence.getInstance throws.
     */
    public static EncryptedKeyContainer getInstance(Object o)
    {
        if (o instanceof EncryptedKeyContainer)
        {
            return (EncryptedKeyContainer)o;
        }

        if (o != null)
        {
            return new EncryptedKeyContainer(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public static EncryptedKeyContainer getTaggedInstance(ASN1TaggedObject obj, boolean explicit)
    {
        // The tagged object is unwrapped as a sequence, using the explicit flag to choose between
        // explicit and implicit tagging, and the sequence is then decoded through getInstance.
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // The elements are added in the exact order the sequence constructor reads them: version,
        // algorithm, params, data. Reordering them would break decoding of what this method
        // writes.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(algorithm);
        v.add(params);
        v.add(encryptedData);

        return new BERSequence(v);
    }

    public byte[] getEncryptedData()
    {
        return encryptedData.getOctets();
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public PBKDF2Params getParams()
    {
        return params;
    }

    public ASN1Integer getVersion()
    {
        return version;
    }
}
