/*
 * A header field built either from a header stream or from explicit values, holding an int id plus
 * name, prefix and uri. When read from the stream, the uri is split at its first ':' into prefix
 * and remainder.
 */
package unnamed;

import java.io.IOException;

public class TrpMessage  extends HeaderField
{
	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	int trpId;

	public TrpMessage(HeaderReader headerStream)
			throws IOException
	{
		int trpId = headerStream.readInt();
		// The second int is read only to advance the stream and is discarded.
		headerStream.readInt();
		int nameLength = headerStream.readInt();
		int uriLength = headerStream.readInt();

		this.trpId = trpId;
		this.name = headerStream.readString(nameLength);
		String uri = this.uri = headerStream.readString(uriLength);

        // The uri must contain ':'. With none, indexOf returns -1 and substring(0, -1) throws. For
        // "a:b:c" the prefix is "a" and the uri is "b:c".
        int i = uri.indexOf(':');
        this.prefix = uri.substring(0, i);
        this.uri = uri.substring(i + 1);
	}

	public int getTrpId()
	{
		return this.trpId;
	}

	@Override
	public String toString()
	{
		return FieldNames.constantName(TrpMessage.class, "trpid", this.trpId) + ": " + super.toString();
	}

    public TrpMessage(int trpId, String name, String prefix, String uri) {
        this.trpId = trpId;
        this.name = name;
        this.prefix = prefix;
        this.uri = uri;
    }

}
