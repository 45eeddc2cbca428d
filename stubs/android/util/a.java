// Stand-in for the video SDK's network-state value (obfuscated android.util.a, not in the first commit): whether a network is connected, and which.
package android.util;

public class a {
    final boolean connected;
    final int type;
    final int subtype;
    final String typeName;

    a(boolean connected, int type, int subtype, String typeName) {
        this.connected = connected;
        this.type = type;
        this.subtype = subtype;
        this.typeName = typeName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a)) {
            return false;
        }
        a other = (a) o;
        return connected == other.connected && type == other.type && subtype == other.subtype;
    }

    @Override
    public int hashCode() {
        return (connected ? 1 : 0) + 31 * (type + 31 * subtype);
    }

    @Override
    public String toString() {
        return connected ? "connected " + typeName + "(" + type + "/" + subtype + ")" : "disconnected";
    }
}
