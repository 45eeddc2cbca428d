// Stand-in for the video SDK's com.valvirex.sdk.otf.LoginResponseData (its binary is not served): the account a login gave.
package com.valvirex.sdk.otf;

public class LoginResponseData {
    private final String callNumber;
    private final String displayName;

    public LoginResponseData(String callNumber, String displayName) {
        this.callNumber = callNumber;
        this.displayName = displayName;
    }

    /** The number others call this account at. */
    public String getCallNumber() {
        return callNumber;
    }

    public String getDisplayName() {
        return displayName;
    }
}
