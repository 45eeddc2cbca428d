/*
 * Holds a name, a prefix and a URI, set directly or read as two strings from a HeaderReader, the
 * second split into prefix and URI.
 */
package unnamed;

import java.io.IOException;

public class HeaderField {

	String prefix;

	String name;

	String uri;


	public HeaderField() {}

	public String getUri(){
		return uri;
	}

    public String getName() {
        return name;
    }

	public String getPrefix(){
		return this.prefix;
	}

	@Override
	public String toString() {
		return '"' + name + "\" [" + prefix + ":" + uri + ']';
	}

    public HeaderField(HeaderReader reader)throws IOException{
        int _uid_ = reader.readInt();
        name = reader.readString(_uid_);
        // Splits at the first colon, so "a:b:c" gives prefix "a" and uri "b:c". With no colon,
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String uri1 = reader.readString(reader.readInt());
        int pos = uri1.indexOf(':');
        prefix = uri1.substring(0, pos);
        uri = uri1.substring(pos + 1);
    }

    public HeaderField(String name, String prefix, String uri) {
        this.name = name;
        this.prefix = prefix;
        this.uri = uri;
    }
}
