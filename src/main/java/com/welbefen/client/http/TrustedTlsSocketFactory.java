/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, initialized with MXAPI's
 * trust manager and limited to TLS 1.1 and 1.2. HttpRequestHelper registers it for the https
 * scheme.
 */
package com.welbefen.client.http;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustedTlsSocketFactory extends SSLSocketFactory {
	private static final String[] PROTOCOLS = new String[] { "TLSv1.1",
			"TLSv1.2" };
	SSLContext sslContext;
	
	public TrustedTlsSocketFactory(Context context)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The superclass receives MXAPI's trust key store. Sockets, however, are created from
		// sslContext below.
		super(MXAPI.getInstance(context).getTrustKeyStore(context));
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { MXAPI.getInstance(context).getTrustManager(context) }, null);
	}

	private Socket enableTls(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTls(sslContext.getSocketFactory().createSocket());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		Socket sslSocket = enableTls(sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose));
		// The host is checked with the verifier set by the caller, browser-compatible in
		// createHttpClient. On a mismatch, verify throws and the socket is not returned.
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}

}
