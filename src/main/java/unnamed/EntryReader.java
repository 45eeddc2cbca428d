/*
 * Holds one record of five values (type, position, width, height and flags), either read in
 * sequence from a DataStreamReader or given directly. The values are exposed through read-only
 * getters and a one-line text form.
 */
package unnamed;

import java.io.IOException;

public class EntryReader {
    /**
     * Equal to TYPE_KIND_ONE, so both constants name the same type value.
     */
    public static final int    TYPE_KIND_DEFAULT = 1;
    public static final int    TYPE_KIND_ZERO    = 0;
    public static final int    TYPE_KIND_ONE     = 1;
    public static final int    TYPE_KIND_TWO     = 2;
    public static final int    TYPE_KIND_THREE   = 3;
    public static final int    TYPE_KIND_FOUR    = 4;
    int                           type;
    long                         position;
    int                           width;
    int                           height;
    long                         flags;

    /**
     * Reads type, position, width, height and flags in that order, so the stream must hold them in
     * this order. An IOException from any read ends construction.
     */
    public EntryReader(DataStreamReader data) throws IOException {
        this.type = data.readInt();
        this.position = (int) data.readLong();
        this.width = data.readInt();
        this.height = data.readInt();
        this.flags = data.readLong();
    }

    public EntryReader(int type, long position, int width, int height, long flags) {
        this.type = type;
        this.position = position;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }

    public long getFlags() {
        return flags;
    }

    public int getHeight() {
        return height;
    }

    public long getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Example: type 2, position 10, width 4, height 3 and flags 0 give "RendData: type=2
        // position=10 width=4 height=3 flags=0".
        builder.append("RendData: ").append("type=")
                .append(type).append(" ").append("position=")
                .append(position).append(" ").append("width=")
                .append(width).append(" ").append("height=")
                .append(height).append(" ").append("flags=")
                .append(flags);

        return builder.toString();

    }
}
