package unnamed;

import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;
import org.bouncycastle.asn1.x509.p;

public class OptionalPairSequence extends o {
	private ContentInfo primary;
	private p optional;

	/**
	 * The optional element is left null by this constructor.
	 */
	public OptionalPairSequence(ContentInfo primary){
		this.primary = primary;
	}

	/**
	 * Element 0 is required, and element 1 is read only when the sequence has exactly two
	 * elements.
	 */
	private OptionalPairSequence(u seq)
	{

		this.primary = ContentInfo.getInstance(seq.t(0));
		if (seq.size() == 2) {
			this.optional = p.j(seq.t(1));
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
			return new OptionalPairSequence(u.q(obj));
		}

		return null;
	}


	@Override
	public t e() {
		g vec = new g();
		vec.a(primary);
		// The optional element is written only when present, so a one-element input re-encodes as
		// one element.
		if (null != optional) {
			vec.a(optional);
		}
		return new r1(vec);
	}

	public p getOptional(){
		return optional;
	}

	/**
	 * Returns the same field as getOptional.
	 */
	public p getOptionalPart(){
		return optional;
	}

	public ContentInfo getPrimary(){
		return primary;
	}
}
