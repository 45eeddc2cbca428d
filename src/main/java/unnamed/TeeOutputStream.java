/*
 * Output stream that forwards each write to a target stream and then passes the written bytes to
 * every registered OutputListener. The target is written first, so if it throws, listeners hear
 * nothing for that call. Listeners can be added, removed or replaced at any time, while flush and
 * close reach only the target.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OutputStream 包装类. 通过addListener可以将实时写入的数据通过回调的方式给listener.
 * OutputStream Wrapper class. TeeOutputStream.wrapAll(OutputStream, OutputListener...) and
 * TeeOutputStream.wrapList(OutputStream, List) create instances of the class.
 * <pre>
 * OutputStream stream = TeeOutputStream.wrapAll(target, yourOutputListener);
 * OutputStream stream = TeeOutputStream.wrapList(target, yourOutputListenerList);
 * </pre>
 *
 */
public class TeeOutputStream extends OutputStream {

	/**
	 * May be null after setListeners(null); the notify methods and addListener and removeListener
	 * all check for that.
	 */
	private List<OutputListener> listeners;
	private OutputStream out;

	public TeeOutputStream(OutputStream out, OutputListener... listeners) {

		this.out = out;
		// Copies the varargs into a growable list so later adds and removes work.
		this.listeners = new ArrayList<OutputListener>(listeners.length);
		for (OutputListener listener : listeners) {
			this.listeners.add(listener);
		}
	}

	public TeeOutputStream(OutputStream out, List<OutputListener> listeners) {

		this.out = com.welbefen.kit.internal.core.socket.sockslib.utils.ArgumentChecks.checkNotNull(out);
		this.listeners = com.welbefen.kit.internal.core.socket.sockslib.utils.ArgumentChecks.checkNotNull(listeners);
	}

	public static OutputStream wrapList(OutputStream out, List<OutputListener> listeners) {

		return new TeeOutputStream(out, listeners);
	}

	public static OutputStream wrapAll(OutputStream out, OutputListener... listeners) {

		return new TeeOutputStream(out, listeners);
	}

	/**
	 * Listeners get the array they are given; for write(byte[]) that is the caller's own array.
	 */
	private void notifyListeners(byte[] bs) {

		if (listeners != null) {
			for (OutputListener listener : listeners) {
				listener.onWrite(bs);
			}
		}
	}

	/**
	 * Each listener gets its own copy of only the written slice: offset 2 and len 3 deliver bytes
	 * 2 through 4.
	 */
	private void notifyListenersRange(byte[] bs, int offset, int len) {

		if (listeners != null) {
			for (OutputListener listener : listeners) {
				listener.onWrite(Arrays.copyOfRange(bs, offset, offset + len));
			}
		}
	}

	public void setOut(OutputStream out) {

		this.out = com.welbefen.kit.internal.core.socket.sockslib.utils.ArgumentChecks.checkNotNull(out);
	}

	public void close() throws IOException {

		out.close();
	}

	public void flush() throws IOException {

		out.flush();
	}

	public TeeOutputStream addListener(OutputListener listener) {

		if (listeners == null) {
			// Recreated here when the list was cleared with setListeners(null).
			listeners = new ArrayList<OutputListener>(1);
		}
		listeners.add(com.welbefen.kit.internal.core.socket.sockslib.utils.ArgumentChecks.checkNotNull(listener));
		return this;
	}

	public List<OutputListener> getListeners() {

		return listeners;
	}

	public OutputStream getOut() {

		return out;
	}

	public TeeOutputStream removeListener(OutputListener listener) {

		if (listeners != null) {
			listeners.remove(listener);
		}
		return this;
	}

	public void write(int b) throws IOException {

		out.write(b);
		// Only the low eight bits of b are kept, matching what OutputStream.write(int) writes.
		notifyListeners(new byte[] { (byte) b });
	}

	public void setListeners(List<OutputListener> listeners) {

		this.listeners = listeners;
	}

	public void write(byte[] b, int off, int len) throws IOException {

		out.write(b, off, len);
		notifyListenersRange(b, off, len);
	}

	public void write(byte b[]) throws IOException {

		out.write(b);
		notifyListeners(b);
	}
}
