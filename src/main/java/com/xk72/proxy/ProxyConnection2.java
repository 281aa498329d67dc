/*
 * Holds one connection: the socket, the buffered reader and writer over it, and the raw streams
 * taken from the socket when it is built. Callers read and write through the buffered streams.
 * close releases input, then output, then the socket, and nulls each one so a second close skips
 * it. When the socket is a ThrottledSocket, flushStreams tells both throttled streams to flush
 * their throttle state. isOpen checks whether the peer is still there without using up any data.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.TextOutputStream;
import com.xk72.throttle.ThrottledInputStream;
import com.xk72.throttle.ThrottledOutputStream;
import com.xk72.throttle.ThrottledSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ProxyConnection2 {
	protected Socket socket;
	/**
	 * The public constructor puts the same object here and in socket. close nulls only socket, so
	 * this reference stays set after close.
	 */
	protected ProxyConnection proxySocket;
	protected ProxyInputStream bufferedInput;
	protected TextOutputStream bufferedOutput;
	/**
	 * Raw streams are taken once from proxySocket when the object is built and sit below the
	 * buffered layers.
	 */
	protected InputStream rawInput;
	protected OutputStream rawOutput;
	
	/**
	 * Leaves every field null so a subclass can exist before it has any connection;
	 * UpstreamHandler treats a null socket as not connected.
	 */
	protected ProxyConnection2() {
	}

	public ProxyConnection2(ProxyConnection socket, ProxyInputStream bufferedInput, TextOutputStream bufferedOutput) throws IOException {
		// A ProxyConnection is a Socket, so this one object fills both the socket and proxySocket
		// roles.
		this(socket, socket, bufferedInput, bufferedOutput);
	}

	private ProxyConnection2(Socket socket, ProxyConnection proxySocket, ProxyInputStream bufferedInput, TextOutputStream bufferedOutput) throws IOException {
		this.socket = socket;
		this.proxySocket = proxySocket;
		this.bufferedInput = bufferedInput;
		this.bufferedOutput = bufferedOutput;
		
		// Because the streams are fetched here, a connection whose streams cannot be opened fails
		// construction with IOException.
		this.rawInput = proxySocket.getInputStream();
		this.rawOutput = proxySocket.getOutputStream();
	}

	/**
	 * If one close throws, the resources after it stay open and their fields keep their values.
	 */
	public final void close() throws IOException {
		if (bufferedInput != null) {
			bufferedInput.close();
			bufferedInput = null;
		}
		if (bufferedOutput != null) {
			bufferedOutput.close();
			bufferedOutput = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
	
	public final void flushStreams() throws IOException {
		// Does nothing unless the connection is a ThrottledSocket, and then touches only the
		// streams that are themselves throttled; output is flushed before input.
		if (proxySocket instanceof ThrottledSocket) {
			ThrottledSocket shaped = (ThrottledSocket) proxySocket;
			OutputStream os = shaped.getOutputStream();
			if (os instanceof ThrottledOutputStream) {
				ThrottledOutputStream throttled = (ThrottledOutputStream) os;
				throttled.flushThrottle();
			}
			InputStream is = shaped.getInputStream();
			if (is instanceof ThrottledInputStream) {
				ThrottledInputStream throttled = (ThrottledInputStream) is;
				throttled.flushThrottle();
			}
		}
	}
	
	private void discardStreams() throws IOException {
		if (proxySocket instanceof ThrottledSocket) {
			ThrottledSocket shaped = (ThrottledSocket) proxySocket;
			OutputStream os = shaped.getOutputStream();
			if (os instanceof ThrottledOutputStream) {
				ThrottledOutputStream throttled = (ThrottledOutputStream) os;
				throttled.resetThrottle();
			}
			InputStream is = shaped.getInputStream();
			if (is instanceof ThrottledInputStream) {
				ThrottledInputStream throttled = (ThrottledInputStream) is;
				throttled.resetThrottle();
			}
		}
	}
	
	private void flushOutput() {
		if (rawOutput instanceof ThrottledOutputStream) {
			ThrottledOutputStream throttled = (ThrottledOutputStream) rawOutput;
			throttled.flushThrottle();
		}
	}
	
	private void resetOutput() {
		if (rawOutput instanceof ThrottledOutputStream) {
			ThrottledOutputStream throttled = (ThrottledOutputStream) rawOutput;
			throttled.resetThrottle();
		}
	}

	private void flushInput() {
		if (rawInput instanceof ThrottledInputStream) {
			ThrottledInputStream throttled = (ThrottledInputStream) rawInput;
			throttled.flushThrottle();
		}
	}
	
	private void resetInput() {
		if (rawInput instanceof ThrottledInputStream) {
			ThrottledInputStream throttled = (ThrottledInputStream) rawInput;
			throttled.resetThrottle();
		}
	}
	
	public final Socket getSocket() {
		return socket;
	}
	public final ProxyInputStream getBufferedInput() {
		return bufferedInput;
	}
	public final TextOutputStream getBufferedOutput() {
		return bufferedOutput;
	}

	/**
	 * Checks that the other side has not closed the connection. Buffered bytes answer at once.
	 * Otherwise one byte is peeked with a 1 ms timeout and pushed back, so callers still read it;
	 * a peek that times out finds the connection open.
	 */
	public final boolean isOpen() {
		try {
			if (bufferedInput.available() > 0) {
				return true;
			}
			// Saved so the finally block can put the caller's read timeout back after the 1 ms
			// probe.
			int timeout = socket.getSoTimeout();
			// Peek one byte with a minimal timeout, then restore the original timeout
			try {
				socket.setSoTimeout(1);
				int b = bufferedInput.read();
				// -1 is end of stream, which means the peer has closed its side.
				if (b == -1) {
					return false;
				}
				bufferedInput.unread(b);
			} finally {
				// A failure to restore the timeout is swallowed so it does not replace the probe's
				// answer.
				try {
					socket.setSoTimeout(timeout);
				} catch (SocketException e) {
				}
			}
			return true;
		} catch (InterruptedIOException e) {
			// Any InterruptedIOException other than a timeout counts as closed, and so does every
			// other IOException below.
			if (e instanceof SocketTimeoutException) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
}
