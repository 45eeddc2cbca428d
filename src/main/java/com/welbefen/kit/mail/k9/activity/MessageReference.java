/*
 * Identifies a message by account uuid, folder name and uid, and compares and hashes by those
 * strings. It travels between Android components as a Parcelable. writeToParcel and CREATOR form a
 * pair: they write and read the three strings in the same order, so an instance survives a round
 * trip through an Intent or Bundle.
 */
package com.welbefen.kit.mail.k9.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one message: its account, its folder and its uid there.
 */
public class MessageReference implements Parcelable {

    public String accountUuid;
    public String folderName;
    public String uid;

    /**
     * Leaves all three fields null; equals still works on such an instance because eq treats two
     * nulls as equal.
     */
    public MessageReference() {
    }

    public MessageReference(String accountUuid, String folderName, String uid) {
        this.accountUuid = accountUuid;
        this.folderName = folderName;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference r = (MessageReference) o;
        return eq(accountUuid, r.accountUuid) && eq(folderName, r.folderName) && eq(uid, r.uid);
    }

    /**
     * Null-safe string comparison: null matches only null, and otherwise String.equals decides.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses only uid and folderName, so references that differ only in account share a hash;
        // this stays consistent with equals, which also requires the account to match. Example:
        // uid and folderName both null give 0 * 31 + 0 = 0.
        return (uid == null ? 0 : uid.hashCode()) * 31 + (folderName == null ? 0 : folderName.hashCode());
    }

    @Override
    public String toString() {
        return "MessageReference{" + accountUuid + ", " + folderName + ", " + uid + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the three readString calls in CREATOR, which pass them by position
        // to the constructor as account, folder, uid.
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel in) {
            return new MessageReference(in.readString(), in.readString(), in.readString());
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}
