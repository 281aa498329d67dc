/*
 * Serves one SOCKS client connection: handle reads the version byte and parses a SOCKS5 or
 * SOCKS4/4A CONNECT request into a destination host string and port, and dispatchConnect then
 * picks a route. When the server's port filter is on and the port is allowed, a success reply is
 * sent and the socket is passed to SocksHttpHandler so the traffic is processed as HTTP; otherwise
 * a TCP connection to the destination is opened and bytes are relayed both ways. Replies go
 * through a buffered stream and are flushed before the next read or handoff. The server's
 * portFilterEnabled, allowWebPorts and allowedPorts fields are read directly on each request.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ConnectionHandlerBase;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.forwarding.TcpForwardingProxy;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Handles a connection from a SOCKS client such as a Web browser.
 */
public final class SocksConnectionHandler extends ConnectionHandlerBase {
  private SOCKSProxyServer server;

  public SocksConnectionHandler(SOCKSProxyServer server, ProxyContext context) {
    super(context);
    this.server = server;
  }

  public final void handle(Socket socket) throws ProxyException, IOException {
    // Buffered so each multi-byte reply goes out in one piece; every reply writer therefore has to
    // flush, or the client would wait forever.
    DataOutputStream clientOutput = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

    DataInputStream clientInput = new DataInputStream(socket.getInputStream());

    int clientSOCKSVersion;
    // The version byte is used up here, so each version handler starts at the next field; any
    // version of 5 or higher is parsed as SOCKS5.
    if ((clientSOCKSVersion = clientInput.readUnsignedByte()) >= 5) {
      handleSocks5(socket, clientInput, clientOutput);
    } else if (clientSOCKSVersion == 4) {
      handleSocks4(socket, clientInput, clientOutput);
    } else {
      throw new ProxyException("Unsupported SOCKS client version: " + clientSOCKSVersion);
    }
  }

  private void handleSocks5(Socket socket,
                            DataInputStream clientInput,
                            DataOutputStream clientOutput) throws ProxyException, IOException {

    String dstAddress;
    int dstPort = 0;

    // skip the offered authentication methods
    int nauth = clientInput.readUnsignedByte();
    // A count of 0 reads no method bytes at all.
    for (int i = 0; i < nauth; i++) {
      clientInput.readUnsignedByte();
    }
    // always send NO_AUTHENTICATION_REQUIRED
    clientOutput.writeByte(5);
    clientOutput.writeByte(0);
    clientOutput.flush();

    // read the version byte of the request
    clientInput.readUnsignedByte();

    // read the client request
    int clientSOCKSRequest = clientInput.readUnsignedByte();

    // Only command 1, CONNECT, is handled; other commands throw before any reply is written.
    if (clientSOCKSRequest != 1) {
      throw new ProxyException("SOCKS implementation only supports CONNECT command");
    }

    // read the reserved byte
    clientInput.readUnsignedByte();

    int addressType;
    switch (addressType = clientInput.readUnsignedByte()) {
      case 1:
        // IPv4 address
        byte[] v4Address = new byte[4];
        for (int i = 0; i < v4Address.length; i++) {
          v4Address[i] = clientInput.readByte();
        }
        dstAddress = InetAddress.getByAddress(v4Address).getHostAddress();
        break;
      case 3:
        // DNS name address
        int len = clientInput.readUnsignedByte();
        StringBuffer hostNameBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
          // Each byte becomes one char, so non-ASCII names are read byte by byte; a length of 0
          // gives an empty host name.
          hostNameBuffer.append((char) clientInput.readUnsignedByte());
        }
        dstAddress = hostNameBuffer.toString();
        break;
      case 4:
        // IPv6 address
        byte[] v6Address = new byte[16];
        for (int i = 0; i < v6Address.length; i++) {
          v6Address[i] = clientInput.readByte();
        }
        dstAddress = InetAddress.getByAddress(v6Address).getHostAddress();
        break;
      default:
        throw new ProxyException("SOCKS proxy; unsupported address type: " + addressType);
    }

    // The port is read unsigned, high byte first, giving 0 to 65535.
    dstPort = clientInput.readUnsignedShort();

    dispatchConnect(socket, clientInput, clientOutput, dstAddress, dstPort, 5);
  }

  private void handleSocks4(Socket socket,
                            DataInputStream clientInput,
                            DataOutputStream clientOutput) throws ProxyException, IOException {

    int dstPort = 0;

    // read the client request
    int clientSOCKSRequest = clientInput.readUnsignedByte();

    if (clientSOCKSRequest != 1) {
      throw new ProxyException("SOCKS implementation only supports CONNECT command");
    }

    // SOCKS4 puts the port before the address, the reverse of SOCKS5's order.
    dstPort = clientInput.readUnsignedShort();

    byte[] v4Address = new byte[4];
    for (int i = 0; i < v4Address.length; i++) {
      v4Address[i] = clientInput.readByte();
    }
    // skip the NUL-terminated user id
    int nextByte;
    // The user id is read up to its NUL and discarded; without a NUL this keeps reading until the
    // stream ends.
    do {
      nextByte = clientInput.readUnsignedByte();
    } while (nextByte != 0);

    String host;
    if (v4Address[0] == 0 && v4Address[1] == 0 && v4Address[2] == 0 && v4Address[3] != 0) {
      // SOCKS4A: the host name follows, NUL-terminated
      StringBuffer hostBuffer = new StringBuffer();
      while ((nextByte = clientInput.readUnsignedByte()) != 0) {
        hostBuffer.append((char) nextByte);
      }
      host = hostBuffer.toString();
    } else {
      host = InetAddress.getByAddress(v4Address).getHostAddress();
    }

    dispatchConnect(socket, clientInput, clientOutput, host, dstPort, 4);
  }

  private void dispatchConnect(Socket socket, DataInputStream clientInput, DataOutputStream clientOutput, String dstAddress, int dstPort, int socksVersion)
      throws ProxyException, IOException {

    // selected ports are handed to the HTTP handler, everything else is forwarded directly
    if (server.portFilterEnabled) {
      if (isAllowedPort(dstPort)) {
        connectHttpTunnel(socket, clientOutput, dstAddress, dstPort, socksVersion);
        return;
      }
    }
    // Reached when the filter is off or the port is not allowed, so by default every destination
    // is relayed directly.
    connectDirect(socket, clientOutput, dstAddress, dstPort, socksVersion);
  }

  private boolean isAllowedPort(int port) {
    if (server.allowWebPorts) {
      // These four common web ports are checked first and only when allowWebPorts is set; a null
      // allowedPorts array then leaves just them.
      if (port == 80 || port == 8080 || port == 443 || port == 8443) {
        return true;
      }
    }
    if (server.allowedPorts != null) {
      for (int i = 0; i < server.allowedPorts.length; i++) {
        if (server.allowedPorts[i] == port) {
          return true;
        }
      }
    }
    return false;
  }

  private void connectHttpTunnel(Socket socket, DataOutputStream clientOutput, String dstAddress, int dstPort, int socksVersion)
      throws ProxyException, IOException {
    // No remote socket exists yet, so the success reply carries the client socket's own local
    // address and port; the client then sends its HTTP or TLS bytes on the same socket.
    writeConnectReply(clientOutput, socket, socksVersion);

    // hand the connection over to the HTTP handler
    SocksHttpHandler handler;
    handler = new SocksHttpHandler(this, proxyContext, dstAddress, dstPort);
    handler.handle(socket);
  }

  private void connectDirect(Socket socket, DataOutputStream clientOutput, String dstAddress, int dstPort, int socksVersion)
      throws ProxyException, IOException {

    Socket remoteSocket;

    ProxyEvent proxyEvent = new ProxyEvent(proxyContext);
    try {
      // A failed connect sends the failure reply and returns without throwing, so handle ends
      // normally.
      remoteSocket = TcpForwardingProxy.connect(proxyEvent, socket, dstAddress, dstPort);
    }
    catch (IOException ioe) {
      // send a failure code in socks format
      writeFailureReply(clientOutput, socksVersion);
      return;
    }

    try {
      writeConnectReply(clientOutput, remoteSocket, socksVersion);

      TcpForwardingProxy.relay(proxyEvent, socket, remoteSocket);

    }
    finally {
      try {
        // Runs after relay returns or throws, so the remote socket is closed on every path once it
        // was opened; close errors are dropped.
        remoteSocket.close();
      }
      catch (IOException e) {
        // ignore
      }
    }
  }

  private static void writeConnectReply(DataOutputStream clientOutput, Socket remoteSocket, int socksVersion) throws ProxyException, IOException {
    // write the connect response
    if (socksVersion == 5) {
      clientOutput.writeByte(5);      // socks version 5
      clientOutput.writeByte(0x00);   // response = success (no errors)
      clientOutput.writeByte(0x00);   // reserved

      // The bound address is the local side of the given socket: 4 raw bytes are sent as type 1
      // and 16 as type 4, so a 10-byte reply for IPv4.
      byte[] localhostRawAddress = remoteSocket.getLocalAddress().getAddress();
      if (localhostRawAddress.length == 4) {
        clientOutput.writeByte(1);    // ipv4 address follows
      } else if (localhostRawAddress.length == 16) {
        clientOutput.writeByte(4);    // ipv6 address follows
      } else {
        throw new ProxyException("Unsupported localAddress byte length: " + localhostRawAddress.length);
      }
      clientOutput.write(localhostRawAddress);

      clientOutput.writeShort(remoteSocket.getLocalPort());   // local port
    } else { // socks v4
      // The SOCKS4 reply is version 0, code 0x5a, port, then address; only the first 4 address
      // bytes are written, even from a 16-byte IPv6 address.
      clientOutput.writeByte(0x00);
      clientOutput.writeByte(0x5a);  // success
      clientOutput.writeShort(remoteSocket.getLocalPort());
      clientOutput.write(remoteSocket.getLocalAddress().getAddress(), 0, 4);
    }
    clientOutput.flush();
  }

  private static void writeFailureReply(DataOutputStream clientOutput, int socksVersion) throws IOException {
    if (socksVersion == 5) {
      clientOutput.writeByte(5); // socks version 5
      clientOutput.writeByte(0x05); // response = connection refused
      clientOutput.writeByte(0x00); // reserved
      clientOutput.writeByte(0x01); // ipv4 address follows
      clientOutput.writeInt(0); // 0.0.0.0
      clientOutput.writeShort(0);   // port 0
    } else { // socks v4
      // The SOCKS4 failure reply is eight bytes: version 0, code 0x5b, then a zero port and zero
      // address.
      clientOutput.writeByte(0x00);
      clientOutput.writeByte(0x5b);  // request rejected or failed
      clientOutput.writeShort(0);
      clientOutput.writeInt(0);
    }
    clientOutput.flush();
  }
}
