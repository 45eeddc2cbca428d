package unnamed;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIdConstants {
    ASN1ObjectIdentifier oidSlot1       = PKCSObjectIdentifiers.id_aa_ets_sigPolicyId;
    ASN1ObjectIdentifier oidSlot2       = PKCSObjectIdentifiers.id_aa_ets_commitmentType;
    ASN1ObjectIdentifier oidSlot3       = PKCSObjectIdentifiers.id_aa_ets_signerLocation;
    ASN1ObjectIdentifier oidSlot4       = PKCSObjectIdentifiers.id_aa_ets_signerAttr;
    ASN1ObjectIdentifier oidSlot5       = PKCSObjectIdentifiers.id_aa_ets_otherSigCert;
    ASN1ObjectIdentifier oidSlot6       = PKCSObjectIdentifiers.id_aa_ets_contentTimestamp;
    ASN1ObjectIdentifier oidSlot7       = PKCSObjectIdentifiers.id_aa_ets_certificateRefs;
    ASN1ObjectIdentifier oidSlot8       = PKCSObjectIdentifiers.id_aa_ets_revocationRefs;
    ASN1ObjectIdentifier oidSlot9       = PKCSObjectIdentifiers.id_aa_ets_certValues;
    ASN1ObjectIdentifier oidSlot10       = PKCSObjectIdentifiers.id_aa_ets_revocationValues;
    ASN1ObjectIdentifier oidSlot11       = PKCSObjectIdentifiers.id_aa_ets_escTimeStamp;
    ASN1ObjectIdentifier oidSlot12       = PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp;
    ASN1ObjectIdentifier oidSlot13       = PKCSObjectIdentifiers.id_aa_ets_archiveTimestamp;
    ASN1ObjectIdentifier oidSlot14       = PKCSObjectIdentifiers.id_aa.branch("48");

}
