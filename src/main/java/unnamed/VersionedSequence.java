package unnamed;

import org.bouncycastle.asn1.g;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.o;
import org.bouncycastle.asn1.r1;
import org.bouncycastle.asn1.t;
import org.bouncycastle.asn1.u;
import org.bouncycastle.asn1.x509.b0;

/**
 * There is no public constructor, so instances come only from fromObject.
 */
public class VersionedSequence extends o {

	private m version;

	private b0 extension;

	/**
	 * Element 0 is the version, and element 1 is read only when the sequence has exactly two
	 * elements.
	 */
	private VersionedSequence(u seq) {
		this.version = m.q(seq.t(0));
		if(seq.size() == 2) {
			this.extension = b0.k(seq.t(1));
		}
	}


	/**
	 * Returns the same instance if already of this type, null for null, otherwise parses the
	 * object as a sequence.
	 */
	public static VersionedSequence fromObject(Object obj)
	{
		if (obj instanceof VersionedSequence)
		{
			return (VersionedSequence)obj;
		}
		else if (obj != null)
		{
			return new VersionedSequence(u.q(obj));
		}

		return null;
	}


	@Override
	public t e() {
		g vec = new g();
		vec.a(version);
		// The extension is written only when present, so a one-element input re-encodes as one
		// element.
		if(null != extension) {
			vec.a(extension);
		}
		return new r1(vec);
	}

	public b0 getExtension(){
		return extension;
	}
}
