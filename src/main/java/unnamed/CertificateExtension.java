package unnamed;

import java.util.Enumeration;

/**
 * Holds a required names sequence plus optional policies and points, read from and written back to
 * one sequence.
 */
public class CertificateExtension
	extends org.bouncycastle.asn1.o
{
	private org.bouncycastle.asn1.u	names;

	private org.bouncycastle.asn1.u		policies;

	private org.bouncycastle.asn1.u		points;

	private CertificateExtension(
		org.bouncycastle.asn1.u  seq)
	{
		// An empty input throws NoSuchElementException at the first nextElement call.
		Enumeration e = seq.u();

		this.names = org.bouncycastle.asn1.u.q(e.nextElement());

		while (e.hasMoreElements())
		{
			org.bouncycastle.asn1.a0 o = org.bouncycastle.asn1.a0.q(e.nextElement());

			// An element whose d() is 0 fills policies. Any other value fills points, and a repeat
			// overwrites the earlier one.
			if (o.d() == 0)
			{
				this.policies = org.bouncycastle.asn1.u.r(o, true);
			}
			else
			{
				this.points = org.bouncycastle.asn1.u.r(o, true);
			}
		}
	}

	private void addTagged(org.bouncycastle.asn1.g v, int tagNo, org.bouncycastle.asn1.f obj)
	{
		// Absent optional parts are omitted rather than written empty.
		if (obj != null)
		{
			v.a(new org.bouncycastle.asn1.y1(true, tagNo, obj));
		}
	}

	/**
	 * @return an CertificateExtension object from the given object.
	 * @param obj
	 */
	public static CertificateExtension getInstance(
		Object  obj)
	{
		if (obj instanceof CertificateExtension)
		{
			return (CertificateExtension)obj;
		}

		if (obj != null)
		{
			return new CertificateExtension(org.bouncycastle.asn1.u.q(obj));
		}

		return null;
	}

	public org.bouncycastle.asn1.t e()
	{
		org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();

		v.a(names);

		// Written as names, then 0, then 1, so the constructor reads this output back into the
		// same fields.
		addTagged(v, 0, policies);
		addTagged(v, 1, points);

		return new org.bouncycastle.asn1.r1(v);
	}

	public org.bouncycastle.asn1.x509.p[] getPoints()
	{
		if (this.points == null)
		{
			// Absent points give null, not an empty array.
			return null;
		}

		int sz = this.points.size();

		org.bouncycastle.asn1.x509.p[] tmp = new org.bouncycastle.asn1.x509.p[sz];
		for (int i = 0; i != sz; i++)
		{
			tmp[i] = org.bouncycastle.asn1.x509.p.j(this.points.t(i));
		}

		return tmp;
	}

	public PolicyQualifier[] getPolicies()
	{
		if (this.policies == null)
		{
			return null;
		}

		int sz = this.policies.size();

		PolicyQualifier[] tmp = new PolicyQualifier[sz];
		for (int i = 0; i != sz; i++)
		{
			tmp[i] = PolicyQualifier.getInstance(this.policies.t(i));
		}

		return tmp;
	}

	public VersionedAlgorithmInfo[] getNames()
	{
		int sz = this.names.size();

		VersionedAlgorithmInfo[] tmp = new VersionedAlgorithmInfo[sz];

		for (int i = 0; i != sz; i++)
		{
			tmp[i] = VersionedAlgorithmInfo.getInstance(names.t(i));
		}

		return tmp;
	}
}
