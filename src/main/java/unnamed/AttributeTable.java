/*
 * Indexes ASN.1 attributes by object identifier. Each key holds one IdentifiedValueSet, or a
 * Vector of them when the same identifier occurs more than once. withAttribute and removeAttribute
 * change a copy and return it, so no public method changes the receiving table. Copies share their
 * stored values, which is why adding to a key that already holds a Vector builds a new Vector.
 * size and toAttributeVector flatten the Vectors, in Hashtable enumeration order rather than input
 * order.
 */
package unnamed;

import org.bouncycastle.asn1.cms.Attributes;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttributeTable {
    private Hashtable attributes;

    public AttributeTable(Attributes attrList) {
        // Turns the CMS Attributes into its ASN1Set form and delegates to the set constructor, so
        // repeated identifiers are grouped the same way.
        this(org.bouncycastle.asn1.ASN1Set.getInstance(attrList.toASN1Primitive()));
    }

    public AttributeTable(Hashtable attrs) {
        this.attributes = new Hashtable();
        // Copies only the top level of the map: keys and values, including any Vectors, are the
        // same objects as in attrs.
        this.attributes = copyTable(attrs);
    }

    public AttributeTable(org.bouncycastle.asn1.ASN1EncodableVector v) {
        this.attributes = new Hashtable();
        for (int i = 0; i != v.size(); i++) {
            // Each element goes through IdentifiedValueSet.getInstance and is grouped under its
            // own identifier. Repeated identifiers keep their input order inside the Vector.
            IdentifiedValueSet a = IdentifiedValueSet.getInstance(v.get(i));
            addAttribute(a.getIdentifier(), a);
        }
    }

    public AttributeTable(org.bouncycastle.asn1.ASN1Set s) {
        this.attributes = new Hashtable();
        for (int i = 0; i != s.size(); i++) {
            IdentifiedValueSet a = IdentifiedValueSet.getInstance(s.getObjectAt(i));
            addAttribute(a.getIdentifier(), a);
        }
    }

    public AttributeTable(IdentifiedValueSet attr) {
        this.attributes = new Hashtable();
        addAttribute(attr.getIdentifier(), attr);
    }

    // Stores a single entry directly, several entries under the same identifier as a Vector
    private void addAttribute(org.bouncycastle.asn1.ASN1ObjectIdentifier oid, IdentifiedValueSet a) {
        Object value = this.attributes.get(oid);
        if (value == null) {
            this.attributes.put(oid, a);
            return;
        }
        Vector v1;
        if (value instanceof IdentifiedValueSet) {
            v1 = new Vector();
            v1.addElement(value);
        } else {
            // A new Vector is built instead of appending in place because tables made through
            // copyTable share Vector objects, and appending to a shared one would change the
            // source table too. Example: A, then B, then C under one identifier give A, then
            // Vector[A,B], then a fresh Vector[A,B,C].
            v1 = new Vector((Vector) value);
        }
        v1.addElement(a);
        this.attributes.put(oid, v1);
    }

    private Hashtable copyTable(Hashtable in) {
        Hashtable out = new Hashtable();
        Enumeration e = in.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            out.put(key, in.get(key));
        }
        return out;
    }

    public AttributeTable withAttribute(org.bouncycastle.asn1.ASN1ObjectIdentifier oid, org.bouncycastle.asn1.ASN1Encodable value) {
        // The copy constructor shares values, and addAttribute copies on add, so this table stays
        // unchanged. The new value is wrapped in a one-element DERSet.
        AttributeTable tmp = new AttributeTable(this.attributes);
        tmp.addAttribute(oid, new IdentifiedValueSet(oid, new org.bouncycastle.asn1.DERSet(value)));
        return tmp;
    }

    public IdentifiedValueSet getAttribute(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        Object value = this.attributes.get(oid);
        // With several entries, only the first one added is returned. An absent identifier yields
        // null.
        if (value instanceof Vector) {
            return (IdentifiedValueSet) ((Vector) value).elementAt(0);
        }
        return (IdentifiedValueSet) value;
    }

    public org.bouncycastle.asn1.ASN1EncodableVector getAttributes(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        Enumeration e;
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        // An absent identifier gives an empty vector rather than null.
        Object value = this.attributes.get(oid);
        if (value instanceof Vector) {
            for (e = ((Vector) value).elements(); e.hasMoreElements(); ) {
                v.add((IdentifiedValueSet) e.nextElement());
            }
        } else if (value != null) {
            v.add((IdentifiedValueSet) value);
        }
        return v;
    }

    public AttributeTable removeAttribute(org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        AttributeTable tmp = new AttributeTable(this.attributes);
        // Removes every entry stored under the identifier, from the copy only.
        tmp.attributes.remove(oid);
        return tmp;
    }

    public int size() {
        Enumeration e = this.attributes.elements();
        int count = 0;
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            if (value instanceof Vector) {
                // Counts entries, not identifiers: one single entry plus a three-element Vector
                // gives 4.
                count += ((Vector) value).size();
            } else {
                count++;
            }
        }
        return count;
    }

    public org.bouncycastle.asn1.ASN1EncodableVector toAttributeVector() {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        Enumeration e = this.attributes.elements();
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            if (value instanceof Vector) {
                Enumeration en = ((Vector) value).elements();
                while (en.hasMoreElements()) {
                    v.add(IdentifiedValueSet.getInstance(en.nextElement()));
                }
            } else {
                v.add(IdentifiedValueSet.getInstance(value));
            }
        }
        return v;
    }

    public Attributes toAttributeList() {
        return new Attributes(toAttributeVector());
    }

    public Hashtable toHashtable() {
        return copyTable(this.attributes);
    }
}
