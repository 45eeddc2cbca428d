/*
 * Holds one address with an optional display name and converts between this type, RFC 822 header
 * text and Jakarta Mail's InternetAddress. parse and fromJakarta bring addresses in and drop
 * entries that lack a usable address, while toJakarta, join and toString take them out again.
 * Equality and hashing look only at the address, ignoring its case and the display name.
 */
package com.welbefen.kit.mail.k9.mail;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * One mail address with its display name. Lists of addresses are stored and passed around as
 * RFC 822 header text ("Name &lt;a@b.c&gt;, d@e.f"); parsing and formatting hand on to Jakarta
 * Mail.
 */
public class Address implements Serializable {

    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        // An empty name is stored as null, so callers and toString test for one case only.
        this.personal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public Address(String address) {
        this(address, null);
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    /**
     * Parses an address list leniently; text that is no address at all gives an empty array.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return new Address[0];
        }
        List<Address> out = new ArrayList<>();
        try {
            // The false flag asks Jakarta Mail for lenient parsing; any entry it yields without an
            // address is skipped.
            for (InternetAddress ia : InternetAddress.parseHeader(addressList, false)) {
                if (!TextUtils.isEmpty(ia.getAddress())) {
                    out.add(new Address(ia.getAddress(), ia.getPersonal()));
                }
            }
        } catch (AddressException e) {
            // A list that Jakarta Mail still rejects yields no addresses at all, not even the
            // entries before the bad one.
            return new Address[0];
        }
        return out.toArray(new Address[0]);
    }

    public static Address[] fromJakarta(jakarta.mail.Address[] addresses) {
        if (addresses == null) {
            return new Address[0];
        }
        List<Address> out = new ArrayList<>();
        for (jakarta.mail.Address a : addresses) {
            // Only InternetAddress entries are kept, so the result can be shorter than the input.
            if (a instanceof InternetAddress) {
                out.add(new Address(((InternetAddress) a).getAddress(), ((InternetAddress) a).getPersonal()));
            }
        }
        return out.toArray(new Address[0]);
    }

    InternetAddress toJakarta() {
        try {
            // UTF-8 lets non-ASCII names be encoded; the checked encoding exception is rethrown
            // unchecked.
            return new InternetAddress(address, personal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static InternetAddress[] toJakarta(Address[] addresses) {
        if (addresses == null) {
            // A null array gives an empty one, so callers can pass the result on without checking.
            return new InternetAddress[0];
        }
        InternetAddress[] out = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            out[i] = addresses[i].toJakarta();
        }
        return out;
    }

    /**
     * The list as header text, or null for none.
     */
    public static String join(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (personal == null) {
            return address;
        }
        // With a name present, Jakarta Mail does the formatting, quoting the name when it holds
        // special characters and leaving non-ASCII text readable.
        return toJakarta().toUnicodeString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && address != null && address.equalsIgnoreCase(((Address) o).address);
    }

    @Override
    public int hashCode() {
        // Lower-cases the address to match equals ignoring case, so equal addresses hash alike.
        return address == null ? 0 : address.toLowerCase().hashCode();
    }
}
