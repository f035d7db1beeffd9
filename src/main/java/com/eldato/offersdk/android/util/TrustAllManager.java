/*
 * Gets the platform's default X509 trust manager from a TrustManagerFactory that uses the default
 * algorithm and the system key store. It then forwards the client check, the server check and the
 * issuer list to that manager unchanged, so certificate decisions follow the platform defaults.
 */
package com.eldato.offersdk.android.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TrustAllManager implements X509TrustManager and hands every check to the
 * platform's default trust manager.
 */
final class TrustAllManager implements X509TrustManager {

	private final X509TrustManager defaultManager;

	TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException,
			KeyStoreException {
		TrustManagerFactory managerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null KeyStore makes the factory use the platform's default trust store.
		managerFactory.init((KeyStore) null);
		X509TrustManager found = null;
		// The first X509TrustManager found is used; if none exists the constructor throws, so
		// defaultManager is never null.
		for (TrustManager manager : managerFactory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		defaultManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
			throws CertificateException {
		defaultManager.checkClientTrusted(x509Certificates, s);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
			throws CertificateException {
		// A CertificateException from the default manager passes straight out to the TLS
		// handshake, which then fails.
		defaultManager.checkServerTrusted(x509Certificates, s);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return defaultManager.getAcceptedIssuers();
	}
}
