package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIdConstants {
    ASN1ObjectIdentifier oidSlot1       = ObjectIdSource.oidSlot1;
    ASN1ObjectIdentifier oidSlot2       = ObjectIdSource.oidSlot2;
    ASN1ObjectIdentifier oidSlot3       = ObjectIdSource.oidSlot3;
    ASN1ObjectIdentifier oidSlot4       = ObjectIdSource.oidSlot4;
    ASN1ObjectIdentifier oidSlot5       = ObjectIdSource.oidSlot5;
    ASN1ObjectIdentifier oidSlot6       = ObjectIdSource.oidSlot6;
    ASN1ObjectIdentifier oidSlot7       = ObjectIdSource.oidSlot7;
    ASN1ObjectIdentifier oidSlot8       = ObjectIdSource.oidSlot8;
    ASN1ObjectIdentifier oidSlot9       = ObjectIdSource.oidSlot9;
    ASN1ObjectIdentifier oidSlot10       = ObjectIdSource.oidSlot10;
    ASN1ObjectIdentifier oidSlot11       = ObjectIdSource.oidSlot11;
    ASN1ObjectIdentifier oidSlot12       = ObjectIdSource.oidSlot12;
    ASN1ObjectIdentifier oidSlot13       = ObjectIdSource.oidSlot13;
    ASN1ObjectIdentifier oidSlot14       = ObjectIdSource.oidRoot.branch("48");

}
