/*
 * Reads a streamed ASN.1 sequence whose first element is an object identifier version and whose
 * second is a tagged object. It keeps a parser for the tagged object's content.
 */
package unnamed;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1TaggedObjectParser;

public class TaggedSignatureData
{
    private ASN1ObjectIdentifier version;
    private ASN1TaggedObjectParser tagged;
    public TaggedSignatureData(ASN1SequenceParser aIn)
            throws IOException
    {
        // Order matters: the version must come first and the tagged object second, and a
        // differently typed element fails the cast.
        version = (ASN1ObjectIdentifier)aIn.readObject(); // read in the version
        tagged = (ASN1TaggedObjectParser) aIn.readObject();
    }


    public ASN1Encodable getTaggedObject(int tagNo)
            throws IOException
    {
        // Asks for the explicitly tagged content under tagNo; gives null when the sequence ended
        // after the version.
        return tagged != null ? tagged.getObjectParser(tagNo, true) : null;
    }

    public ASN1ObjectIdentifier getVersion()
    {
        return version;
    }
}
