package unnamed;

import java.math.BigInteger;

public class DsaPublicKeyParams extends GroupKeyParams {

    BigInteger publicValue;

    public DsaPublicKeyParams(BigInteger publicValue, GroupParams parameters){
        // The fixed true flag is passed to GroupKeyParams; the public value is stored here.
        super(true, parameters);
        this.publicValue = publicValue;
    }


    public BigInteger getPublicValue() {
        return publicValue;
    }
}
