/*
 * Reads contacts from the Android contacts provider and writes new ones into it, through one
 * shared instance handed out by getInstance. A write goes from addContact to insertInBatches, then
 * partitionList, then insertRawContacts, so each group of up to 200 contacts goes to the provider
 * in its own applyBatch call. loadContacts runs two queries, one over contacts for names and ids
 * and one over phone rows for numbers, and joins them by contact id in a map. hasContact asks the
 * provider's phone filter whether a number is already known.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalContactManager {

    private static LocalContactManager instance;

    private ArrayList<LocalContact> contacts;

    /**
     * loadContacts holds this lock in addition to the instance monitor taken by its synchronized
     * modifier.
     */
    private Object lock = new Object();

    private String tag = LocalContactManager.class.getSimpleName();

    /**
     * 将一个大的List拆分成多个长度为size的小List，最后一个小List存放剩余不足size的元素
     */
    private List<List<LocalContact>> partitionList(List<LocalContact> originList, int size) {
        List<List<LocalContact>> subGroups = new ArrayList<>();
        // With 450 items and size 200, groupCount is 2 and remainder is 50, which gives lists of
        // 200, 200 and 50 items; size must be above zero or the division throws.
        int groupCount = originList.size() / size;
        int remainder = originList.size() % size;
        for (int i = 0; i < groupCount; i++) {
            List<LocalContact> subGroup = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                // Items keep their original order, so full group i takes indexes i*size through
                // i*size+size-1.
                subGroup.add(originList.get(i * size + j));
            }
            subGroups.add(subGroup);
        }
        List<LocalContact> subGroup = new ArrayList<>();
        for (int i = 0; i < remainder; i++) {
            subGroup.add(originList.get(groupCount * size + i));
        }
        // An empty tail is not added, so an empty input or a length that is a multiple of size
        // yields only full groups.
        if (!subGroup.isEmpty()) {
            subGroups.add(subGroup);
        }
        return subGroups;
    }

    private LocalContactManager() {
        contacts = new ArrayList<>();
    }

    public static LocalContactManager getInstance() {
        if (instance == null) {
            instance = new LocalContactManager();
        }
        return instance;
    }

    /**
     * 向系统通讯录中插入联系人
     */
    private void insertRawContacts(Context context, List<LocalContact> contacts) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (LocalContact contact : contacts) {
            // This is the position of the raw contact insert within this batch, and the name and
            // phone rows refer back to it so that they receive the new raw contact's id; with
            // three operations per contact, the second contact's index is 3.
            int rawContactInsertIndex = operations.size();
            // A null account type and name leave the raw contact tied to no account, and yield
            // allowed lets the provider yield between operations of a long batch.
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .withYieldAllowed(true)
                            .build()
            );
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name")
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                            .withYieldAllowed(true).build()
            );
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, contact.getPhoneType())
                            .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")
                            .withYieldAllowed(true).build()
            );
        }
        // Each call applies one batch of three operations per contact, so 200 contacts make 600
        // operations; an exception is only printed, so that group is not written while
        // insertInBatches goes on with the next group.
        try {
            ContentProviderResult[] res = context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, operations);
            for (ContentProviderResult result : res) {
                result.toString();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private void insertInBatches(Context context, List<LocalContact> contacts) {
        // 每次均为200条数据
        int onceSize = 200;
        List<List<LocalContact>> partitions = partitionList(contacts, onceSize);
        for (List<LocalContact> partition : partitions) {
            insertRawContacts(context, partition);
        }
    }

    private String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        // A blank string comes back empty after trim; otherwise trimming and removing inner spaces
        // turns " 12 34 " into "1234", and only the space character is removed.
        if (TextUtils.isEmpty(phone.trim())) {
            return phone.trim();
        }
        return phone.trim().replaceAll(" ", "");
    }

    public void addContact(Context context, String userName, String mobileNumber,
            String homeNumber) {

        LocalContact contact = new LocalContact();
        contact.setName(userName);

        // A null or empty mobile number leaves the first contact without a phone or phone type.
        if (mobileNumber != null && !"".equals(mobileNumber)) {
            contact.setPhoneType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            contact.setPhone(mobileNumber);
        }
        List<LocalContact> contacts = new ArrayList<LocalContact>();
        contacts.add(contact);
        // Without a mobile number the home number goes on the first contact itself, so one raw
        // contact is written; with both numbers two are written, and with neither the single
        // contact carries only a name.
        if (homeNumber != null && !"".equals(homeNumber)) {
            LocalContact homeContact = contact;
            if (mobileNumber != null && !"".equals(mobileNumber)) {
                // A contact holds one number, so the home number goes in a second raw contact of
                // the same name.
                homeContact = new LocalContact();
                homeContact.setName(userName);
                contacts.add(homeContact);
            }
            homeContact.setPhoneType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            homeContact.setPhone(homeNumber);
        }
        insertInBatches(context, contacts);
    }

    /**
     * 判断用户电话号码是否在通讯录中，如果不存在电话号码，那么返回false，如果存在，返回true
     */
    @SuppressWarnings("deprecation") public boolean hasContact(Context context, String name,
            String phoneNumber) {
        // The number becomes the last path segment of the phone filter URI, and the result is true
        // when at least one phone row matches; the finally closes the cursor on every return.
        Uri uriPhone = Uri.parse("content://com.android.contacts/data/phones/filter/"
                + phoneNumber);
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
        ContentResolver context_resolver = context.getContentResolver();
        Cursor cur = null;

        try {
            cur = context_resolver.query(uriPhone, projection, null, null, null);
            if (cur == null) {
                return false;
            }
            if (cur.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * The result is a new list built from the map on each call, filled from the provider at that
     * moment.
     */
    public synchronized List<LocalContact> loadContacts(Context context) {
        synchronized (lock) {
            contacts.clear();
            final Map<String, LocalContact> contactsMap = new ArrayMap<String, LocalContact>();
            // 使用ContentProvider通过URI获取原始联系人数据，分别获得原始联系人、数据的id，手机号，姓名
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    null);
            Cursor phoneCursor = null;
            try {
                if (cursor.isBeforeFirst()) {
                    StringBuffer sb = new StringBuffer();
                    while (cursor.moveToNext()) {
                        // 创建联系人类对象
                        LocalContact contact = new LocalContact();

                        contact.setName(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        String contractId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        contact.setId(contractId);
                        contactsMap.put(contractId, contact);
                        // The ids form an IN clause: ids 3 and 7 give "contact_id in(3,7)" once
                        // the trailing comma is cut.
                        sb.append(contractId).append(",");
                    }
                    // With no contact rows sb is empty, so substring throws, the catch prints it,
                    // and the method returns an empty list.
                    phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, "contact_id in(" + sb.substring(0, sb.length() - 1) + ")", null,
                            null);
                    while (phoneCursor.moveToNext()) {
                        String cid = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String phone = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Each phone row overwrites the contact's phone, so a contact with several
                        // numbers keeps the last row read, and one with none keeps no phone.
                        contactsMap.get(cid).setPhone(normalizePhone(phone));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
            // The list order follows the ArrayMap's key ordering, not the order of the cursor
            // rows.
            return new ArrayList<LocalContact>(contactsMap.values());
        }
    }
}
