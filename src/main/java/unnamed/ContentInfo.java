/*
 * Models the CMS ContentInfo structure: an object identifier naming the content type, plus
 * optional content under an explicit [0] tag. An instance is either built directly from both parts
 * or parsed from an ASN.1 sequence through the sequence constructor, getInstance or
 * getInstanceTagged. toASN1Primitive writes it back as a BER sequence of the same shape, adding
 * the tagged element only when content is present.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;

public class ContentInfo   extends ASN1Object implements OidConstants
{
    private ASN1ObjectIdentifier contentType;
    /**
     * Null when the parsed sequence had only one element or the caller passed null.
     */
    private ASN1Encodable             content;

    public ContentInfo(
            ASN1ObjectIdentifier contentType,
            ASN1Encodable         content)
    {
        this.contentType = contentType;
        this.content = content;                   // OPTIONAL
    }

    public ContentInfo(
            ASN1Sequence seq)
    {
        // One element means type only and two means type plus content; any other size is rejected.
        if (seq.size() < 1 || seq.size() > 2)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        // The cast throws ClassCastException if the first element is not an object identifier.
        contentType = (ASN1ObjectIdentifier)seq.getObjectAt(0);

        if (seq.size() > 1)
        {
            ASN1TaggedObject tagged = (ASN1TaggedObject)seq.getObjectAt(1);
            // Only an explicit tag numbered 0 is accepted, matching the [0] EXPLICIT in the
            // definition below.
            if (!tagged.isExplicit()
                    || tagged.getTagNo() != 0)
            {
                throw new IllegalArgumentException( "Bad tag for 'content'");
            }

            // getObject unwraps the tag, so content holds the inner value.
            content = tagged.getObject();
        }
    }

    public static ContentInfo getInstance(
            Object obj)
    {
        // An existing instance is returned as it is, null maps to null, and anything else must be
        // convertible to an ASN1Sequence.
        if (obj instanceof ContentInfo)
        {
            return (ContentInfo)obj;
        }

        if (obj != null)
        {
            return new ContentInfo(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public static ContentInfo getInstanceTagged(ASN1TaggedObject taggedObject,
                                                boolean isExplicit)
    {
        // isExplicit tells whether the outer tag wraps the sequence or replaces its own tag.
        return getInstance(ASN1Sequence.getInstance(taggedObject, isExplicit));
    }

    /**
     * <pre>
     * ContentInfo ::= Sequence {
     *                          contentType ContentType,
     *
     *                          content
     *                          [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
     * </pre>
     */
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector	v = new ASN1EncodableVector();
        v.add(contentType);

        if (content != null)
        {
            // This constructor makes an explicit tag, which is the form the sequence constructor
            // requires, so encoding and parsing round-trip.
            v.add(new BERTaggedObject(0, content));
        }

        return new BERSequence(v);
    }

    public ASN1Encodable getContent()
    {
        return content;
    }

    public ASN1ObjectIdentifier getContentType()
    {
        return contentType;
    }
}
