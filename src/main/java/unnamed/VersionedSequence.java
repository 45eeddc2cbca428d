/*
 * Models an ASN.1 SEQUENCE of an INTEGER version and an optional GeneralName. Instances come only
 * from fromObject, which returns an existing instance, null for null, or a parse of the input
 * sequence. toASN1Primitive writes the version and, when present, the GeneralName back as DER.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralName;

public class VersionedSequence extends ASN1Object {

	private ASN1Integer version;

	private GeneralName extension;

	private VersionedSequence(ASN1Sequence seq) {
		this.version = ASN1Integer.getInstance(seq.getObjectAt(0));
		// Any size other than 2 leaves the GeneralName null, so extra elements are lost on
		// re-encoding.
		if(seq.size() == 2) {
			this.extension = GeneralName.getInstance(seq.getObjectAt(1));
		}
	}


	public static VersionedSequence fromObject(Object obj)
	{
		if (obj instanceof VersionedSequence)
		{
			return (VersionedSequence)obj;
		}
		else if (obj != null)
		{
			return new VersionedSequence(ASN1Sequence.getInstance(obj));
		}

		return null;
	}


	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(version);
		if(null != extension) {
			vec.add(extension);
		}
		return new DERSequence(vec);
	}

	public GeneralName getExtension(){
		return extension;
	}
}
