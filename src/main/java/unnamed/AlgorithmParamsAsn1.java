package unnamed;

import java.io.IOException;
import java.security.AlgorithmParameters;

/**
 * Converts algorithm parameters to and from ASN.1, falling back to the
 * default encoding when the "ASN.1" format is not supported.
 **/

public class AlgorithmParamsAsn1 {
	private AlgorithmParamsAsn1() {
	}

	/**
	 * Uses the "ASN.1" encoding, or the provider's default encoding if that format throws.
	 */
	public static org.bouncycastle.asn1.ASN1Encodable decodeAsn1(AlgorithmParameters params)
		throws IOException {
		try {
			return org.bouncycastle.asn1.ASN1Primitive.fromByteArray(params.getEncoded("ASN.1"));
		} catch (Exception e) {
			return org.bouncycastle.asn1.ASN1Primitive.fromByteArray(params.getEncoded());
		}
	}

	/**
	 * Same fallback as decodeAsn1, for the init direction.
	 */
	public static void encodeAsn1(
		AlgorithmParameters params,
		org.bouncycastle.asn1.ASN1Encodable asn1Struct)
		throws IOException {
		try {
			params.init(asn1Struct.toASN1Primitive().getEncoded(), "ASN.1");
		} catch (Exception e) {
			params.init(asn1Struct.toASN1Primitive().getEncoded());
		}
	}
}
