/*
 * Holds two version strings as PrintableStrings and maps them to and from a two-element ASN.1
 * sequence. Instances come from the string constructor or from getInstance, which parses an
 * encoded sequence. toASN1Primitive writes the LDS version first and the Unicode version second,
 * the same order the parsing constructor reads.
 */
package unnamed;

/**
 * ASN.1 representation of the LDSVersionInfo structure:
 * <pre>
 * LDSVersionInfo ::= SEQUENCE {
 *       ldsVersion                    LDSVersionNumber
 *       unicodeVersion                UnicodeVersionNumber
 * }
 * </pre>
 */
public class LDSVersionInfo
        extends org.bouncycastle.asn1.ASN1Object {
    private org.bouncycastle.asn1.DERPrintableString ldsVersion;
    private org.bouncycastle.asn1.DERPrintableString unicodeVersion;

    /**
     * Constructor using String parameters.
     *
     * @param ldsVersion     LDS version string
     * @param unicodeVersion Unicode version string
     */
    public LDSVersionInfo(String ldsVersion, String unicodeVersion) {
        this.ldsVersion = new org.bouncycastle.asn1.DERPrintableString(ldsVersion);
        this.unicodeVersion = new org.bouncycastle.asn1.DERPrintableString(unicodeVersion);
    }

    private LDSVersionInfo(org.bouncycastle.asn1.ASN1Sequence seq) {
        // Only a sequence of exactly two elements is accepted, and each element must convert to a
        // PrintableString or DERPrintableString.getInstance throws.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("sequence wrong size for LDSVersionInfo");
        }

        ldsVersion = org.bouncycastle.asn1.DERPrintableString.getInstance(seq.getObjectAt(0));

        unicodeVersion = org.bouncycastle.asn1.DERPrintableString.getInstance(seq.getObjectAt(1));
    }

    /**
     * Returns the same object when given an LDSVersionInfo and null for null. Anything else is
     * read as a sequence, and ASN1Sequence.getInstance throws IllegalArgumentException for objects
     * it cannot convert.
     */
    public static LDSVersionInfo getInstance(Object obj) {
        if (obj instanceof LDSVersionInfo) {
            return (LDSVersionInfo) obj;
        } else if (obj != null) {
            return new LDSVersionInfo(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Encodes both version strings as a sequence.
     */
    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

        v.add(ldsVersion);
        v.add(unicodeVersion);

        return new org.bouncycastle.asn1.DERSequence(v);
    }

    public String getLdsVersion() {
        return ldsVersion.getString();
    }

    public String getUnicodeVersion() {
        return unicodeVersion.getString();
    }
}
