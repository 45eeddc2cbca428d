/*
 * ASN.1 structure of one or two elements: content that is either a bare octet string or a
 * DigestInfo, then an optional IssuerSerial. Parsing picks the content form from the first
 * element's type. The getters hide the difference, treating a bare octet string as a SHA-1 value
 * and supplying that algorithm. Encoding writes the content, then the IssuerSerial when it is set.
 */
package unnamed;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class SignatureContainer extends ASN1Object
{
    /**
     * Holds either an ASN1OctetString or a DigestInfo; the getters check its primitive type to
     * tell which.
     */
    private ASN1Encodable  content;
    private org.bouncycastle.asn1.x509.IssuerSerial algorithmParams;

    private SignatureContainer(
            ASN1Sequence seq)
    {
        // Only sizes 1 and 2 are accepted; for example a three-element sequence throws "Bad
        // sequence size: 3".
        if (seq.size() < 1 || seq.size() > 2)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        // The type of the first element decides the form: an octet string is kept as it is, and
        // anything else is handed to DigestInfo.getInstance.
        boolean isContentInfo = seq.getObjectAt(0).toASN1Primitive() instanceof ASN1OctetString;

        content = (isContentInfo) ? ASN1OctetString.getInstance(seq.getObjectAt(0)) : org.bouncycastle.asn1.x509.DigestInfo.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1)
        {
            algorithmParams = org.bouncycastle.asn1.x509.IssuerSerial.getInstance(seq.getObjectAt(1));
        }
    }

    /**
     * Both public constructors build the DigestInfo form; the bare octet string form only comes
     * from parsing.
     */
    public SignatureContainer(
            org.bouncycastle.asn1.x509.AlgorithmIdentifier content,
            byte[]              keyBytes)
    {
        // algorithmParams stays null, so this instance encodes as a one-element sequence.
        this.content = new org.bouncycastle.asn1.x509.DigestInfo(content, keyBytes);
    }

    public SignatureContainer(
            org.bouncycastle.asn1.x509.AlgorithmIdentifier algor,
            byte[]              keyBytes,
            org.bouncycastle.asn1.x509.IssuerSerial parameters)
    {
        this.content = new org.bouncycastle.asn1.x509.DigestInfo(algor, keyBytes);
        this.algorithmParams = parameters;
    }

    public static SignatureContainer getInstance(
            Object obj)
    {
        if (obj instanceof SignatureContainer)
        {
            return (SignatureContainer)obj;
        }
        else if (obj != null)
        {
            return new SignatureContainer(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(content);

        if (algorithmParams != null)
        {
            v.add(algorithmParams);
        }

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    /**
     * For the octet string form, a new SHA-1 identifier with no parameters is built on each call;
     * otherwise the DigestInfo's own algorithm is returned.
     */
    public org.bouncycastle.asn1.x509.AlgorithmIdentifier getAlgorithm()
    {
        if (content.toASN1Primitive() instanceof ASN1OctetString)
        {
            return new org.bouncycastle.asn1.x509.AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
        }

        return org.bouncycastle.asn1.x509.DigestInfo.getInstance(content).getAlgorithmId();
    }

    /**
     * Returns the raw octets for the octet string form, or the DigestInfo's digest bytes
     * otherwise.
     */
    public byte[] getSignatureBytes()
    {
        if (content.toASN1Primitive() instanceof ASN1OctetString)
        {
            return ((ASN1OctetString)content.toASN1Primitive()).getOctets();
        }

        return org.bouncycastle.asn1.x509.DigestInfo.getInstance(content).getDigest();
    }

    public org.bouncycastle.asn1.x509.IssuerSerial getAlgorithmParams()
    {
        // Null when the parsed sequence had one element or a constructor without parameters was
        // used.
        return algorithmParams;
    }
}
