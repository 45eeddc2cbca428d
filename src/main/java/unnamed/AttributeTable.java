package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each identifier to a single IdentifiedValueSet, or to a Vector of them when the identifier
 * repeats.
 */
public class AttributeTable {
    private Hashtable attributes;

    public AttributeTable(AttributeList attrList) {
        this(org.bouncycastle.asn1.w.r(attrList.e()));
    }

    public AttributeTable(Hashtable attrs) {
        this.attributes = new Hashtable();
        this.attributes = copyTable(attrs);
    }

    public AttributeTable(org.bouncycastle.asn1.g v) {
        this.attributes = new Hashtable();
        // Each element is converted with IdentifiedValueSet.getInstance and filed under its own
        // identifier, so repeats are grouped.
        for (int i = 0; i != v.d(); i++) {
            IdentifiedValueSet a = IdentifiedValueSet.getInstance(v.c(i));
            addAttribute(a.getIdentifier(), a);
        }
    }

    public AttributeTable(org.bouncycastle.asn1.w s) {
        this.attributes = new Hashtable();
        for (int i = 0; i != s.size(); i++) {
            IdentifiedValueSet a = IdentifiedValueSet.getInstance(s.u(i));
            addAttribute(a.getIdentifier(), a);
        }
    }

    public AttributeTable(IdentifiedValueSet attr) {
        this.attributes = new Hashtable();
        addAttribute(attr.getIdentifier(), attr);
    }

    // Stores a single entry directly, several entries under the same identifier as a Vector
    private void addAttribute(org.bouncycastle.asn1.p oid, IdentifiedValueSet a) {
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
            v1 = (Vector) value;
        }
        v1.addElement(a);
        this.attributes.put(oid, v1);
    }

    /**
     * Shallow copy: the new table holds the same value objects, including any Vector.
     */
    private Hashtable copyTable(Hashtable in) {
        Hashtable out = new Hashtable();
        Enumeration e = in.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            out.put(key, in.get(key));
        }
        return out;
    }

    /**
     * Returns a new table and leaves this table's map unchanged.
     */
    public AttributeTable withAttribute(org.bouncycastle.asn1.p oid, org.bouncycastle.asn1.f value) {
        AttributeTable tmp = new AttributeTable(this.attributes);
        tmp.addAttribute(oid, new IdentifiedValueSet(oid, new org.bouncycastle.asn1.u1(value)));
        return tmp;
    }

    /**
     * When the identifier repeats, only the first value stored is returned. An absent identifier
     * gives null.
     */
    public IdentifiedValueSet getAttribute(org.bouncycastle.asn1.p oid) {
        Object value = this.attributes.get(oid);
        if (value instanceof Vector) {
            return (IdentifiedValueSet) ((Vector) value).elementAt(0);
        }
        return (IdentifiedValueSet) value;
    }

    /**
     * Always returns a collection, which is empty when the identifier is absent.
     */
    public org.bouncycastle.asn1.g getAttributes(org.bouncycastle.asn1.p oid) {
        Enumeration e;
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();
        Object value = this.attributes.get(oid);
        if (value instanceof Vector) {
            for (e = ((Vector) value).elements(); e.hasMoreElements(); ) {
                v.a((IdentifiedValueSet) e.nextElement());
            }
        } else if (value != null) {
            v.a((IdentifiedValueSet) value);
        }
        return v;
    }

    public AttributeTable removeAttribute(org.bouncycastle.asn1.p oid) {
        AttributeTable tmp = new AttributeTable(this.attributes);
        tmp.attributes.remove(oid);
        return tmp;
    }

    /**
     * Counts every stored value, not every identifier. For example, one identifier with 3 values
     * plus one single value gives 4.
     */
    public int size() {
        Enumeration e = this.attributes.elements();
        int count = 0;
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            if (value instanceof Vector) {
                count += ((Vector) value).size();
            } else {
                count++;
            }
        }
        return count;
    }

    public org.bouncycastle.asn1.g toAttributeVector() {
        org.bouncycastle.asn1.g v = new org.bouncycastle.asn1.g();
        // Order follows Hashtable enumeration, not insertion order.
        Enumeration e = this.attributes.elements();
        while (e.hasMoreElements()) {
            Object value = e.nextElement();
            if (value instanceof Vector) {
                Enumeration en = ((Vector) value).elements();
                while (en.hasMoreElements()) {
                    v.a(IdentifiedValueSet.getInstance(en.nextElement()));
                }
            } else {
                v.a(IdentifiedValueSet.getInstance(value));
            }
        }
        return v;
    }

    public AttributeList toAttributeList() {
        return new AttributeList(toAttributeVector());
    }

    public Hashtable toHashtable() {
        return copyTable(this.attributes);
    }
}
