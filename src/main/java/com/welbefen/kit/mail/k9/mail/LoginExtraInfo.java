package com.welbefen.kit.mail.k9.mail;

import java.util.List;

/**
 * What the login tells about the user's company mail: the mail user name and the domains it
 * serves.
 */
public class LoginExtraInfo {

    private String mStrMailUserName;
    private List<String> mStrMailDomains;

    public LoginExtraInfo(String mailUserName, List<String> mailDomains) {
        this.mStrMailUserName = mailUserName;
        this.mStrMailDomains = mailDomains;
    }

    public String getmStrMailUserName() {
        return mStrMailUserName;
    }

    public List<String> getmStrMailDomains() {
        return mStrMailDomains;
    }
}
