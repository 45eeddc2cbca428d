/*
 * Models an ASN.1 SEQUENCE of a ContentInfo followed by an optional CertificateList. Parsing goes
 * through fromObject and the private constructor. Encoding emits the CertificateList only when it
 * is set, so a one-element sequence parses and re-encodes as one element.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;

public class OptionalPairSequence extends ASN1Object {
	private ContentInfo primary;
	private CertificateList optional;

	/**
	 * No setter exists for the CertificateList, so objects built here always encode a single
	 * element.
	 */
	public OptionalPairSequence(ContentInfo primary){
		this.primary = primary;
	}

	private OptionalPairSequence(ASN1Sequence seq)
	{

		this.primary = ContentInfo.getInstance(seq.getObjectAt(0));
		// Only a size of exactly 2 reads the second element; at larger sizes it stays null and
		// extra elements are dropped.
		if (seq.size() == 2) {
			this.optional = CertificateList.getInstance(seq.getObjectAt(1));
		}
	}


	public static OptionalPairSequence fromObject(Object obj)
	{
		if (obj instanceof OptionalPairSequence)
		{
			return (OptionalPairSequence)obj;
		}
		else if (obj != null)
		{
			return new OptionalPairSequence(ASN1Sequence.getInstance(obj));
		}

		return null;
	}


	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(primary);
		if (null != optional) {
			vec.add(optional);
		}
		return new DERSequence(vec);
	}

	public CertificateList getOptional(){
		return optional;
	}

	public CertificateList getOptionalPart(){
		return optional;
	}

	public ContentInfo getPrimary(){
		return primary;
	}
}
