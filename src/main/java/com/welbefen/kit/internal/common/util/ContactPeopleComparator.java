/*
 * Sorts contacts for an indexed list. Each contact gets a sort letter from its short pinyin, or
 * the first letter of its name when the pinyin yields "#", and LetterFirstComparator compares
 * those letters. Ties are broken on the short pinyin, ignoring case, and finally on the name.
 */
package com.welbefen.kit.internal.common.util;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.util.Comparator;

/**
 * Orders contacts by index letter ("#" last), then by short pinyin, then by name.
 */
public class ContactPeopleComparator implements Comparator<ContactPeople> {
    @Override
    public int compare(ContactPeople a, ContactPeople b) {
        String la = ListLogFormatter.getSortLetter(a.getShort_pinyin());
        String lb = ListLogFormatter.getSortLetter(b.getShort_pinyin());
        if ("#".equals(la)) {
            la = NameIndexUtil.getFirstLetter(a.getPerson_name());
        }
        if ("#".equals(lb)) {
            lb = NameIndexUtil.getFirstLetter(b.getPerson_name());
        }
        int result = LetterFirstComparator.getInstance().compare(la, lb);
        if (result != 0) {
            return result;
        }
        // A null short pinyin counts as empty, so in the tie-break it sorts before any other
        // pinyin.
        String pa = a.getShort_pinyin() == null ? "" : a.getShort_pinyin();
        String pb = b.getShort_pinyin() == null ? "" : b.getShort_pinyin();
        result = pa.compareToIgnoreCase(pb);
        return result != 0 ? result : StringCompareUtil.compare(a.getPerson_name(), b.getPerson_name());
    }
}
