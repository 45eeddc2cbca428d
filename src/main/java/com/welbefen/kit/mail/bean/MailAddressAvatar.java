/*
 * A plain data holder with one getter and setter per field and no logic or checks. It ties a mail
 * address to a person's id, name and avatar URL, and carries two int ids as well.
 */
package com.welbefen.kit.mail.bean;

/**
 * The colleague behind a mail address, with the avatar to show for it.
 */
public class MailAddressAvatar {

    private String personId;
    private String personName;
    private String avatarUrl;
    private String mailAddress;
    /**
     * An int, unlike the String account ids used by Account; it is 0 until set.
     */
    private int accountId;
    private int networkId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }
}
