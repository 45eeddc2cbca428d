/*
 * Wraps an ASN.1 SEQUENCE holding exactly two AlgorithmIdentifier values, kept in order as first
 * and second. fromObject returns an existing instance unchanged, null for null, and otherwise
 * parses the input as a sequence through the private constructor. toASN1Primitive writes both
 * values back in the same order as a DER sequence, so parsing and encoding round-trip.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class ItemPairSequence extends ASN1Object {
	private final AlgorithmIdentifier firstPart;
	private final AlgorithmIdentifier secondPart;

	private ItemPairSequence(ASN1Sequence seq)
	{
		// A sequence of 1 or 3 elements is rejected here rather than read in part.
		if (seq.size() != 2)
		{
			throw new IllegalArgumentException("ASN.1 SEQUENCE should be of length 2");
		}

		this.firstPart = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		this.secondPart = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
	}


	public ItemPairSequence(AlgorithmIdentifier firstPart, AlgorithmIdentifier secondPart){
		this.firstPart = firstPart;
		this.secondPart = secondPart;
	}

	public static ItemPairSequence fromObject(Object obj)
	{
		if (obj instanceof ItemPairSequence)
		{
			return (ItemPairSequence)obj;
		}
		else if (obj != null)
		{
			return new ItemPairSequence(ASN1Sequence.getInstance(obj));
		}

		return null;
	}


	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(firstPart);
		vec.add(secondPart);
		return new DERSequence(vec);
	}

	public AlgorithmIdentifier getSecondPart(){
		return secondPart;
	}

	public AlgorithmIdentifier getFirstPart(){
		return firstPart;
	}
}
