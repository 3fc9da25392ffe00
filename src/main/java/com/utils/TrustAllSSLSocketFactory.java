/*
 * HttpClient SSLSocketFactory that makes its sockets from its own TLS SSLContext instead of the
 * superclass's. That context uses the platform's default trust managers, so the KeyStore passed in
 * reaches only the superclass. Layered sockets get the requested host name written into the
 * wrapped socket's InetAddress before the TLS layer is built.
 */
package com.utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Created after super(truststore) returns and before the rest of the constructor body; its
	 * NoSuchAlgorithmException is covered by the constructor's throws clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, UnrecoverableKeyException,
			KeyStoreException {
			super(truststore);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			sslContext.init(null, trustManagers, new SecureRandom());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		overrideHostName(socket, host);
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	private void overrideHostName(Socket socket, String hostname) {
		try {
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			// If the field is missing or inaccessible, or the socket is unconnected so its address
			// is null, the exception is swallowed and the socket is used unchanged.
			field.set(socket.getInetAddress(), hostname);
		} catch (Exception ignored) {

		}
	}
}
