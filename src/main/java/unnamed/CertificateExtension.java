/*
 * Parses and rebuilds an ASN.1 sequence made of a required inner sequence followed by up to two
 * optional, explicitly tagged sequences. getInstance turns its input into a sequence, and the
 * private constructor splits it into names, policies and points. toASN1Primitive writes these back
 * in the same order, with policies under tag 0 and points under tag 1. The getters convert the
 * stored elements into typed objects on every call, and the optional ones return null when their
 * field was never read.
 */
package unnamed;

import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import java.util.Enumeration;

public class CertificateExtension
	extends org.bouncycastle.asn1.ASN1Object
{
	private org.bouncycastle.asn1.ASN1Sequence	names;

	private org.bouncycastle.asn1.ASN1Sequence		policies;

	private org.bouncycastle.asn1.ASN1Sequence		points;

	private CertificateExtension(
		org.bouncycastle.asn1.ASN1Sequence  seq)
	{
		Enumeration e = seq.getObjects();

		// The first element is taken without any check, so it is required and is never treated as
		// a tagged field.
		this.names = org.bouncycastle.asn1.ASN1Sequence.getInstance(e.nextElement());

		while (e.hasMoreElements())
		{
			org.bouncycastle.asn1.ASN1TaggedObject o = org.bouncycastle.asn1.ASN1TaggedObject.getInstance(e.nextElement());

			// An element whose getTagNo() is 0 fills policies. Any other value fills points, and a repeat
			// overwrites the earlier one.
			if (o.getTagNo() == 0)
			{
				this.policies = org.bouncycastle.asn1.ASN1Sequence.getInstance(o, true);
			}
			else
			{
				this.points = org.bouncycastle.asn1.ASN1Sequence.getInstance(o, true);
			}
		}
	}

	/**
	 * A null field is skipped rather than encoded, so a field that was absent when decoding stays
	 * absent when encoding.
	 */
	private void addTagged(org.bouncycastle.asn1.ASN1EncodableVector v, int tagNo, org.bouncycastle.asn1.ASN1Encodable obj)
	{
		if (obj != null)
		{
			v.add(new org.bouncycastle.asn1.DERTaggedObject(true, tagNo, obj));
		}
	}

	/**
	 * @return an CertificateExtension object from the given object.
	 * @param obj
	 */
	public static CertificateExtension getInstance(
		Object  obj)
	{
		// An existing instance is returned as is and null gives null; anything else is accepted or
		// rejected by ASN1Sequence.getInstance.
		if (obj instanceof CertificateExtension)
		{
			return (CertificateExtension)obj;
		}

		if (obj != null)
		{
			return new CertificateExtension(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
	{
		org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

		// Names goes first to match the constructor, which reads the first element as names; a
		// points element read under tag 2 is written back under tag 1.
		v.add(names);

		addTagged(v, 0, policies);
		addTagged(v, 1, points);

		return new org.bouncycastle.asn1.DERSequence(v);
	}

	public org.bouncycastle.asn1.x509.CertificateList[] getPoints()
	{
		if (this.points == null)
		{
			return null;
		}

		// A new array is built on each call by converting each stored element, so the caller gets
		// a fresh array each time.
		int sz = this.points.size();

		org.bouncycastle.asn1.x509.CertificateList[] tmp = new org.bouncycastle.asn1.x509.CertificateList[sz];
		for (int i = 0; i != sz; i++)
		{
			tmp[i] = org.bouncycastle.asn1.x509.CertificateList.getInstance(this.points.getObjectAt(i));
		}

		return tmp;
	}

	public PolicyQualifierInfo[] getPolicies()
	{
		if (this.policies == null)
		{
			return null;
		}

		int sz = this.policies.size();

		PolicyQualifierInfo[] tmp = new PolicyQualifierInfo[sz];
		for (int i = 0; i != sz; i++)
		{
			tmp[i] = PolicyQualifierInfo.getInstance(this.policies.getObjectAt(i));
		}

		return tmp;
	}

	public VersionedAlgorithmInfo[] getNames()
	{
		// Unlike the other two getters, this one has no null check, because names is always read
		// in the constructor.
		int sz = this.names.size();

		VersionedAlgorithmInfo[] tmp = new VersionedAlgorithmInfo[sz];

		for (int i = 0; i != sz; i++)
		{
			tmp[i] = VersionedAlgorithmInfo.getInstance(names.getObjectAt(i));
		}

		return tmp;
	}
}
