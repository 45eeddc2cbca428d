/*
 * Wraps another javax SSLSocketFactory so that every socket created through its overridden
 * createSocket methods is restricted to TLS 1.1 and 1.2. Each overload delegates the creation and
 * then passes the result through enableTls. Cipher suite queries go straight to the delegate
 * unchanged.
 */
package com.welbefen.client.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProtocolEnforcingSocketFactory extends SSLSocketFactory {
	private static final String[] PROTOCOLS = new String[] { "TLSv1.1",
			"TLSv1.2" };
	final SSLSocketFactory delegate;

	public ProtocolEnforcingSocketFactory(SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	/**
	 * Non-SSL sockets are returned untouched. On a platform that supports neither listed protocol,
	 * setEnabledProtocols throws IllegalArgumentException and socket creation fails.
	 */
	private Socket enableTls(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
		}
		return socket;
	}

	/**
	 * The layered form wraps an already connected socket, for example one opened through a proxy
	 * tunnel.
	 */
	@Override
	public Socket createSocket(Socket socket, String s, int i, boolean flag)
			throws IOException {
		return enableTls(delegate.createSocket(socket, s, i, flag));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String s, int i) throws IOException,
			UnknownHostException {
		return enableTls(delegate.createSocket(s, i));
	}

	@Override
	public Socket createSocket(String s, int i, InetAddress inetaddress, int j)
			throws IOException, UnknownHostException {
		return enableTls(delegate.createSocket(s, i, inetaddress, j));
	}

	@Override
	public Socket createSocket(InetAddress inetaddress, int i)
			throws IOException {
		return enableTls(delegate.createSocket(inetaddress, i));
	}

	@Override
	public Socket createSocket(InetAddress inetaddress, int i,
			InetAddress localAddress, int j) throws IOException {
		return enableTls(delegate.createSocket(inetaddress, i, localAddress, j));
	}

}
