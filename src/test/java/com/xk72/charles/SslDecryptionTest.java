package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;

/**
 * SSL decryption switched on in the proxy settings and applied to the running HTTP proxy: before,
 * HTTPS passes through a tunnel with the site's own certificate; after, the proxy ends TLS with a
 * certificate of its own and records the decrypted request.
 */
public class SslDecryptionTest {

  /**
   * The certificate is self-signed, with the same issuer and subject. It is valid from a day
   * before now until a day after, so small clock differences cannot fail the handshake.
   */
  private static X509Certificate certificate(KeyPair pair, String dn) throws Exception {
    X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
    // A serial taken from nanoTime keeps certificates made in one run distinct.
    generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
    generator.setIssuerDN(new X500Principal(dn));
    generator.setSubjectDN(new X500Principal(dn));
    generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
    generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
    generator.setPublicKey(pair.getPublic());
    generator.setSignatureAlgorithm("SHA256WITHRSA");
    // Signed with the pair's own private key through the SunRsaSign provider.
    return generator.generate(pair.getPrivate(), "SunRsaSign");
  }

  private static KeyPair keyPair() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair();
  }

  /**
   * A loopback HTTPS site with its own self-signed certificate.
   */
  private static HttpsServer startOrigin() throws Exception {
    KeyPair pair = keyPair();
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with nulls creates an empty in-memory keystore.
    ks.load(null, null);
    // The entry password must match the one given to the key manager factory below.
    ks.setKeyEntry("origin", (PrivateKey) pair.getPrivate(), "pw".toCharArray(), new Certificate[]{certificate(pair, "CN=Origin Test, O=Test")});
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "pw".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    // No trust managers are given, so client certificates are not checked.
    context.init(kmf.getKeyManagers(), null, null);
    // Port 0 binds a free loopback port, which callers read back from getAddress.
    HttpsServer origin = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.setHttpsConfigurator(new HttpsConfigurator(context));
    origin.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        TestContext.reply(exchange, "secret".getBytes("UTF-8"));
      }
    });
    origin.start();
    return origin;
  }

  /**
   * CONNECT through the HTTP proxy, TLS inside the tunnel and one GET; returns the issuer the
   * client saw, the response, and the signature algorithm and key size of the certificate.
   */
  private static String[] getThroughTunnel(int proxyPort, int port) throws Exception {
    Socket client = ProxyTestSupport.connect(proxyPort);
    ProxyTestSupport.send(client, "CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
    String established = ProxyTestSupport.readHead(client.getInputStream()).statusLine;
    // Either HTTP version is accepted in the status line that confirms the tunnel.
    assertTrue(established, established.startsWith("HTTP/1.0 200") || established.startsWith("HTTP/1.1 200"));

    // TLS is layered over the socket that already carries the tunnel. With autoClose set to true,
    // closing tls also closes client.
    SSLSocket tls = (SSLSocket) SSLContextFactory.getDefaultContext().getSocketFactory().createSocket(client, "127.0.0.1", port, true);
    tls.startHandshake();
    // The first peer certificate is the server's own, the one whose issuer shows who ended TLS.
    X509Certificate cert = (X509Certificate) tls.getSession().getPeerCertificates()[0];
    OutputStream tlsOut = tls.getOutputStream();
    tlsOut.write(("GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    tlsOut.flush();
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    InputStream tlsIn = tls.getInputStream();
    byte[] buf = new byte[4096];
    int n;
    // the body is the last thing sent, so reading stops once it is complete
    while (!response.toString("ISO-8859-1").endsWith("secret") && (n = tlsIn.read(buf)) != -1)
      response.write(buf, 0, n);
    tls.close();
    // Element 0 is the issuer seen, element 1 the raw response with headers, element 2 the
    // signature algorithm and key bits, such as "SHA256withRSA 2048".
    return new String[]{cert.getIssuerX500Principal().getName(), response.toString("ISO-8859-1"),
        cert.getSigAlgName() + " " + ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength()};
  }

  @Test
  public void decryptionSwitchedOnWhileRunning() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    HttpsServer origin = startOrigin();
    int port = origin.getAddress().getPort();
    Session session = new Session();
    pm.setRecordingSession(session);
    try {
      // Decryption is switched off and applied first, so the first request is tunnelled whatever
      // an earlier test left set.
      ctx.getConfiguration().getProxyConfiguration().setDecryptSSL(false);
      assertTrue(pm.applyProxyConfiguration());
      String[] tunnelled = getThroughTunnel(pm.getHttpPort(), port);
      // The origin's own name as issuer shows the bytes passed through untouched.
      assertTrue(tunnelled[0], tunnelled[0].indexOf("Origin Test") != -1);
      assertTrue(tunnelled[1], tunnelled[1].endsWith("secret"));
      List recorded = TestContext.awaitTransactions(session, 1);
      Transaction tunnel = TestContext.awaitComplete((Transaction) recorded.get(0));
      // A tunnelled request is recorded as its CONNECT, not as the GET inside it.
      assertEquals("CONNECT", tunnel.getMethod());

      ctx.getConfiguration().getProxyConfiguration().setDecryptSSL(true);
      assertTrue(pm.applyProxyConfiguration());
      String[] decrypted = getThroughTunnel(pm.getHttpPort(), port);
      // Once decryption is on, the issuer is the keystore authority's subject, so the proxy ended
      // TLS with a certificate from that authority.
      assertEquals(ProxyTestSupport.keystoreAuthority().getSubjectX500Principal().getName(), decrypted[0]);
      assertTrue(decrypted[1], decrypted[1].endsWith("secret"));
      // browsers refuse weaker certificates
      assertEquals("SHA256withRSA 2048", decrypted[2]);
      // The CONNECT and the decrypted GET are both recorded, so the GET is picked out by its
      // method.
      recorded = TestContext.awaitTransactions(session, 2);
      Transaction request = null;
      for (int i = 0; i < recorded.size(); i++) {
        Transaction t = (Transaction) recorded.get(i);
        if ("GET".equals(t.getMethod()))
          request = TestContext.awaitComplete(t);
      }
      assertEquals("https", request.getProtocol());
      assertEquals("/hello", request.getPath());
      assertEquals("secret", new String(request.getResponseBody(), "UTF-8"));
    } finally {
      pm.setRecordingSession(null);
      // Decryption is switched off and applied again, so later tests see plain tunnelling.
      ctx.getConfiguration().getProxyConfiguration().setDecryptSSL(false);
      pm.applyProxyConfiguration();
      origin.stop(0);
    }
  }
}
