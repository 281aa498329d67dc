/*
 * Relays one HTTP request and its response between a client and a server connection for a proxy.
 * sendRequest rewrites the request's proxy headers and first line, then calls writeRequestBody,
 * readResponseHeader and relayResponse in that order. Each stage reads and updates the shared
 * ProxyEvent, which carries the headers, body buffers, sizes and timing, and fires listener
 * callbacks on the ProxyEventSource. A body either streams through the shared byte buffer or, when
 * the event asks for buffering and the declared size fits, is collected whole so listeners can
 * replace it before it is sent. The result tells the caller whether the client connection is kept
 * alive or closed.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyConfigSource;
import com.xk72.proxy.ProxyConnection2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.UpstreamHandler;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.CompressInputStream;
import com.xk72.proxy.io.ConnectionOutputStream;
import com.xk72.proxy.io.CountingInputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpRequestReader;
import com.xk72.proxy.io.LengthLimitedInputStream;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.TextOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The byte buffer is reused by every read in both directions and is handed to listeners by
 * reference, so its contents hold only until the next read overwrites them.
 */
public final class HttpExchange implements HttpHeaderConstants {
    /**
     * These are the return values of sendRequest: 1 keeps the client connection open and 2 closes
     * it.
     */
    private static int RESULT_KEEP_ALIVE = 1;
    private static int RESULT_CLOSE = 2;
    /**
     * Each read asks for at most this many bytes, and in the streaming relay only a full read of
     * this size may skip a flush.
     */
    private static final int BUFFER_SIZE = 28960;
    /**
     * A body whose declared length exceeds this is streamed instead of buffered, even when the
     * event asks for buffering.
     */
    private static final long MAX_BUFFERED_BODY_SIZE = 20971520;

    private final ProxyEvent event;
    private final ProxyInputStream clientInput;
    private final TextOutputStream clientOutput;
    /**
     * When true, the client treats the proxy as the server, so Connection is used instead of
     * Proxy-Connection and proxy authentication headers are left alone.
     */
    private final boolean transparent;
    private final ProxyConnection2 serverConnection;
    private final ProxyEventSource proxyServer;
    /**
     * When true, the request goes on to another proxy: the first line carries an absolute URL,
     * Proxy-Connection is kept and proxy credentials are added.
     */
    private final boolean forwardingToProxy;
    private final byte[] buffer;

    /**
     * This allows one reconnect when the server connection is found closed while the header is
     * being sent, and it is cleared after that single retry.
     */
    private boolean retryable;

    public HttpExchange(ProxyEventSource proxyServer, ProxyEvent event, boolean retryable, ProxyInputStream clientInput, TextOutputStream clientOutput, ProxyConnection2 serverConnection, boolean forwardingToProxy, boolean transparent) {
        this.proxyServer = proxyServer;
        this.event = event;
        this.retryable = retryable;
        this.clientInput = clientInput;
        this.clientOutput = clientOutput;
        this.serverConnection = serverConnection;
        this.forwardingToProxy = forwardingToProxy;
        this.transparent = transparent;
        this.buffer = new byte[BUFFER_SIZE];
    }

    /**
     * The close flag read here from the client's Proxy-Connection header is passed to
     * relayResponse, so a client that asked to close always gets a close back, whatever the server
     * sent.
     */
    public final int sendRequest() throws ProxyException, IOException {
        HttpFields requestHeader = (HttpFields) this.event.getRequestHeader();
        boolean close = false;

        // A non-transparent client addresses the proxy, so its Proxy-* headers belong to this hop
        // and are consumed or translated here.
        if(!this.transparent) {
            if(requestHeader.getField("Proxy-Connection") != null) {
                close = requestHeader.getField("Proxy-Connection").equalsIgnoreCase("Close");
            }

            if(!this.forwardingToProxy) {
                requestHeader.removeField("Proxy-Connection");
            }

            // NTLM or Negotiate credentials sent to the proxy are copied into Authorization so
            // they reach the server, matching relayResponse turning the server's challenge into a
            // 407. The original header stays only when another proxy follows.
            if(requestHeader.getField("Proxy-Authorization") != null ? NtlmAuthUtil.isNtlmOrNegotiate(requestHeader.getField("Proxy-Authorization")) : false) {
                requestHeader.addField("Authorization", requestHeader.getField("Proxy-Authorization"));
                if(!this.forwardingToProxy) {
                    requestHeader.removeField("Proxy-Authorization");
                }
            }
        }

        if(this.forwardingToProxy) {
            String newHost = this.event.getHost();
            if(this.event.getRemoteAddress() != null)
                newHost = this.event.getRemoteAddress().getHostAddress();

            requestHeader.setFirstLine(this.event.getMethod() + " " + this.event.getProtocol() + "://" + newHost + ((this.event.getPort() != -1) ? ":" + this.event.getPort() : "") + this.event.getFile() + " " + this.event.getProtocolVersion());
            // Proxy credentials come from ProxyConfigSource, so no other kind of event source can
            // forward to a proxy.
            if(!(this.proxyServer instanceof ProxyConfigSource)) {
                throw new IOException("Trying to apply an external proxy to a proxyServer that doesn't support it: " + this.proxyServer.getClass().getName());
            }

            ProxyAuthorizer.addProxyAuthorization((ProxyConfigSource) this.proxyServer, this.event.getProtocol(), requestHeader);
        } else {
            // A direct server gets only the path part from getFile in its request line.
            String file = this.event.getFile();
            requestHeader.setFirstLine(this.event.getMethod() + " " + file + " " + this.event.getProtocolVersion());
        }

        // Send request and wait for servers response
        this.writeRequestBody();
        // readResponseHeader leaves the server stream at the start of the response body, which
        // relayResponse then consumes, so these three calls depend on this order.
        this.readResponseHeader();
        boolean closeAfterRelay = this.relayResponse(close);
        int result = closeAfterRelay ? RESULT_CLOSE : RESULT_KEEP_ALIVE;
        return result;
    }

    /**
     * Sends the request header and body upstream. Without buffering, the header goes first and the
     * body streams through as it is read. With buffering, the header is held until the whole body
     * is collected and fireRequest has run, so listeners may change both before anything is sent.
     */
    private void writeRequestBody() throws ProxyException, IOException {
        HttpMessage requestHeader = this.event.getRequestHeader();

        boolean clientUsesChunked;
        boolean willRead;
        long clientContentLength;
        InputStream requestBodyInput;
        OutputStream requestBodyOutput;

        // Send the request header, reopening the server connection once if it was closed
        while(true) {
            // handle is called whenever the UpstreamHandler reports that it is not connected; this
            // is how a pass after the retry close below gets a new connection.
            if(this.serverConnection instanceof UpstreamHandler) {
                UpstreamHandler upstream = (UpstreamHandler) this.serverConnection;
                ProxyEvent event = this.event;
                if(!upstream.isConnected())
                    upstream.handle(event);
            }

            clientUsesChunked = requestHeader.getField("Transfer-Encoding") != null && requestHeader.getField("Transfer-Encoding").equalsIgnoreCase("chunked");

            // These values are recomputed on each pass, so the size check and the choice of
            // streams start over after a retry.
            willRead = this.event.isBufferRequestBody();
            clientContentLength = requestHeader.getLongField("Content-Length", 0);
            // For example, a declared length one byte over the limit turns buffering off, and the
            // body streams instead.
            if(clientContentLength > MAX_BUFFERED_BODY_SIZE) {
                System.err.println("Requested to buffer request body but it is too large (" + clientContentLength + ") for " + this.event);
                willRead = false;
            }

            requestBodyInput = null;
            requestBodyOutput = null;

            // For chunked input the length is set to Integer.MAX_VALUE, so the copy loop runs
            // until the chunked stream returns -1; the body is chunked again toward the server.
            if(clientUsesChunked) {
                clientContentLength = Integer.MAX_VALUE;
                requestBodyInput = new ChunkedInputStream(this.clientInput);
                requestBodyOutput = new ChunkedOutputStream(new ConnectionOutputStream(this.serverConnection.getBufferedOutput()));
            } else if(clientContentLength > 0) {
                requestBodyInput = this.clientInput;
                requestBodyOutput = new ConnectionOutputStream(this.serverConnection.getBufferedOutput());
            }

            // isOpen() false means the server has closed the connection.
            if(this.serverConnection.isOpen() == false) {
                // Only an UpstreamHandler can be closed here and reopened on the next pass; any
                // other connection fails at once. Clearing retryable makes a second close end in
                // an exception.
                if(this.retryable) {
                    if(this.serverConnection instanceof UpstreamHandler) {
                        ((UpstreamHandler) this.serverConnection).close();
                    } else {
                        throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");
                    }
                    this.retryable = false;
                } else {
                    throw new RemoteServerClosedConnectionException("Remote server closed the connection before receiving request header");
                }
            } else {
                // When buffering, the header is not written yet because listeners may still change
                // it; it is written after the body has been read.
                if(willRead) {
                    break;
                } else {
                    // This counts the header bytes so the request header size can be recorded.
                    CountingOutputStream out = new CountingOutputStream(this.serverConnection.getBufferedOutput());
                    requestHeader.write(out);
                    out.flush();

                    this.event.setRequestHeaderSize((int)out.count());

                    // A connection that is still open after the write means the header went out,
                    // and the loop ends.
                    if(this.serverConnection.isOpen())
                        break;

                    if(this.retryable) {
                        if(this.serverConnection instanceof UpstreamHandler) {
                            ((UpstreamHandler) this.serverConnection).close();
                            this.retryable = false;
                        } else {
                            throw new RemoteServerClosedConnectionException("Remote server closed the connection while receiving request header");
                        }
                    } else {
                        throw new RemoteServerClosedConnectionException("Remote server closed the connection while receiving request header");
                    }
                }
            }
        }

        // The body is copied in reads of at most BUFFER_SIZE, never past the declared length. For
        // example, a length of 60000 with full reads takes 28960, 28960 and then 2080 bytes.
        if(requestBodyInput != null) {
            int readReq;
            long contentReceived = 0;

            OutputStream bufferOutput = null;
            if(willRead) {
                // The capacity is the declared length, which the size check above keeps within int
                // range whenever buffering is on; chunked bodies start at 1024 and grow.
                bufferOutput = new ByteArrayOutputStream(clientUsesChunked ? 1024 : (int) clientContentLength);
            }
            
            // Stopping exactly at clientContentLength leaves any bytes that follow this body
            // unread in clientInput.
            while(contentReceived < clientContentLength && (readReq = requestBodyInput.read(this.buffer, 0, Math.min((int) Math.min((clientContentLength - contentReceived), Integer.MAX_VALUE), BUFFER_SIZE))) != -1) {
                contentReceived += readReq;

                // Listeners see each piece through the shared buffer, along with the running size,
                // before it is stored or forwarded.
                this.event.setReceivingBuffer(this.buffer);
                this.event.setReceivingBufferLength(readReq);
                this.event.setRequestSize(contentReceived);
                this.proxyServer.fireRequestBody(this.event);

                if(willRead) {
                    bufferOutput.write(buffer, 0, readReq);
                } else {
                    requestBodyOutput.write(buffer, 0, readReq);
                }
            }
            // The whole collected body becomes the event's receiving buffer, so fireRequest
            // listeners can replace it.
            if(willRead) {
                bufferOutput.close();
                byte[] data = ((ByteArrayOutputStream) bufferOutput).toByteArray();
                
                this.event.setReceivingBuffer(data);
                this.event.setReceivingBufferLength(data.length);
            } else {
                this.event.setReceivingBuffer(null);
                this.event.setReceivingBufferLength(0);
            }
            
            this.event.setRequestSize(clientContentLength);
            this.proxyServer.fireRequest(this.event);
        } else {
            // With no body, listeners still get fireRequest, with a null buffer and zero length.
            this.event.setRequestSize(clientContentLength);
            this.event.setReceivingBuffer(null);
            this.event.setReceivingBufferLength(0);
            this.proxyServer.fireRequest(this.event);
        }

        // The header and body are read again from the event, since fireRequest listeners may have
        // replaced them.
        if(willRead) {
            requestHeader = this.event.getRequestHeader();
            
            boolean chunked = (requestHeader.getField("Transfer-Encoding") != null) && requestHeader.getField("Transfer-Encoding").equalsIgnoreCase("chunked");
            byte[] buffer = this.event.getReceivingBuffer();

            // A listener may set a length shorter than the array. For example, a 100-byte array
            // with length 40 is cut down to its first 40 bytes.
            if(buffer != null && buffer.length != this.event.getReceivingBufferLength()) {
                byte[] data = new byte[this.event.getReceivingBufferLength()];
                System.arraycopy(buffer, 0, data, 0, this.event.getReceivingBufferLength());
                buffer = data;
            }
            
            // For a non-chunked body, Content-Length is rewritten to the final size, so an edited
            // body is still framed by the right length.
            if(!chunked && buffer != null) {
                long newLength = buffer.length;
                
                requestHeader.removeField("Content-Length");
                requestHeader.addField("Content-Length", newLength + "");
            }
            
            CountingOutputStream out = new CountingOutputStream(this.serverConnection.getBufferedOutput());
            requestHeader.write(out);
            out.flush();
            
            this.event.setRequestHeaderSize((int)out.count());
            
            if(buffer != null) {
                out.flush();
                
                // requestBodyOutput is null when the original request had no body but a listener
                // supplied one; the framing then follows the current header.
                if(requestBodyOutput == null) {
                    if(chunked)
                        requestBodyOutput = new ChunkedOutputStream(new ConnectionOutputStream(this.serverConnection.getBufferedOutput()));
                    else
                        requestBodyOutput = new ConnectionOutputStream((this.serverConnection.getBufferedOutput()));
                }
                requestBodyOutput.write(buffer, 0, buffer.length);
                this.event.setRequestSize(buffer.length);
            } else
                this.event.setRequestSize(0);
        }

        // The body stream is closed and the buffered server output flushed, so the request has
        // been pushed out before readResponseHeader waits for the reply.
        if(requestBodyOutput != null)
            requestBodyOutput.close();
        this.serverConnection.getBufferedOutput().flush();
    }

    /**
     * Reads the status line and headers from the server, skips any interim 100 responses, and
     * records the header size, the header and the response time on the event.
     */
    private void readResponseHeader() throws IOException {
        HttpRequestReader reader = new HttpRequestReader(this.serverConnection.getBufferedInput());
        HttpFields responseHeader = new HttpFields();

        try {
            boolean success = responseHeader.read(reader);
            // A false result is retried after resetting the byte count and start time, so size and
            // time measure only the header that finally parses.
            while(success == false) {
                reader.resetByteCount();
                reader.resetStartTime();
                success = responseHeader.read(reader);
            }
        } catch(EOFException ee) {
            // An end of stream before a header is complete is reported as the server closing the
            // connection.
            throw new RemoteServerClosedConnectionException("Remote server closed the connection before sending response header");
        }

        // Pass any 100 Continue responses on to the client and read the next header
        while(responseHeader.getResponseStatus() == 100) {
            responseHeader.write(this.clientOutput);
            this.clientOutput.flush();

            // The 100 status line is kept and attached as a header on the next response, so the
            // event still shows that a 100 was received.
            String status = responseHeader.getFirstLine();
            reader.resetByteCount();
            responseHeader = new HttpFields();
            responseHeader.read(reader);
            responseHeader.addField("X-Charles-Received-Continue", "" + status);
        }

        // The byte count covers only the last header read, since it is reset before each one.
        this.event.setResponseHeaderSize((int)reader.getByteCount());
        this.event.setResponseHeader(responseHeader);
        this.event.setResponseTime(reader.getStartTime());
    }

    /**
     * Forwards the response to the client and decides whether to close. It starts from the
     * server's Connection or Proxy-Connection header, forces a close where the body end or the
     * client's keep-alive is unclear, rewrites framing and auth headers, sends the body and checks
     * the server stream for leftover bytes. It returns true when the client connection must be
     * closed.
     */
    public final boolean relayResponse(boolean clientRequestedClose) throws ProxyException, IOException {
        this.proxyServer.fireResponseHeader(this.event);
        HttpFields requestHeader = (HttpFields) this.event.getRequestHeader();
        HttpFields responseHeader = (HttpFields) this.event.getResponseHeader();

        // A value of -1 is treated below as no declared length.
        long contentLength = responseHeader.getLongField("Content-Length");

        CountingInputStream countingServerInput = new CountingInputStream(this.serverConnection.getBufferedInput());
        InputStream serverInput = countingServerInput;

        boolean close;
        // When another proxy is upstream, its Proxy-Connection header wins and Connection is only
        // the fallback.
        if(!this.forwardingToProxy)
            close = responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Close");
        else
            close = (responseHeader.getField("Proxy-Connection") != null) ? responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Close") : responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Close");

        // Keep-alive is the default only when both sides use HTTP/1.1 or later; a 1.0 party stays
        // open only with an explicit Keep-alive header. A non-transparent client below 1.1 is
        // always closed.
        if(this.transparent || requestHeader.getHttpVersion() >= 1.1) {
            if(!(requestHeader.getHttpVersion() >= 1.1 && responseHeader.getHttpVersion() >= 1.1)) {
                boolean keepAlive = false;

                if(this.forwardingToProxy)
                    keepAlive = responseHeader.getField("Proxy-Connection") != null && responseHeader.getField("Proxy-Connection").equalsIgnoreCase("Keep-alive");
                else
                    keepAlive = responseHeader.getField("Connection") != null && responseHeader.getField("Connection").equalsIgnoreCase("Keep-alive");
                if(keepAlive == false)
                    close = true;
            }
        } else {
            close = true;
        }


        boolean serverUsesChunked = false;
        boolean clientUsesChunked = false;

        // Chunked output to the client is allowed only when both the request and the response are
        // HTTP/1.1 or later.
        boolean httpRequestConformance = requestHeader.getHttpVersion() >= 1.1 && responseHeader.getHttpVersion() >= 1.1;

        String serverTransferEncoding = responseHeader.getField("Transfer-Encoding");

        // SERVER
        if(serverTransferEncoding != null && serverTransferEncoding.equalsIgnoreCase("chunked")) {
            // A chunked server body is decoded here and chunked again toward the client.
            serverInput = new ChunkedInputStream(serverInput);
            serverUsesChunked = true;
            clientUsesChunked = true;
        }

        // These statuses and HEAD responses carry no body, so length and chunking headers are
        // ignored and nothing is read. For example, a HEAD response with Content-Length 500 reads
        // zero bytes.
        if(responseHeader.getResponseStatus() == 304 || responseHeader.getResponseStatus() == 204 || responseHeader.getResponseStatus() == 205 || responseHeader.getResponseStatus() / 100 == 1 || (this.event.getMethod() != null && this.event.getMethod().equalsIgnoreCase("HEAD"))) {
            contentLength = 0;
            httpRequestConformance = false;
            serverInput = countingServerInput;
            serverUsesChunked = false;
            clientUsesChunked = false;
        }

        // A chunked body ends by its own framing, so the length is marked unknown.
        if(serverUsesChunked)
            contentLength = -1;

        // With no length and no chunking, the body ends only when the server closes, so this
        // connection cannot be reused.
        if(contentLength == -1 && !serverUsesChunked) {
            if(!close)
                close = true;
        }

        // Reading stops at the declared length, so any later response on the same server
        // connection stays unread.
        if(contentLength != -1)
            serverInput = new LengthLimitedInputStream(serverInput, contentLength);

        boolean responseGzipped = false;
        String encoding = responseHeader.getField("Content-Encoding");

        if(encoding != null) {
            if(!this.transparent) {
                // If the requesting client is an HTTP 1.1+ client, send the content as is
                // (the header will contain required Content-Encoding)
                // Else (if the request was for HTTP 1.0), store the decompressed content inside the event
                if(requestHeader.getHttpVersion() <= 1.0) {
                    this.event.setWantResponseBodyDecoded();
                }
            }
        }

        // Buffering is refused above the size limit. When it is allowed, responseGzipped is set so
        // the framing is redone below, since listeners may change the body's length.
        boolean willRead = this.event.isBufferResponseBody();
        if(willRead) {
            if(contentLength > MAX_BUFFERED_BODY_SIZE) {
                System.err.println("Requested to buffer response body but it is too large (" + contentLength + ") for " + this.event);
                willRead = false;
            } else {
                responseGzipped = true;
            }
        }

        // If we've already decided the response should be decoded
        // decode it before doing anything else
        
        InputStream rawServerInput = serverInput;
        // rawServerInput keeps the undecoded stream so bytes the decoder leaves unread can be
        // drained later. Only gzip and compress are decoded; other encodings pass through
        // unchanged.
        if(encoding != null && contentLength != 0 && this.event.isWantResponseBodyDecoded()) {
            if(encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("x-gzip")) {
                serverInput = new GZIPInputStream(serverInput);
                responseGzipped = true;
                this.event.setResponseBodyDecoded(true);
            } else if(encoding.equalsIgnoreCase("compress") || encoding.equalsIgnoreCase("x-compress")) {
                serverInput = new CompressInputStream(serverInput);
                responseGzipped = true;
                this.event.setResponseBodyDecoded(true);
            }
        }

        // On the buffered path the whole body is read and fireResponse runs before anything is
        // sent, so listeners can edit the header and the body.
        if(willRead) {
            ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength : 1024);
            int readRes;
            readRes = serverInput.read(this.buffer, 0, BUFFER_SIZE);
            while(readRes != -1) {
                this.event.setReceivingBuffer(this.buffer);
                this.event.setReceivingBufferLength(readRes);
                this.event.setResponseSize(countingServerInput.count());
                this.proxyServer.fireResponseBody(this.event);
                bufferOutput.write(this.buffer, 0, readRes);
                readRes = serverInput.read(this.buffer, 0, BUFFER_SIZE);
            }
            
            // If there's anything left, read it too
            readRes = rawServerInput.read(this.buffer, 0, BUFFER_SIZE);
            while(readRes != -1) {
                readRes = rawServerInput.read(this.buffer, 0, BUFFER_SIZE);
            }
            
            byte[] data = bufferOutput.toByteArray();
            this.event.setReceivingBuffer(data);
            // The response size is the raw byte count from the server, not the decoded size.
            this.event.setReceivingBufferLength(bufferOutput.size());
            this.event.setResponseSize(countingServerInput.count());
            this.event.setEndTime(System.currentTimeMillis());

            this.proxyServer.fireResponse(this.event);
        }

        // The edits below work on a clone, so the event keeps the header as it was received or as
        // listeners set it.
        responseHeader = (HttpFields) this.event.getResponseHeader().clone();

        if(serverUsesChunked)
            responseHeader.removeField("Transfer-Encoding");

        if(this.event.isResponseBodyDecoded())
            responseHeader.removeField("Content-Encoding");

        if(!this.transparent) {
            // Server NTLM or Negotiate challenges become a 407 with Proxy-Authenticate, the
            // reverse of the credential copy in sendRequest. The connection is then kept open,
            // since these handshakes continue over the same connection.
            if(responseHeader.getField("WWW-Authenticate") != null) {
                String authentications[] = responseHeader.getFieldValues("WWW-Authenticate");
                if(authentications != null) {
                    if(NtlmAuthUtil.anyStartsWithNtlmOrNegotiate(authentications)) {
                        for(int i = 0; i < authentications.length; i++)
                            responseHeader.addField("Proxy-Authenticate", authentications[i]);
                        responseHeader.removeField("WWW-Authenticate");
                        if(this.event.getProtocolVersion() != null)
                            responseHeader.setFirstLine(this.event.getProtocolVersion() + " 407 Proxy Authentication Required");
                        else
                            responseHeader.setFirstLine("HTTP/1.0 407 Proxy Authentication Required");

                        if(NtlmAuthUtil.anyNtlmOrNegotiate(authentications)) {
                            close = false;
                        }
                    }
                }
            }
            // An upstream proxy's own NTLM or Negotiate challenge likewise keeps the connection
            // open.
            if(this.forwardingToProxy) {
                if(responseHeader.getField("Proxy-Authenticate") != null) {
                    String authentications[] = responseHeader.getFieldValues("Proxy-Authenticate");
                    if(authentications != null) {
                        if(NtlmAuthUtil.anyNtlmOrNegotiate(authentications)) {
                            close = false;
                        }
                    }
                }
            }
        }

        // When the body is buffered or decoded, the original length may no longer hold. HTTP/1.1
        // pairs get chunked output; any other pair drops Content-Length and ends the body by
        // closing.
        if(responseGzipped) {
            if(httpRequestConformance) {
                clientUsesChunked = true;
            } else {
                if(contentLength != -1)
                    responseHeader.removeField("Content-Length");
                close = true;
            }
        }

        if(clientUsesChunked) {
            if(contentLength != -1)
                responseHeader.removeField("Content-Length");
            responseHeader.addField("Transfer-Encoding", "chunked");
        }

        // Force close on the client<->proxy connection if the request asked for it
        if(clientRequestedClose)
            close = true;

        // Both hop headers are cleared and one is rebuilt from the final decision: Connection for
        // transparent clients, Proxy-Connection otherwise.
        responseHeader.removeField("Connection");
        responseHeader.removeField("Proxy-Connection");

        if(close) {
            if(this.transparent)
                responseHeader.addField("Connection", "Close");
            else
                responseHeader.addField("Proxy-Connection", "Close");
        } else {
            if(this.transparent)
                responseHeader.addField("Connection", "Keep-alive");
            else
                responseHeader.addField("Proxy-Connection", "Keep-alive");
        }

        // Body writes go through this stream, while the header is written directly to
        // clientOutput.
        OutputStream clientOutputConnection = new ConnectionOutputStream(this.clientOutput);

        if(clientUsesChunked)
            clientOutputConnection = new ChunkedOutputStream(clientOutputConnection);

        boolean clientClosedPrematurely = false;
        int readRes;

        // On the streaming path each read is reported to listeners and then written to the client
        // straight away.
        if(!willRead) {
            responseHeader.write(this.clientOutput);
            this.clientOutput.flush();

            readRes = serverInput.read(this.buffer, 0, BUFFER_SIZE);
            while(readRes != -1) {
                this.event.setReceivingBuffer(this.buffer);
                this.event.setReceivingBufferLength(readRes);
                this.event.setResponseSize(countingServerInput.count());
                this.proxyServer.fireResponseBody(this.event);
                try {
                    clientOutputConnection.write(this.buffer, 0, readRes);
                    // Don't flush unless there is a moderate amount of data or there is nothing left in the server socket input stream
                    if(readRes != BUFFER_SIZE || serverInput.available() == 0)
                        clientOutputConnection.flush();
                } catch(IOException ioe) {
                    // The failure is rethrown only if no server bytes have been counted yet;
                    // otherwise it is taken as the client leaving, and reading stops.
                    if(countingServerInput.count() == 0)
                        // Nothing received, throw exception to caller
                        throw ioe;

                    clientClosedPrematurely = true;
                    break;
                }
                readRes = serverInput.read(this.buffer, 0, BUFFER_SIZE);
            }
            
            // If there's anything left, read it too
            if(!clientClosedPrematurely) {
                readRes = rawServerInput.read(this.buffer, 0, BUFFER_SIZE);
                while(readRes != -1) {
                    readRes = rawServerInput.read(this.buffer, 0, BUFFER_SIZE);
                }
            }
            // Streaming leaves no body on the event, so fireResponse gets only the sizes and the
            // end time.
            this.event.setReceivingBuffer(null);
            this.event.setReceivingBufferLength(0);
            this.event.setResponseSize(countingServerInput.count());
            this.event.setEndTime(System.currentTimeMillis());
            this.proxyServer.fireResponse(this.event);
        } else {
            // Send the body collected in the buffer above
            responseHeader.write(this.clientOutput);
            this.clientOutput.flush();

            try {
                // This writes the body as fireResponse listeners left it, which may differ from
                // what the server sent.
                clientOutputConnection.write(this.event.getReceivingBuffer(), 0, this.event.getReceivingBufferLength());
            } catch(IOException ioe) {
                if(countingServerInput.count() == 0)
                    // Nothing received, throw exception to caller
                    throw ioe;
                
                clientClosedPrematurely = true;
            }
        }
        try {
            // A failure while closing the body stream only forces the connection closed.
            clientOutputConnection.close();
        } catch(IOException ioe) {
            close = true;
            // fall through
        }

        // The early client close is reported through fireTransactionException rather than thrown.
        if(clientClosedPrematurely) {
            close = true;
            this.event.setException(new ProxyException("Client closed connection before receiving entire response"));
            this.proxyServer.fireTransactionException(this.event);
        }

        // Bytes still waiting on the server stream after a complete response stop the connection
        // from being reused. Exactly two bytes forming CR LF are read and tolerated.
        if(!clientClosedPrematurely) {
            InputStream requestStream = this.serverConnection.getBufferedInput();
            if(requestStream.available() > 0) {
                if(requestStream.available() == 2) {
                    // A trailing \r\n is tolerated, anything else closes the connection
                    if((readRes = requestStream.read(this.buffer, 0, this.buffer.length)) != 2 || this.buffer[0] != '\r' || this.buffer[1] != '\n') {
                        if(readRes > 0) {
                            System.err.println("ProxyHttp: " + this.event + ": extra " + readRes + " bytes after response, closing: " + new String(this.buffer, 0, readRes));
                        }
                        close = true;
                    }
                } else {
                    readRes = requestStream.read(this.buffer, 0, this.buffer.length);
                    System.err.println("ProxyHttp: " + this.event + ": extra data (" + readRes + ") after response, closing: " + new String(this.buffer, 0, readRes));
                    close = true;
                }
            }
        }
        
        // fireTransactionComplete runs on every path that returns normally.
        this.proxyServer.fireTransactionComplete(this.event);

        return close;
    }
}
