/*
 * Opens a connection through an external SOCKS5 proxy at the configured address and port. connect
 * sends the method greeting, runs username and password sub-negotiation if the proxy picks it,
 * sends a CONNECT that names the destination by host name, and reads the whole reply, so the
 * returned socket carries only destination traffic. Username and password both have to be set
 * before connect for password auth to be offered. createSocket is the hook that opens the
 * underlying connection to the proxy.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ProxyConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class SocksClient {
  private static int SOCKS_VERSION = 5;
  private static int AUTH_NONE = 0x00;
  private static int AUTH_USERPASS = 0x02;
  private static int AUTH_GSSAPI = 0x01;

  private static int REPLY_SUCCEEDED = 0x00;
  private InetAddress address;
  private int port;
  private String username;
  private String password;

  public SocksClient() {

  }

  public SocksClient(InetAddress address, int port) {
    this.address = address;
    this.port = port;
  }

  /**
   * The port handed to createSocket is the proxy's own port; destinationPort is only sent inside
   * the CONNECT request, and the source address reaches nothing but createSocket.
   */
  public final ProxyConnection connect(String soruceIpAddress, String destinationIpAddress, int destinationPort) throws IOException {
    ProxyConnection socket = createSocket(soruceIpAddress, address, destinationIpAddress, port);

    DataOutputStream cos = new DataOutputStream(socket.getOutputStream());
    DataInputStream cin = new DataInputStream(socket.getInputStream());

    // try to authenticate
    int version;
    // send hello
    cos.writeByte(SOCKS_VERSION);
    // The greeting is version, method count, then methods; with credentials it is 5, 2, 0, 2,
    // meaning two methods, no-auth and user/pass.
    if (username != null && password != null) {
      cos.writeByte(AUTH_USERPASS);

      cos.writeByte(AUTH_NONE);
      cos.writeByte(AUTH_USERPASS);

    } else {
      // AUTH_GSSAPI's value 1 is written here as the method count, so the greeting is 5, 1, 0 and
      // offers only no-auth.
      cos.writeByte(AUTH_GSSAPI);
      cos.writeByte(AUTH_NONE);
    }
    cos.flush();
    if ((version = cin.readUnsignedByte()) != SOCKS_VERSION) {
      throw new IOException("External SOCKS proxy version is incompatible: " + version);
    }
    // The second reply byte is the method the proxy chose; anything other than no-auth or
    // user/pass, including 0xFF for no acceptable method, throws.
    if ((version = cin.readUnsignedByte()) != AUTH_NONE && version != AUTH_USERPASS) {
      throw new IOException("Authentication required for external SOCKS proxy: " + version);
    }
    if (version == AUTH_USERPASS) {
      // Sub-negotiation version 1, then length-prefixed username and password; lengths are one
      // byte, so each value must be at most 255 characters, and writeBytes sends only the low byte
      // of each char.
      cos.writeByte(1);
      cos.writeByte(username.length());
      cos.writeBytes(username);
      cos.writeByte(password.length());
      cos.writeBytes(password);

      cos.flush();

      // The reply's first byte is the sub-negotiation version and is skipped; any nonzero status
      // means the credentials were refused.
      cin.readUnsignedByte();
      int status = cin.readUnsignedByte();
      if (status != 0) {
        throw new IOException("Authentication failed for external SOCKS proxy");
      }
    }

    // send connect message
    cos.writeByte(SOCKS_VERSION);
    cos.writeByte(1);  // connect
    cos.writeByte(0);  // reserved (unused)
    // Type 3 sends the destination as text for the proxy to resolve, so even an IP literal string
    // is sent as a name; its length byte has the same 255-character limit.
    cos.writeByte(3); // SOCKS5 domain-name address type
    cos.writeByte(destinationIpAddress.length());
    cos.writeBytes(destinationIpAddress);
    // writeShort sends the port high byte first, e.g. 443 goes out as 0x01 0xBB.
    cos.writeShort(destinationPort);

    cos.flush();
    // read status response

    cin.readUnsignedByte();  // version
    int status;
    // Only status 0 lets the connection continue; each known reply code becomes an IOException
    // with its own message.
    switch (status = cin.readUnsignedByte()) {
      case 0x00:
        break;
      case 0x01: throw new IOException("External SOCKS proxy reports: general SOCKS server failure");
      case 0x02: throw new IOException("External SOCKS proxy reports: connection not allowed by ruleset");
      case 0x03: throw new IOException("External SOCKS proxy reports: Network unreachable");
      case 0x04: throw new IOException("External SOCKS proxy reports: Host unreachable");
      case 0x05: throw new IOException("External SOCKS proxy reports: Connection refused");
      case 0x06: throw new IOException("External SOCKS proxy reports: TTL expired");
      case 0x07: throw new IOException("External SOCKS proxy reports: Command not supported");
      case 0x08: throw new IOException("External SOCKS proxy reports: Address type not supported");
      case 0x09: throw new IOException("External SOCKS proxy reports: unknown error: " + status);
      default:   throw new IOException("External SOCKS proxy rejected connection with status: " + status);
    }
    cin.readUnsignedByte(); // reserved field
    int atyp;
    // The bound address in the reply is read and thrown away, and its size depends on the type: 4
    // bytes for IPv4, a length byte plus that many for a name, 16 for IPv6.
    switch (atyp = cin.readUnsignedByte()) {
      case 0x01: // IPv4
        // read four bytes to read for the address
        cin.readUnsignedByte();
        cin.readUnsignedByte();
        cin.readUnsignedByte();
        cin.readUnsignedByte();
        break;
      case 0x03: // domain name
        // read one length field byte to tell you how long the name is
        int len = cin.readUnsignedByte();
        while (len-- > 0) {
          cin.readUnsignedByte();
        }
        break;
      case 0x04: // IPv6
        // read sixteen bytes to read for the address
        for (int i = 0; i < 16; i++) {
          cin.readUnsignedByte();
        }
        break;
      default:
        throw new IOException("Unsupported address type in connect reply: " + atyp);
    }

    // read the two byte port number
    cin.readUnsignedShort();

    // The socket is returned just after the two-byte port, so the next byte read comes from the
    // destination.
    return socket;
  }

  protected ProxyConnection createSocket(String sourceHostName, InetAddress inetAddress, String destinationHostName, int port) throws IOException {
    // Ignores both host names and connects straight to the proxy's address and port.
    return new ProxyConnection(inetAddress, port);
  }

  private String getPassword() {
    return password;
  }

  public final void setPassword(String password) {
    this.password = password;
  }

  private String getUsername() {
    return username;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  private InetAddress getAddress() {
    return address;
  }

  private void setAddress(InetAddress address) {
    this.address = address;
  }

  private int getPort() {
    return port;
  }

  private void setPort(int port) {
    this.port = port;
  }

}
