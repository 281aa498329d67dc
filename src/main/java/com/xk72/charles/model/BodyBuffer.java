package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

/**
 * Holds one HTTP body: up to MEMORY_THRESHOLD bytes stay in memory, anything larger goes to a temp
 * file, and writes stop at the recording limit.
 */
final class BodyBuffer {

	private final static int BYTES_PER_MB = 1024*1024;
	/**
	 * 100 * 1024 = 102400 bytes; a body of exactly 102400 bytes still stays in memory.
	 */
	private final static int MEMORY_THRESHOLD = 100*1024;		// keep up to 100KB in memory

	// memory stream & disk file (initially in-memory, and spilled over to disk if large)
	private OutputStream out;
	private File file;

	// cached memory copy, and byte data if data given as an existing array
	// both of these will be used to keep small bodies in memory, disk file is only created for larger bodies
	// and for large bodies, will generate soft refs if asked for contents array - rely on GC to hold onto
	// softRef until heavy memory load
	private byte[] data;
	/**
	 * Only set for file-backed bodies, and cleared on each write so it never holds stale content.
	 */
	private SoftReference cache;

	// limit (bytes) and size so far
	private int size;
	/**
	 * Recording limit in bytes; a configured 0 or negative value means no limit.
	 */
	private int limit;

	//-------------------
	// construction
	//-------------------

	public BodyBuffer() {
		// For example, a limit of 5 gives 5 * 1048576 = 5242880 bytes; values of 2048 or more
		// overflow int and may wrap to zero or below.
		limit = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() * BYTES_PER_MB;
		if (limit <= 0) {
			limit = Integer.MAX_VALUE;
		}
	}

	/**
	 * A large array goes straight to a temp file; if that write fails, the buffer ends up with no
	 * content at all.
	 */
	public BodyBuffer(byte[] bytes) {
		this();

		// Uses the same threshold test as fitsInMemory.
		if (bytes.length > MEMORY_THRESHOLD) {
			try {
				// write the given array to a temp file
				this.file = writeTempFile(bytes);
			} catch (IOException e) {
				logError(e);
			}
		} else {
			// keep the given array as the buffer
			data = bytes;
		}
	}

	public static boolean fitsInMemory(byte[] bytes) {
		return bytes.length <= MEMORY_THRESHOLD;
	}

	//------------------------
	// instance methods
	//------------------------

	public final synchronized void write(byte[] buffer, int length) {
		// if we haven't created a stream, do so now (in memory by default)
		if (out == null) {
			// Created lazily on the first write, so a buffer that never receives data has no
			// stream.
			out = new ByteArrayOutputStream();
		}

		// see if we need to spill an in-memory stream over to disk
		if (file == null && size + length > MEMORY_THRESHOLD) {
			// Spilling happens once, on the write that would push size past the threshold;
			// everything buffered so far is copied into the file first.
			try {
				file = createTempFile();
				out = spillToFile((ByteArrayOutputStream) out, file);
			} catch (IOException e) {
				// If the spill fails, out may still be the memory stream, but file may already be
				// set, so isInMemory reports false.
				logError(e);
			}
		}

		// write to the current stream
		try {
			// account for bytes written
			int allowed = Math.min(length, limit - size);
			// Once size reaches limit, allowed is 0 and further bytes are dropped without an
			// error. A negative length would give a negative allowed.
			out.write(buffer, 0, allowed);
			size += allowed;

			// clear out cache since new data has been written
			cache = null;
		} catch (IOException e) {
			logError(e);
		}
	}

	/**
	 * Ends writing; a memory stream becomes a byte array for later reads, while a file stream is
	 * closed.
	 */
	public final synchronized void finishWriting() {
        if (out != null) {
        	if (out instanceof ByteArrayOutputStream) {
        		// keep the buffer contents for later reads
        		data = ((ByteArrayOutputStream) out).toByteArray();
        	} else {
        		try {
        			out.close();
        		} catch (IOException e) {
        			logError(e);
        		}
        	}
        	out = null;
        }
	}

	public final synchronized boolean hasContent() {
		// A file counts as content only while it can still be read.
		return (out != null || data != null || (file != null && file.canRead()));
	}

	public final synchronized boolean isInMemory() {
		return file == null;
	}

	/**
	 * Returns a fresh stream on each call; returns null when there is no content or the file is
	 * gone.
	 */
	public final synchronized InputStream getInputStream() {
		flushStream();

		if (out != null && out instanceof ByteArrayOutputStream) {
			// still writing to a memory stream, return that
			return new ByteArrayInputStream(((ByteArrayOutputStream) out).toByteArray());

		} else if (file != null) {
			// check cache first, then read the file
			byte[] content;
			// A cached copy from getBytes is used in preference to reopening the file.
			if (cache != null && ((content = (byte[]) cache.get()) != null)) {
				return new ByteArrayInputStream(content);
			}

			// read directly from file
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return null;
			}

		} else if (data != null) {
			return new ByteArrayInputStream(data);
		} else {
			return null;
		}
	}

	/**
	 * Returns the internal array for small bodies, so callers share it with the buffer.
	 */
	public final synchronized byte[] getBytes() {
		flushStream();

		if (out != null && out instanceof ByteArrayOutputStream) {
			return ((ByteArrayOutputStream) out).toByteArray();

		} else if (file != null) {
			// check cache first, then read the file
			byte[] content;
			if (cache != null && ((content = (byte[]) cache.get()) != null)) {
				return content;
			}

			// read file into new buffer and put in SoftReference cache
			try {
				content = readFile(file);
				// A soft reference lets the garbage collector drop the file copy under memory
				// pressure; the next call then reads the file again.
				cache = new SoftReference(content);
				return content;
			} catch (IOException e) {
				logError(e);
				return null;
			}

		} else {
			return data;
		}
	}

	private synchronized void flushStream() {
		if (out != null) {
			try {
				out.flush();
			} catch (IOException e) {
				logError(e);
			}
		}
	}

	private static void logError(IOException e) {
		System.err.println(e);
	}

	public final synchronized void dispose() {
		// cleanup as much as possible
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}

		if (file != null) {
			file.delete();
		}

		out = null;
		data = null;
		file = null;
		cache = null;
	}

	/**
	 * Deletes the temp file if dispose was never called explicitly.
	 */
	protected final void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	//------------------------
	// utility methods
	//------------------------

	private static File createTempFile() throws IOException {
		File file = File.createTempFile("charles_body", null);
		// Backs up dispose, so temp files are still removed if the JVM exits first.
		file.deleteOnExit();
		return file;
	}

	private static File writeTempFile(byte[] bytes) throws IOException {
		File file = createTempFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	/**
	 * The returned file stream stays open and receives all later writes.
	 */
	private static OutputStream spillToFile(ByteArrayOutputStream out, File file) throws IOException {
		FileOutputStream fileOut = new FileOutputStream(file);
		fileOut.write(out.toByteArray());
		return fileOut;
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);

		int offset = 0;
		while (offset < buffer.length) {
			// read may return fewer bytes than asked for, so the loop continues until the whole
			// file is in the buffer.
			offset += in.read(buffer, offset, buffer.length - offset);
		}
		in.close();
		return buffer;
	}
}
