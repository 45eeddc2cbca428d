package unnamed;

import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;
import org.bouncycastle.asn1.x509.b;

/**
 * Holds two elements encoded as a sequence of exactly two.
 */
public class ItemPairSequence extends o {
	private final b firstPart;
	private final b secondPart;

	private ItemPairSequence(u seq)
	{
		// Any size other than two throws IllegalArgumentException.
		if (seq.size() != 2)
		{
			throw new IllegalArgumentException("ASN.1 SEQUENCE should be of length 2");
		}

		this.firstPart = b.k(seq.t(0));
		this.secondPart = b.k(seq.t(1));
	}


	public ItemPairSequence(b firstPart, b secondPart){
		this.firstPart = firstPart;
		this.secondPart = secondPart;
	}

	/**
	 * Returns the same instance if already of this type, null for null, otherwise parses the
	 * object as a sequence.
	 */
	public static ItemPairSequence fromObject(Object obj)
	{
		if (obj instanceof ItemPairSequence)
		{
			return (ItemPairSequence)obj;
		}
		else if (obj != null)
		{
			return new ItemPairSequence(u.q(obj));
		}

		return null;
	}


	@Override
	public t e() {
		// Elements are added first then second, matching the index order read by the parsing
		// constructor.
		g vec = new g();
		vec.a(firstPart);
		vec.a(secondPart);
		return new r1(vec);
	}

	public b getSecondPart(){
		return secondPart;
	}

	public b getFirstPart(){
		return firstPart;
	}
}
