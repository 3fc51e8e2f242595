/*
 * Builds TLS sockets for the Apache HTTP client from its own SSLContext, whose trust managers come
 * from the key store given to the constructor. The super constructor still sets up the Apache
 * factory, but both socket creation overrides skip its context and go to mSslContext. The
 * no-argument form gives an unconnected socket that the client connects later. The layered form
 * wraps a plain socket that is already open to the host.
 */
package com.branerix.android.eam.common.ssl;

import com.branerix.android.eam.common.service.UploadDocumentService;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory for the Apache HTTP client that checks server certificates against the given trust store. Host names
 * are checked by the verifier set on it.
 */
public class TrustSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext mSslContext;

	public TrustSSLSocketFactory(KeyStore pTrustStore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(pTrustStore);
		mSslContext = SSLContext.getInstance("TLS");
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(pTrustStore);
		// No key managers are passed, so no client certificate is offered, and the null
		// SecureRandom lets the provider choose its own.
		mSslContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket pSocket, String pHost, int pPort, boolean pAutoClose) throws IOException {
		// pAutoClose decides whether closing the TLS socket also closes the wrapped pSocket.
		return mSslContext.getSocketFactory().createSocket(pSocket, pHost, pPort, pAutoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}
}
