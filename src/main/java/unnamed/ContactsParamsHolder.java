/*
 * Holds nothing: the constructor takes a context and contacts parameters and keeps neither.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;

public class ContactsParamsHolder {

    public ContactsParamsHolder(Context context, ContactsParams params) {
    }
}
