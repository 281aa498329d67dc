package com.xk72.proxy.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SSLContextFactory {

	private static String keyAlgorithm = "RSA";
	private final static String keystorePath = "/keystore";
	private static String signatureAlgorithm = "SHA256WITHRSA";
	private static final int X509_VERSION_3 = 3;
	public static String keyAlias = "charles";
	public static char keyPassword[] = "password".toCharArray();
	private static Map keyStoreCache = new HashMap();
	private static long serialCounter = System.currentTimeMillis();
	private static SSLContext defaultContext;
	private static X509Certificate caCertificate;
	private static PrivateKey caPrivateKey;

	private static Class resourceClass;

	public static SSLContext createHostContext(String host) {
		String dn = "CN=" + host + ", C=NZ, O=Sample Org, OU=Charles";
		X500Principal caSubjectX500Principal = new X500Principal(dn);
		return createContext(caSubjectX500Principal, new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)), new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365)), (X509Certificate) null);
	}

	private static SSLContext createContextForDn(String dn) {
		X500Principal caSubjectX500Principal = new X500Principal(dn);
		return createContext(caSubjectX500Principal, new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)), new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365)), (X509Certificate) null);
	}

	private static X509Certificate loadCaCertificate() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		if (caCertificate == null) {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			Class c = resourceClass;
			if (c == null) {
				c = new SSLContextFactory[0].getClass().getComponentType();
				resourceClass = c;
			}
			keyStore.load(c.getResourceAsStream(keystorePath), keyPassword);
			Certificate[] x = keyStore.getCertificateChain(keyAlias);
			caPrivateKey = (PrivateKey) keyStore.getKey(keyAlias, keyPassword);
			caCertificate = (X509Certificate) x[0];
		}
		return caCertificate;
	}

	public static SSLContext createContextFromCertificate(X509Certificate cert) {
		X500Principal caSubjectX500Principal = cert.getSubjectX500Principal();
		return createContext(caSubjectX500Principal, cert.getNotBefore(), cert.getNotAfter(), cert);
	}

	private static SSLContext createContext(X500Principal caSubjectX500Principal, Date start, Date end, X509Certificate sourceCert) {
		return createContextWithSerial(caSubjectX500Principal, BigInteger.valueOf(serialCounter++), start, end, sourceCert);
	}

	private static SSLContext createContextWithSerial(X500Principal caSubjectX500Principal, BigInteger serial, Date start, Date end, X509Certificate sourceCert) {
		try {
			try {
				KeyStore keyStore;
				Object cacheKey = sourceCert != null ? sourceCert : caSubjectX500Principal;
				synchronized (keyStoreCache) {
					keyStore = (KeyStore) keyStoreCache.get(cacheKey);
				}
				if (keyStore == null) {
					if (caCertificate == null) {
						keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
						Class c = resourceClass;
						if (c == null) {
							c = new SSLContextFactory[0].getClass().getComponentType();
							resourceClass = c;
						}
						keyStore.load(c.getResourceAsStream(keystorePath), keyPassword);
						Certificate[] x = keyStore.getCertificateChain(keyAlias);
						caPrivateKey = (PrivateKey) keyStore.getKey(keyAlias, keyPassword);
						caCertificate = (X509Certificate) x[0];
					}
					X509Certificate caCertificate = SSLContextFactory.caCertificate;
					KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm);
					keyPairGenerator.initialize(2048);
					KeyPair keyPair = keyPairGenerator.generateKeyPair();
					Signature signature = Signature.getInstance(signatureAlgorithm);
					X509Certificate sslCert;
					int version = sourceCert != null ? sourceCert.getVersion() : X509_VERSION_3;
					if (version == X509_VERSION_3) {
						// generate V3 certificate
						X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
						certificateGenerator.setSerialNumber(serial);
						certificateGenerator.setIssuerDN(caCertificate.getSubjectX500Principal());
						certificateGenerator.setSubjectDN(caSubjectX500Principal);
						certificateGenerator.setNotBefore(start);
						certificateGenerator.setNotAfter(end);
						certificateGenerator.setPublicKey(keyPair.getPublic());
						certificateGenerator.setSignatureAlgorithm(signatureAlgorithm);
						if (sourceCert != null) {
							copyExtensions(sourceCert, certificateGenerator);
						}
						sslCert = certificateGenerator.generate(caPrivateKey, signature.getProvider().getName());
					} else {
						// generate a V1 certificate
						X509V1CertificateGenerator certificateGenerator = new X509V1CertificateGenerator();
						certificateGenerator.setSerialNumber(serial);
						certificateGenerator.setIssuerDN(caCertificate.getSubjectX500Principal());
						certificateGenerator.setSubjectDN(caSubjectX500Principal);
						certificateGenerator.setNotBefore(start);
						certificateGenerator.setNotAfter(end);
						certificateGenerator.setPublicKey(keyPair.getPublic());
						certificateGenerator.setSignatureAlgorithm(signatureAlgorithm);
						sslCert = certificateGenerator.generate(caPrivateKey, signature.getProvider().getName());
					}
					Certificate[] chain = new Certificate[2];
					chain[0] = sslCert;
					chain[1] = caCertificate;
					keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					keyStore.load(null, keyPassword);
					keyStore.setKeyEntry("mycert", keyPair.getPrivate(), keyPassword, chain);
					ByteArrayOutputStream caKeyStoreOutputStream = new ByteArrayOutputStream();
					keyStore.store(caKeyStoreOutputStream, keyPassword);
					keyStore.load(new ByteArrayInputStream(caKeyStoreOutputStream.toByteArray()), keyPassword);
					synchronized (keyStoreCache) {
						keyStoreCache.put(cacheKey, keyStore);
					}
				}

				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagerFactory.init(keyStore, keyPassword);
				TrustManager trustManagers[] = new TrustManager[1];
				trustManagers[0] = new TrustAllManager();
				SSLContext newDefaultContext = createSslContext();
				newDefaultContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
				return newDefaultContext;
			} catch (IOException ioe) {
				throw ioe;
			} catch (GeneralSecurityException greq) {
				throw new IOException(greq.toString());
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static void copyExtensions(X509Certificate sourceCert, X509V3CertificateGenerator certificateGenerator) throws CertificateParsingException {
		String oid;
		Set extensionOids = sourceCert.getCriticalExtensionOIDs();
		if (extensionOids != null) {
			Iterator iterator = extensionOids.iterator();
			while (iterator.hasNext()) {
				oid = (String) iterator.next();
				if (isCopyableExtension(oid)) {
					certificateGenerator.copyAndAddExtension(oid, true, sourceCert);
				}
			}
		}
		extensionOids = sourceCert.getNonCriticalExtensionOIDs();
		if (extensionOids != null) {
			Iterator iterator = extensionOids.iterator();
			while (iterator.hasNext()) {
				oid = (String) iterator.next();
				if (isCopyableExtension(oid)) {
					certificateGenerator.copyAndAddExtension(oid, false, sourceCert);
				}
			}
		}
	}

	private static boolean isCopyableExtension(String oid) {
		if (oid.equals("1.3.6.1.5.5.7.1.1"))
			return false;
		return true;
	}

	public static void main(String[] args) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
			CertificateException {
		FileInputStream fis = new FileInputStream("/Applications/Charles.app/Contents/Resources/Java/user.P12");
		KeyStore user = KeyStore.getInstance("PKCS12");
		user.load(fis, "YOUR_P12_PASSWORD".toCharArray());
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null);
		for (Enumeration e = user.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			Certificate cert = user.getCertificate(alias);
			Certificate[] chain = user.getCertificateChain(alias);
			Key key = user.getKey(alias, "YOUR_P12_PASSWORD".toCharArray());
			System.out.println(key == null ? "null" : key.getAlgorithm() + " key");
			keyStore.setCertificateEntry(alias, cert);
			keyStore.setKeyEntry(alias, key, "".toCharArray(), chain);
		}
	}

	/**
	 * Get a default SSL context which accepts any certificates.
	 */
	public static SSLContext getDefaultContext() throws IOException {
		if (defaultContext == null) {
			try {
				TrustManager trustManagers[] = new TrustManager[1];
				trustManagers[0] = new TrustAllManager();
				KeyStore keyStore = null;
				try {
					FileInputStream fis = new FileInputStream("keystore");
					keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					keyStore.load(fis, keyPassword);
				} catch (FileNotFoundException fnfe) {
				}
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagerFactory.init(keyStore, keyPassword);
				SSLContext newDefaultContext = createSslContext();
				newDefaultContext.init(keyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
				defaultContext = newDefaultContext;
			} catch (GeneralSecurityException greq) {
				throw new IOException(greq.toString());
			}
		}
		return defaultContext;
	}

	private static SSLContext createSslContext() throws NoSuchAlgorithmException {
		// Try SSL_TLS first, otherwise fall back to SSL
		try {
			return SSLContext.getInstance("SSL_TLS");
		} catch (java.security.NoSuchAlgorithmException ex) {
			// Ignore
		}
		return SSLContext.getInstance("SSL");
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
