/*
 * Records one proxied HTTP exchange as a model node: URL parts, addresses, timings, headers,
 * bodies, sizes, status and referring transactions. Each body lives either in a byte array or in a
 * BodyBuffer holder; every accessor prefers the holder, and the serialization hooks move data
 * between the two forms. Decoded views apply the header's Content-Encoding unless a decoded flag
 * says the stored body is already plain. The file string is kept equal to path plus '?' plus query
 * by rebuildFile, which every setter of those parts calls.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.EncodingStreams;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Transaction extends ModelNode implements Timed, Cloneable
{
  private static final long serialVersionUID = -8299564089223892536L;

  private String scheme;
  private String protocolVersion;
  private String protocol;
  private String host;
  /**
   * -1 means no explicit port; toString then omits ':port', and readObject copies it into
   * actualPort when that is still -1.
   */
  private int port = -1;
  private int actualPort = -1;
  /**
   * path and query are transient because they are derived from file; readObject rebuilds them
   * through setFile.
   */
  private transient String path;
  private transient String query;
  private String file;
  private InetAddress remoteAddress;
  private InetAddress clientAddress;
  private long transactionStart;
  private long transactionEnd;
  private long transactionResponse;
  private HttpMessage requestHeader;
  private byte[] requestBody;
  /**
   * The int size fields are read only in readObject, which moves a nonzero value into the matching
   * long field; all getters and setters use the long fields.
   */
  private int requestSize;
  private long requestSizeLong;
  private int requestHeaderSize;
  private HttpMessage responseHeader;
  private byte[] responseBody;
  private int responseSize;
  private long responseSizeLong;
  private int responseHeaderSize;
  private Exception exception;
  private int status;
  private List referees;

  /**
   * True when the stored body is already plain, so decoded getters return it as is even though
   * Content-Encoding is set.
   */
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  private String notes;

  /**
   * When set, the holder rather than the array owns the body; accessors read it first, and
   * setRequestBody or setResponseBody clears it.
   */
  transient BodyBuffer requestBodyHolder;
  transient BodyBuffer responseBodyHolder;
  transient long bodyTimestamp;

  public void clear()
  {
    super.clear();
    if(requestBodyHolder != null)
      requestBodyHolder.dispose();
    if(responseBodyHolder != null)
      responseBodyHolder.dispose();
  }

  /**
   * Holder content is copied into the array fields only for the default write, then dropped again
   * so the holder stays the one in-memory copy.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    if(requestBodyHolder != null)
      requestBody = requestBodyHolder.getBytes();
    if(responseBodyHolder != null)
      responseBody = responseBodyHolder.getBytes();
    out.defaultWriteObject();
    if(requestBodyHolder != null)
      requestBody = null;
    if(responseBodyHolder != null)
      responseBody = null;
  }

  private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException
  {
    in.defaultReadObject();
    // Bodies that BodyBuffer.fitsInMemory rejects are moved into a holder and the array released;
    // smaller ones stay in the array.
    if (requestBody != null && !BodyBuffer.fitsInMemory(requestBody))
    {
      requestBodyHolder = new BodyBuffer(requestBody);
      requestBody = null;
    }
    if(responseBody != null && !BodyBuffer.fitsInMemory(responseBody))
    {
      responseBodyHolder = new BodyBuffer(responseBody);
      responseBody = null;
    }
    // fix the path and query
    setFile(file);
    // Falling back to port keeps getActualPort equal to getPort unless it was set separately.
    if(actualPort == -1)
      actualPort = port;
    // Example: requestSize 512 with requestSizeLong 0 becomes 0 and 512, which getRequestSize then
    // returns.
    if (requestSizeLong == 0 && requestSize != 0)
    {
      // migrate from int size to long size
      requestSizeLong = requestSize;
      requestSize = 0;
    }
    if (responseSizeLong == 0 && responseSize != 0)
    {
      // migrate from int size to long size
      responseSizeLong = responseSize;
      responseSize = 0;
    }
  }

  /**
   * Holder bytes when a holder exists, else the stored array, which may be null.
   */
  public byte[] getRequestBody()
  {
    if (requestBodyHolder != null)
      return requestBodyHolder.getBytes();
    return requestBody;
  }

  /**
   * Normalizes the header value case-insensitively: 'X-GZIP' becomes 'gzip', 'x-deflate' becomes
   * 'deflate'; any other value, such as 'br', is returned unchanged, and a missing message or
   * header gives null.
   */
  private static String contentEncodingOf(HttpMessage messageInfo)
  {
    if (messageInfo == null)
      return null;
    String enc = messageInfo.getField("Content-Encoding");
    if (enc == null)
      return null;
    if (enc.equalsIgnoreCase("gzip") || enc.equalsIgnoreCase("x-gzip"))
      enc = "gzip";
    else if (enc.equalsIgnoreCase("compress")
      || enc.equalsIgnoreCase("x-compress"))
      enc = "compress";
    else if (enc.equalsIgnoreCase("deflate")
      || enc.equalsIgnoreCase("x-deflate"))
      enc = "deflate";
    return enc;
  }

  public String getRequestContentEncoding()
  {
    return contentEncodingOf(requestHeader);
  }

  private boolean needsRequestDecoding()
  {
    return getRequestContentEncoding() != null && !requestBodyDecoded;
  }

  /**
   * Decodes the whole body in memory through EncodingStreams; with no encoding or the decoded flag
   * set the raw body is returned, and a null body stays null.
   */
  public byte[] getDecodedRequestBody() throws IOException
  {
    if (needsRequestDecoding())
    {
      byte[] body = getRequestBody();
      if (body != null)
        return EncodingStreams.decodeBytes(body, getRequestContentEncoding());
      else
        return null;
    }
    return getRequestBody();
  }

  /**
   * With an encoding, the size is the decoded byte count, found by decoding the full body, and a
   * decode failure or missing body gives 0; without one it is the recorded request size, not the
   * array length.
   */
  public long getDecodedRequestSize()
  {
    if (getRequestContentEncoding() != null)
    {
      try
      {
        byte[] data = getDecodedRequestBody();
        return data == null ? 0 : data.length;
      } catch (IOException ex)
      {
        return 0;
      }
    } else
      return getRequestSize();
  }

  /**
   * Each call returns a fresh stream: from the holder if present, else over the array, else null.
   */
  public InputStream getRequestBodyStream()
  {
    if (requestBodyHolder != null)
      return requestBodyHolder.getInputStream();
    else if (requestBody != null)
      return new ByteArrayInputStream(requestBody);
    return null;
  }

  /**
   * Stream form of getDecodedRequestBody: the raw stream is wrapped in a decoder instead of
   * decoding all bytes up front.
   */
  public InputStream getDecodedRequestBodyStream() throws IOException
  {
    String contentEncoding = getRequestContentEncoding();
    if (contentEncoding != null && !requestBodyDecoded)
    {
      InputStream netStream = getRequestBodyStream();
      if (netStream != null)
        return EncodingStreams.decodeStream(netStream, contentEncoding);
      else
        return null;
    } else
      return getRequestBodyStream();
  }

  /**
   * With a holder the answer comes from hasContent; otherwise any non-null array, even an empty
   * one, counts as a body.
   */
  public boolean hasRequestBody()
  {
    if (requestBodyHolder != null)
      return requestBodyHolder.hasContent();
    else if( requestBody != null)
      return true;
    else
      return false;
  }

  /**
   * Same holder-first lookup as getRequestBody, for the response.
   */
  public byte[] getResponseBody()
  {
    if (responseBodyHolder != null)
      return responseBodyHolder.getBytes();
    else
      return responseBody;
  }

  public String getResponseContentEncoding()
  {
    return contentEncodingOf(responseHeader);
  }

  private boolean needsResponseDecoding()
  {
    return getResponseContentEncoding() != null && !responseBodyDecoded;
  }

  public byte[] getDecodedResponseBody() throws IOException
  {
    if (needsResponseDecoding())
    {
      byte[] body = getResponseBody();
      if (body != null)
        return EncodingStreams.decodeBytes(body,
          getResponseContentEncoding());
      else
        return null;
    }
    return getResponseBody();
  }

  /**
   * Mirrors getDecodedRequestSize: 0 on decode failure or no body, recorded size when there is no
   * encoding.
   */
  public long getDecodedResponseSize()
  {
    if (getResponseContentEncoding() != null)
    {
      try
      {
        byte[] data = getDecodedResponseBody();
        return data == null ? 0 : data.length;
      } catch (IOException ex)
      {
        return 0;
      }
    } else
      return getResponseSize();
  }

  public InputStream getResponseBodyStream()
  {
    if (responseBodyHolder != null)
      return responseBodyHolder.getInputStream();
    else if (responseBody != null)
      return new ByteArrayInputStream(responseBody);
    return null;
  }

  public InputStream getDecodedResponseBodyStream() throws IOException
  {
    String contentEncoding = getResponseContentEncoding();
    if (contentEncoding != null && !responseBodyDecoded)
    {
      InputStream netStream = getResponseBodyStream();
      if (netStream != null)
        return EncodingStreams.decodeStream(netStream, contentEncoding);
      else
        return null;
    } else
      return getResponseBodyStream();
  }

  public boolean hasResponseBody()
  {
    if (responseBodyHolder != null)
      return responseBodyHolder.hasContent();
    else if( responseBody != null )
      return true;
    else
      return false;
  }

  /**
   * Takes the text after path's last '/', applied to file so the query is kept: path '/a/b.html'
   * and file '/a/b.html?x=1' give index 2 and 'b.html?x=1'. This holds because file starts with
   * path whenever both are set.
   */
  public String getFileName()
  {
    if (path == null || file == null)
      return file;
    int slashIdx = path.lastIndexOf('/');
    return file.substring(slashIdx + 1);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    if (protocol != null)
    {
      buf.append(protocol);
      buf.append("://");
    }
    buf.append(host);
    if (port != -1)
    {
      buf.append(":");
      buf.append(port);
    }
    if (file != null)
      buf.append(file);
    return buf.toString();
  }

  public URL toURL() throws MalformedURLException
  {
    // A null file becomes an empty string; port -1 makes URL use the protocol's default port.
    return new URL(protocol, host, port, (file != null ? file : ""));
  }

  public URL toURLWithPort() throws MalformedURLException
  {
    URL url = toURL();
    return UrlPortResolver.resolve(url);
  }

  /**
   * URL.getPort returns -1 when the URL names no port, leaving port at its no-explicit-port value.
   */
  public void setURL(URL url)
  {
    setProtocol(url.getProtocol());
    setHost(url.getHost());
    setPort(url.getPort());
    setFile(url.getFile());
  }

  /**
   * Comparison is exact and case-sensitive, so 'HTTP' gives false.
   */
  public boolean isHttp()
  {
    if (protocol != null)
      return (protocol.equals("http") || protocol.equals("https"));
    else
      return false;
  }

  /**
   * 0 when there is no response header or it is an HttpMessage other than HttpFields.
   */
  public int getResponseStatus()
  {
    if (responseHeader == null || !(responseHeader instanceof HttpFields))
      return 0;

    HttpFields rh = (HttpFields) responseHeader;
    return rh.getResponseStatus();
  }

  /**
   * super.clone copies fields shallowly; deepClone then replaces the shared mutable parts.
   */
  public Object clone()
  {
    Transaction clone;
    try
    {
      clone = (Transaction) super.clone();
    } catch (CloneNotSupportedException ex)
    {
      throw new RuntimeException("Clone Not Supported");
    }
    clone.deepClone();
    return clone;
  }

  protected void deepClone()
  {
    super.deepClone();
    if (requestHeader != null)
      requestHeader = (HttpMessage) requestHeader.clone();
    if (responseHeader != null)
      responseHeader = (HttpMessage) responseHeader.clone();
    // The list is copied, but the Transactions in it are shared with the original.
    if (referees != null)
      referees = new ArrayList(referees);
    // The body is read through the holder before the holder is cleared, so the clone gets its own
    // array copy and never shares the original's BodyBuffer.
    requestBody = getRequestBody();
    requestBodyHolder = null;
    if(requestBody != null)
    {
      requestBody = (byte[]) requestBody.clone();
    }
    responseBody = getResponseBody();
    responseBodyHolder = null;
    if(responseBody != null)
    {
      responseBody = (byte[]) responseBody.clone();
    }
  }

  public long getStartTime()
  {
    return transactionStart;
  }

  public void setStartTime(long transactionStart)
  {
    this.transactionStart = transactionStart;
  }

  public long getEndTime()
  {
    return transactionEnd;
  }

  public void setEndTime(long transactionEnd)
  {
    this.transactionEnd = transactionEnd;
  }

  public long getResponseTime()
  {
    return transactionResponse;
  }

  public void setResponseTime(long t)
  {
    this.transactionResponse = t;
  }

  public HttpMessage getRequestHeader()
  {
    return requestHeader;
  }

  public void setRequestHeader(HttpMessage requestHeader)
  {
    this.requestHeader = requestHeader;
  }

  /**
   * Clearing the holder makes this array the body that getRequestBody returns.
   */
  public void setRequestBody(byte[] body)
  {
    this.requestBody = body;
    this.requestBodyHolder = null;
  }

  public HttpMessage getResponseHeader()
  {
    return responseHeader;
  }

  public void setResponseHeader(HttpMessage responseHeader)
  {
    this.responseHeader = responseHeader;
  }

  public void setResponseBody(byte[] body)
  {
    this.responseBody = body;
    this.responseBodyHolder = null;
  }

  /**
   * Returns the field named scheme, which setMethod stores.
   */
  public String getMethod()
  {
    return scheme;
  }

  public void setMethod(String scheme)
  {
    this.scheme = scheme;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public int getActualPort()
  {
    return actualPort;
  }

  public void setActualPort(int actualPort)
  {
    this.actualPort = actualPort;
  }

  public String getPath()
  {
    return path;
  }

  /**
   * rebuildFile keeps file in step with the new path.
   */
  public void setPath(String path)
  {
    this.path = path;
    rebuildFile();
  }

  /**
   * Examples: path '/x' and query 'a=1' give '/x?a=1'; only query 'a=1' gives '?a=1'; only path
   * '/x' gives '/x'; both null give null.
   */
  private void rebuildFile()
  {
    if (path != null)
      if (query != null)
        file = new StringBuffer().append(path).append("?").append(query).toString();
      else
        file = path;
    else if (query != null)
      file = new StringBuffer().append("?").append(query).toString();
    else
      file = null;
  }

  public String getFile()
  {
    return file;
  }

  /**
   * Splits at the first '?': '/x?a=1?b' gives path '/x' and query 'a=1?b'; a trailing '?' gives an
   * empty query, which rebuildFile keeps as '?'.
   */
  public void setFile(String file)
  {
    if (file != null)
    {
      int idx = file.indexOf('?');
      if (idx != -1)
      {
        this.path = file.substring(0, idx);
        this.query = file.substring(idx + 1);
      } else
      {
        this.path = file;
        this.query = null;
      }
    } else
    {
      this.path = null;
      this.query = null;
    }
    rebuildFile();
  }

  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
    rebuildFile();
  }

  public Exception getException()
  {
    return exception;
  }

  public void setException(Exception exception)
  {
    this.exception = exception;
  }

  public long getRequestSize()
  {
    return requestSizeLong;
  }

  public void setRequestSize(long requestSize)
  {
    this.requestSizeLong = requestSize;
  }

  public int getRequestHeaderSize()
  {
    return requestHeaderSize;
  }

  public void setRequestHeaderSize(int requestHeaderSize)
  {
    this.requestHeaderSize = requestHeaderSize;
  }

  public long getResponseSize()
  {
    return responseSizeLong;
  }

  public void setResponseSize(long responseSize)
  {
    this.responseSizeLong = responseSize;
  }

  public int getResponseHeaderSize()
  {
    return responseHeaderSize;
  }

  public void setResponseHeaderSize(int responseHeaderSize)
  {
    this.responseHeaderSize = responseHeaderSize;
  }

  public boolean isRequestBodyDecoded()
  {
    return requestBodyDecoded;
  }

  public void setRequestBodyDecoded(boolean requestBodyDecoded)
  {
    this.requestBodyDecoded = requestBodyDecoded;
  }

  public boolean isResponseBodyDecoded()
  {
    return responseBodyDecoded;
  }

  public void setResponseBodyDecoded(boolean responseBodyDecoded)
  {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public InetAddress getRemoteAddress()
  {
    return remoteAddress;
  }

  public void setRemoteAddress(InetAddress remoteAddress)
  {
    this.remoteAddress = remoteAddress;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  /**
   * Recorded body size plus header size, e.g. 1000 + 250 = 1250.
   */
  public long getTotalRequestSize()
  {
    return getRequestSize() + getRequestHeaderSize();
  }

  public long getTotalResponseSize()
  {
    return getResponseSize() + getResponseHeaderSize();
  }

  /**
   * Uses the decoded body size, so for a compressed body it can exceed getTotalRequestSize.
   */
  public long getTotalDecodedRequestSize()
  {
    return getDecodedRequestSize() + getRequestHeaderSize();
  }

  public long getTotalDecodedResponseSize()
  {
    return getDecodedResponseSize() + getResponseHeaderSize();
  }

  /**
   * Codes run in steps of ten from 0 to 90, skipping 10; any other value, such as 10 or 25, gives
   * 'Unknown'.
   */
  public static String statusText(int status)
  {
    switch (status)
    {
    case 0:
      return "Initialising";
    case 20:
      return "Sending request header";
    case 30:
      return "Sending request body";
    case 40:
      return "Waiting for response";
    case 50:
      return "Waiting for response body";
    case 60:
      return "Receiving response body";
    case 70:
      return "Received response body";
    case 80:
      return "Complete";
    case 90:
      return "Exception";
    }
    return "Unknown";
  }

  /**
   * Inverse of statusText, except that null and 'Unknown' both map to 0; matching is exact and
   * case-sensitive, and any other text throws IllegalArgumentException.
   */
  public static int parseStatus(String statusStr)
  {
    if (statusStr == null)
      return 0;
    if (statusStr.equals("Initialising"))
      return 0;
    else if (statusStr.equals("Sending request header"))
      return 20;
    else if (statusStr.equals("Sending request body"))
      return 30;
    else if (statusStr.equals("Waiting for response"))
      return 40;
    else if (statusStr.equals("Waiting for response body"))
      return 50;
    else if (statusStr.equals("Receiving response body"))
      return 60;
    else if (statusStr.equals("Received response body"))
      return 70;
    else if (statusStr.equals("Complete"))
      return 80;
    else if (statusStr.equals("Exception"))
      return 90;
    else if (statusStr.equals("Unknown"))
      return 0;
    else
      throw new IllegalArgumentException(new StringBuffer().append("Unrecognized status string: ").append(statusStr).toString());
  }

  /**
   * Same codes as statusText with longer wording; 90 reads 'Failed' rather than 'Exception'.
   */
  public static String progressText(int progress)
  {
    switch (progress)
    {
    case 0:
      return "Initialising...";
    case 20:
      return "Sending request header...";
    case 30:
      return "Sending request body...";
    case 40:
      return "Sent request. Waiting for response...";
    case 50:
      return "Received response header. Waiting for response body...";
    case 60:
      return "Receiving response body...";
    case 70:
      return "Received response";
    case 80:
      return "Complete";
    case 90:
      return "Failed";
    }
    return "Unknown";
  }

  /**
   * Returns the stored list itself rather than a copy, or the shared immutable empty list before
   * any referee is added.
   */
  public synchronized List getReferees()
  {
    if (referees != null)
      return referees;
    return Collections.EMPTY_LIST;
  }

  /**
   * The list is created on first use, and a referee already present is added again; listeners get
   * a model-changed event naming this transaction and the referee.
   */
  public synchronized void addReferee(Transaction referee)
  {
    if (referees == null)
      referees = new ArrayList();
    referees.add(referee);
    fireModelListenerModelChanged(new ModelEvent(this, referee));
  }

  /**
   * Only the first equal entry is removed, and the event fires only when something was removed.
   */
  public synchronized void removeReferee(Transaction referee)
  {
    boolean removed = false;
    if (referees != null)
      removed = referees.remove(referee);
    if (removed)
      fireModelListenerModelChanged(new ModelEvent(this, referee));
  }

  /**
   * A decoding IOException falls back to the raw body; the charset comes from the request header,
   * and without one, or when it is unsupported, the platform default charset is used.
   */
  public String getDecodedRequestBodyAsString()
  {
    byte[] body;
    try
    {
      body = getDecodedRequestBody();
    } catch (IOException e)
    {
      // fall back to the undecoded body
      body = getRequestBody();
    }
    if (body == null)
      return null;
    String charset = null;
    if (requestHeader != null)
    {
      charset = ContentTypes.getCharset(requestHeader);
    }
    if (charset != null)
    {
      try
      {
        return new String(body, charset);
      } catch (UnsupportedEncodingException uee)
      {
        return new String(body);
      }
    } else
      return new String(body);
  }

  /**
   * Same fallbacks as getDecodedRequestBodyAsString, using the response header's charset.
   */
  public String getDecodedResponseBodyAsString()
  {
    byte[] body;
    try
    {
      body = getDecodedResponseBody();
    } catch (IOException e)
    {
      // fall back to the undecoded body
      body = getResponseBody();
    }
    if (body == null)
      return null;
    String charset = null;
    if (responseHeader != null)
    {
      charset = ContentTypes.getCharset(responseHeader);
    }
    if (charset != null)
    {
      try
      {
        return new String(body, charset);
      } catch (UnsupportedEncodingException uee)
      {
        return new String(body);
      }
    } else
      return new String(body);
  }

  public String getNotes()
  {
    return notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public InetAddress getClientAddress()
  {
    return clientAddress;
  }

  public void setClientAddress(InetAddress clientAddress)
  {
    this.clientAddress = clientAddress;
  }

  public String getProtocolVersion()
  {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion)
  {
    this.protocolVersion = protocolVersion;
  }
  
}
