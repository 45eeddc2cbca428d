/*
 * Reads a SOCKS5-style address block in which byte 1 is the reply code, byte 3 the address type,
 * the address starts at offset 4, and the last two bytes hold the port.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.welbefen.kit.internal.core.socket.sockslib.utils.SocksUtil;

public class SocksAddressBytes implements SocksAddress {

	protected Logger logger = LoggerFactory.getLogger(SocksAddressBytes.class);

	private byte[] addressBytes;

	public SocksAddressBytes(byte[] addressBytes) {
		this.addressBytes = addressBytes;
	}

	@Override
	public InetAddress toInetAddress() throws UnknownHostException {
		byte[] bytes = null;
		// Type 1 copies a 4-byte IPv4 address and type 4 a 16-byte IPv6 address, both from offset
		// 4.
		if (addressBytes[3] == 1) {
			bytes = new byte[4];
		} else if (addressBytes[3] == 4) {
			bytes = new byte[16];
		}
		System.arraycopy(addressBytes, 4, bytes, 0, bytes.length);
		return InetAddress.getByAddress(bytes);
	}

	@Override
	public int getPort() {
		return SocksUtil.bytesToInt(
				addressBytes[addressBytes.length - 2],
				addressBytes[addressBytes.length - 1]);
	}

	public byte[] getAddressBytes() {
		return addressBytes;
	}

	@Override
	public SocketAddress toSocketAddress() {
		try {
			SocketAddress socketAddress = new InetSocketAddress(
					toInetAddress(), getPort());
			return socketAddress;
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
		}
		// After an UnknownHostException is logged, callers get null.
		return null;
	}

	public boolean isSuccessReply() {

		// 10 bytes is the smallest such reply: 4 header bytes, a 4-byte IPv4 address and a 2-byte
		// port; success also needs reply code 0.
		if (addressBytes.length < 10) {
			return false;
		}

		return addressBytes[1] == 0;
	}

	public void setAddressBytes(byte[] addressBytes) {
		this.addressBytes = addressBytes;
	}
}
