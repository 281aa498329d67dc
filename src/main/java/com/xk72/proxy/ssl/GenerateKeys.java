package com.xk72.proxy.ssl;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V1CertificateGenerator;

public class GenerateKeys {

	private static String caSubjectDn = "CN=Charles CA Certificate, OU=Charles, O=Sample Org, L=Exampletown, ST=Exampletown, C=NZ";

	public static void main(String args[]) {
		try {
			SecureRandom secureRandom = new SecureRandom();
			secureRandom.nextInt();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, SSLContextFactory.keyPassword);
			// Generate a key
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			// The certificate subject DN
			X509Principal caSubjectX500Principal = new X509Principal(caSubjectDn);
			// Generate the SSL certificate
			X509V1CertificateGenerator certificateGenerator = new X509V1CertificateGenerator();
			certificateGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			certificateGenerator.setIssuerDN(caSubjectX500Principal);
			certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)));
			certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 10650)));
			certificateGenerator.setSubjectDN(caSubjectX500Principal);
			certificateGenerator.setPublicKey(keyPair.getPublic());
			certificateGenerator.setSignatureAlgorithm("SHA1WITHRSA");
			X509Certificate sslCert = certificateGenerator.generate(keyPair.getPrivate(), "SunRsaSign");
			Certificate[] chain = new Certificate[1];
			Certificate caCert = sslCert;
			chain[0] = caCert;
			keyStore.setKeyEntry(SSLContextFactory.keyAlias, keyPair.getPrivate(), SSLContextFactory.keyPassword, chain);
			keyStore.store(new FileOutputStream("charlestestkeystore"), SSLContextFactory.keyPassword);
			System.out.println("GENERATED KEYS");
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
