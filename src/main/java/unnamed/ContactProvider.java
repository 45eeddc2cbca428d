/*
 * Looks up a caller's name, department and title in the offline directory database of the current
 * identity. The shared instance is created lazily. findContact takes the signed-in account from
 * CacheManager and opens that identity's database through ContactDataStore. It then reads one row,
 * matched by mobile hash or, when there is none, by phone hash with an optional area code.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds who is calling in the offline directory: by the hash of a mobile number, or by the hash
 * of a phone number (with its area code when known). The directory's table "contacts" holds
 * name, dept_name, title, mobile_hash, area_code and phone_hash.
 */
public class ContactProvider {
    private static ContactProvider instance;

    private ContactProvider() {
    }

    /**
     * Synchronized so two threads can't both see null and make two instances; the context is not
     * kept.
     */
    public static synchronized ContactProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ContactProvider();
        }
        return instance;
    }

    /** Null when there is no offline directory or nobody in it has that number. */
    public CallRemindContact findContact(Context context, String mobileHash, String areaCode, String phoneHash) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        SQLiteDatabase db = ContactDataStore.getInstance(context).getDatabase(account.getCurrentIdentity().getId());
        if (db == null) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // A mobile hash takes precedence, and phone hash and area code are then ignored; e.g.
        // mobileHash null and areaCode "A" give "phone_hash = ? and area_code = ?" with args
        // [phoneHash, "A"].
        if (mobileHash != null) {
            where.append("mobile_hash = ?");
            args.add(mobileHash);
        } else {
            where.append("phone_hash = ?");
            args.add(phoneHash);
            if (areaCode != null) {
                where.append(" and area_code = ?");
                args.add(areaCode);
            }
        }
        // The limit "1" returns at most one row, and the getString indexes 0 to 2 follow this
        // projection's order.
        Cursor cursor = db.query("contacts", new String[]{"name", "dept_name", "title"}, where.toString(),
                args.toArray(new String[0]), null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CallRemindContact contact = new CallRemindContact();
            contact.setName(cursor.getString(0));
            contact.setDept_name(cursor.getString(1));
            contact.setTitle(cursor.getString(2));
            return contact;
        } finally {
            cursor.close();
        }
    }
}
