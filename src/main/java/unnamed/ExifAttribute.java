/*
 * Models one tagged attribute: a tag id, a type code, a length and a level byte, with a value that
 * is either supplied directly or decoded from a HeaderReader source. getValue decodes the source
 * again on every call through readValue. readValue first tries a decoder chosen by tag id:
 * HeaderField, TrpMessage, RendData, one IfdEntry or a counted IfdEntry array. Only when none
 * applies does it fall back to a decoder chosen by type. close releases the source and any decoded
 * value that needs closing.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ExifAttribute implements Closeable {
    /**
     * readValue matches the literal numbers 0, 1, 32768, 36866, 36867 and 36868, not these names,
     * so changing a constant here does not change decoding.
     */
    public static final int ID_32778 = 32778;
    public static final int ID_32779 = 32779;
    public static final int ID_32780 = 32780;
    public static final int ID_32781 = 32781;
    public static final int ID_32783 = 32783;
    public static final int ID_32784 = 32784;
    public static final int ID_32785 = 32785;
    public static final int ID_32786 = 32786;
    public static final int ID_32787 = 32787;
    public static final int ID_32800 = 32800;
    public static final int ID_36865 = 36865;
    public static final int ID_36866 = 36866;
    public static final int ID_36867 = 36867;
    public static final int ID_36868 = 36868;
    public static final int ID_36869 = 36869;
    public static final int ID_36870 = 36870;
    public static final int ID_36871 = 36871;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_6_ALT = 6;
    public static final int LEVEL_7 = 7;
    /**
     * These type codes drive readValue's fallback switch. TYPE_9 has no case there, so an
     * attribute of that type whose tag has no decoder yields null. KIND_8 and KIND_9 hold the same
     * numbers as TYPE_8 and TYPE_9.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final byte LEVEL_BYTE_1 = 1;
    public static final byte LEVEL_BYTE_2 = 2;
    public static final int NONE_0 = 0;
    public static final int ID_32768 = 32768;
    public static final int ID_32772 = 32772;
    public static final int ID_32773 = 32773;
    public static final int ID_32774 = 32774;
    public static final int ID_32775 = 32775;
    public static final int ID_32776 = 32776;
    public static final int ID_32777 = 32777;

    int tagId;
    int type;
    /**
     * Length is -1 when the attribute is built from a direct value, the source size when built
     * from a source, and 0 when that source is null. readValue uses it as the byte count for
     * TYPE_1, TYPE_2 and TYPE_7.
     */
    int length;
    /**
     * When this is non-null, getValue decodes from it each time instead of returning the stored
     * value.
     */
    HeaderReader dataSource;

    byte level;
    Object value;

    /**
     * Linear scan in list order, so with duplicate ids the first match wins. A null list or no
     * match returns null.
     */
    public static ExifAttribute findById(List<ExifAttribute> attrs, int id) {
        if (attrs != null) {
            for (ExifAttribute attr : attrs) {
                if (attr.getTagId() == id) {
                    return attr;
                }
            }
        }
        return null;
    }

    /**
     * With no data source, getValue returns this value unchanged and length stays -1.
     */
    public ExifAttribute(
            byte level,
            int type,
            int tagId,
            Object value
    ) {
        this.level = level;
        this.type = type;
        this.tagId = tagId;
        this.value = value;
        this.length = -1;
    }

    public ExifAttribute(byte level, int type, int tagId, HeaderReader dataSource) {
        this.level = level;
        this.type = type;
        this.tagId = tagId;
        this.dataSource = dataSource;
        // Narrowing the size to int keeps only its low 32 bits. A null source gives length 0, and
        // getValue then returns the still-null value.
        this.length = dataSource != null ? (int) dataSource.size() : 0;
    }

    protected void readValue(HeaderReader headerReader) throws IOException {

        Object builtInValue = null;
        Object value;

        // Decoding goes through a fresh wrapper that the finally block closes on success or
        // failure. The field is assigned only after the try completes, so an IOException leaves
        // the previous value in place.
        HeaderReader reader = new HeaderReader(headerReader);
        try {
            switch (tagId) {
                case 0:
                case 1:
                    builtInValue = new HeaderField(reader);
                    break;
                case 32768:
                    builtInValue = new TrpMessage(reader);
                    break;
                case 36866:
                    builtInValue = new RendData(reader);
                    break;
                case 36867:
                    builtInValue = new IfdEntry(reader);
                    break;
                case 36868:
                    // A 32-bit count precedes the entries. A count that turns negative after the
                    // int cast is rejected. So is one whose 4 bytes per entry exceed the bytes
                    // available. For example, a count of 10 with 30 bytes left needs 40 and throws
                    // before the array is allocated.
                    int num_entries = (int) reader.readUInt32();
                    if (num_entries < 0 || (long) num_entries * 4 > reader.available()) throw new IOException("count is too large: " + num_entries);
                    IfdEntry[] builtInValueArray = new IfdEntry[num_entries];
                    for (int i = 0; i < num_entries; i++) {
                        IfdEntry entry = new IfdEntry(reader);
                        builtInValueArray[i] = entry;
                    }
                    builtInValue = builtInValueArray;
                    break;
            }

            value = builtInValue;
            // The type-based decoder runs only when the tag switch produced nothing, which covers
            // every tag it does not list.
            if (value == null) {
                switch (type) {
                    case TYPE_1:
                    case TYPE_2:
                    case TYPE_7:
                        value = reader.readBytes(length);

                        break;
                    case TYPE_4:
                        // The unsigned 16-bit read is narrowed to short, so values above 32767
                        // come back negative; for example, 65535 becomes -1.
                        value = (short) reader.readUInt16();
                        break;
                    case TYPE_5:
                        value = reader.readUInt32();
                        break;
                    case TYPE_6:
                        value = new HeaderReader(reader);
                        break;
                    case TYPE_8:
                        value = reader.readUInt32();
                        break;
                    case TYPE_0:
                        value = new TrpMessage(reader);
                        break;
                    case TYPE_3:
                        // A date needs at least 14 bytes of source; otherwise the value stays
                        // null. Java evaluates arguments left to right, so the fields are read as
                        // year, month, day, hour, minute and second. Subtracting 1 turns a stored
                        // month of 1 into Calendar's 0.
                        if (reader.size() >= 14) {
                            final Calendar calendar =
                                    Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            calendar.set(
                                    reader.readUInt16(),
                                    reader.readUInt16() - 1,
                                    reader.readUInt16(),
                                    reader.readUInt16(),
                                    reader.readUInt16(),
                                    reader.readUInt16());
                            // getInstance starts from the current time, so clearing milliseconds
                            // keeps the result fixed by the stored fields alone.
                            calendar.set(Calendar.MILLISECOND, 0);
                            value = calendar.getTime();

                        }
                        break;
                }
            }

        } finally {
            reader.close();
        }
        this.value = value;

    }

    /**
     * Closes the source first, then the held value. A Closeable value is closed directly; an
     * IfdEntry array goes through IoUtils.closeAll because an array is not itself Closeable.
     */
    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            dataSource.close();
        }

        Object value = this.value;
        if (value instanceof Closeable) {
            ((Closeable) value).close();
        } else if (value instanceof IfdEntry[]) {
            IoUtils.closeAll((IfdEntry[]) value);
        }

    }

    public int getTagId() {
        return tagId;
    }

    public int getLength() {
        return length;
    }

    public byte getLevel() {
        return level;
    }

    public HeaderReader getDataSource() {
        return dataSource;
    }

    public int getType() {
        return type;
    }

    /**
     * Each Rational of an IfdEntry result goes on its own line, prefixed by the entry index for
     * arrays. The call decodes again through getValue and closes each array entry after printing
     * it. It also closes a Closeable value in the finally block, and writes an IOException into
     * the text instead of throwing it.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Attr:");

        sb.append(" level=");
        sb.append(level);

        sb.append(" type=");
        sb.append(IoUtils.constantName(ExifAttribute.class, "atp", type));

        sb.append(" id=");
        sb.append(IoUtils.constantName(ExifAttribute.class, "att", tagId));

        sb.append(" length=");
        sb.append(length);

        sb.append(" value=");

        try {
            Object value = getValue();
            try {

                if (value instanceof IfdEntry[]) {
                    IfdEntry[] units = (IfdEntry[]) value;
                    for (int i = 0; i < units.length; i++) {
                        for (Rational u : units[i].getValues()) {
                            sb.append("\n  #").append(i).append(": ").append(u);
                        }
                        units[i].close();
                    }
                } else if (value instanceof IfdEntry) {
                    for (Rational u : ((IfdEntry) value).getValues()) {
                        sb.append("\n  ").append(u);
                    }

                } else {
                    sb.append(value);
                }
            } finally {
                if (value instanceof Closeable) {
                    ((Closeable) value).close();
                }
            }

        } catch (IOException e) {
            sb.append("ERROR: ").append(e);
        }
        return sb.toString();
    }

    /**
     * With a source, each call runs readValue again and returns a freshly decoded object.
     */
    public Object getValue() throws IOException {
        HeaderReader reader = dataSource;
        if (reader != null) {
            readValue(reader);
        }

        return value;
    }
}
