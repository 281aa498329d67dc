package com.xk72.charles.model;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyEvent;

import java.util.Iterator;
import java.util.List;

/**
 * Copies proxy event state into Transaction model objects and manages the body buffers.
 */
public final class TransactionHelper {

	private static String NOTES_ATTRIBUTE_KEY = "transaction.notes";

    public static final String TRANSACTION_PROPERTIES_KEY = TransactionHelper.class.getName() + ".TRANSACTION_PROPERTIES";

	/**
	 * Request and response headers are cloned, so later changes to the event's headers do not
	 * affect the transaction.
	 */
	public static void copyFromEvent(Transaction transaction, ProxyEvent event) {
		transaction.setMethod(event.getMethod());
		transaction.setProtocol(event.getProtocol());
		transaction.setHost(event.getHost());
		transaction.setPort(event.getPort());
		transaction.setActualPort(event.getPortOrDefault());
		transaction.setFile(event.getFile());
		transaction.setProtocolVersion(event.getProtocolVersion());
		transaction.setStartTime(event.getStartTime());
		transaction.setEndTime(event.getEndTime());
		transaction.setResponseTime(event.getResponseTime());
		transaction.setRequestHeader(event.getRequestHeader() != null ? (HttpMessage) event.getRequestHeader().clone() : null);
		transaction.setRequestSize(event.getRequestSize());
		transaction.setRequestHeaderSize(event.getRequestHeaderSize());
		transaction.setResponseHeader(event.getResponseHeader() != null ? (HttpMessage) event.getResponseHeader().clone() : null);
		transaction.setResponseSize(event.getResponseSize());
		transaction.setResponseHeaderSize(event.getResponseHeaderSize());
		transaction.setException(event.getException());
		transaction.setStatus(event.getStatus());
		transaction.setResponseBodyDecoded(event.isResponseBodyDecoded());
		transaction.setRequestBodyDecoded(event.isRequestBodyDecoded());
		transaction.setRemoteAddress(event.getRemoteAddress());
		transaction.setClientAddress(event.getClientAddress());

		// Notes are joined with newlines and appended to any existing notes; the attribute is then
		// removed so the same notes are not added again on the next copy.
		final List notes = (List) event.getListAttribute(NOTES_ATTRIBUTE_KEY);
		if (notes != null) {
			final StringBuffer buffer = new StringBuffer();
			for (Iterator iter = notes.iterator(); iter.hasNext();) {
				final String note = (String) iter.next();
				buffer.append(note);
				if (iter.hasNext()) {
					buffer.append('\n');
				}
			}

			final String originalNotes;
			final String newNotes;
			if ((originalNotes = transaction.getNotes()) == null) {
				newNotes = buffer.toString();
			} else {
				newNotes = originalNotes + "\n" + buffer;
			}
			transaction.setNotes(newNotes);
			event.removeAttribute(NOTES_ATTRIBUTE_KEY);
		}

        copyProperties(transaction, event);

        // Every copy fires a model change, including the periodic ones made during body transfer.
        transaction.fireModelListenerModelChanged(new ModelEvent(transaction));
	}

	/**
	 * The actual port value is not copied back to the event.
	 */
	public static void copyToEvent(Transaction transaction, ProxyEvent event) {
		event.setMethod(transaction.getMethod());
		event.setProtocol(transaction.getProtocol());
		event.setHost(transaction.getHost());
		event.setPort(transaction.getPort());
		event.setFile(transaction.getFile());
		event.setProtocolVersion(transaction.getProtocolVersion());
		event.setStartTime(transaction.getStartTime());
		event.setEndTime(transaction.getEndTime());
		event.setResponseTime(transaction.getResponseTime());
		event.setRequestHeader(transaction.getRequestHeader() != null ? (HttpMessage) transaction.getRequestHeader().clone() : null);
		event.setRequestSize(transaction.getRequestSize());
		event.setRequestHeaderSize(transaction.getRequestHeaderSize());
		event.setResponseHeader(transaction.getResponseHeader() != null ? (HttpMessage) transaction.getResponseHeader().clone() : null);
		event.setResponseSize(transaction.getResponseSize());
		event.setResponseHeaderSize(transaction.getResponseHeaderSize());
		event.setException(transaction.getException());
		event.setStatus(transaction.getStatus());
		event.setResponseBodyDecoded(transaction.isResponseBodyDecoded());
		event.setRequestBodyDecoded(transaction.isRequestBodyDecoded());
		event.setRemoteAddress(transaction.getRemoteAddress());
		event.setClientAddress(transaction.getClientAddress());
	}

    private static void copyProperties(Transaction transaction, ProxyEvent event) {
       final List properties = (List) event.getListAttribute(TRANSACTION_PROPERTIES_KEY);
        if (properties != null) {
            for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
                final NamedValue namedValue = (NamedValue) iterator.next();
                transaction.putProperty(namedValue.getName(), namedValue.getValue());
            }
            event.removeAttribute(TRANSACTION_PROPERTIES_KEY);
        }
    }

	public static void updateRequestHeader(Transaction transaction, ProxyEvent event) {
		// copy event state and fire a model change
		copyFromEvent(transaction, event);
	}

	public static void initTransaction(Transaction transaction, ProxyEvent event) {
        copyFromEvent(transaction, event);
	}

	public static void updateResponseHeader(Transaction transaction, ProxyEvent event) {
		// copy event state and fire a model change
		copyFromEvent(transaction, event);
	}

	public static void appendRequestBody(Transaction transaction, ProxyEvent event) {
        // write data to request body BodyBuffer, which keeps small bodies in memory and spills larger ones to disk
        BodyBuffer bodyBuffer = transaction.requestBodyHolder;
        if (bodyBuffer == null) {
        	bodyBuffer = transaction.requestBodyHolder = new BodyBuffer();
        }
        bodyBuffer.write(event.getReceivingBuffer(), event.getReceivingBufferLength());

		// fire a model change for updated size once per second
		if (System.currentTimeMillis() - transaction.bodyTimestamp > 1000) {
			copyFromEvent(transaction, event);
			transaction.bodyTimestamp = System.currentTimeMillis();
		}
    }

	public static void completeRequest(Transaction transaction, ProxyEvent event) {
		if (event.getReceivingBuffer() != null) {
	        // Here the event holds the whole body, buffered for the tools, which may have changed
	        // it, so it replaces any buffer built by appendRequestBody rather than being appended.
	        final BodyBuffer bodyBuffer = new BodyBuffer();
	        bodyBuffer.write(event.getReceivingBuffer(), event.getReceivingBufferLength());
	        transaction.requestBodyHolder = bodyBuffer;
		}

        // Must run after the whole body is written, because finishWriting turns the memory stream
        // into the stored bytes.
        saveRequestBody(transaction);
        // fully update transaction and fire model change
        copyFromEvent(transaction, event);
    }

    public static void appendResponseBody(Transaction transaction, ProxyEvent event) {
        // write data to response body BodyBuffer, which keeps small bodies in memory and spills larger ones to disk
        BodyBuffer bodyBuffer = transaction.responseBodyHolder;
        if (bodyBuffer == null) {
        	bodyBuffer = transaction.responseBodyHolder = new BodyBuffer();
        }
        bodyBuffer.write(event.getReceivingBuffer(), event.getReceivingBufferLength());

		// fire a model change for updated size once per second
		if (System.currentTimeMillis() - transaction.bodyTimestamp > 1000) {
			copyFromEvent(transaction, event);
			transaction.bodyTimestamp = System.currentTimeMillis();
		}
    }

	public static void completeResponse(Transaction transaction, ProxyEvent event) {
		if (event.getReceivingBuffer() != null) {
	        // The whole, buffered body replaces any streamed response buffer, as on the request side.
	        final BodyBuffer bodyBuffer = new BodyBuffer();
	        bodyBuffer.write(event.getReceivingBuffer(), event.getReceivingBufferLength());
	        transaction.responseBodyHolder = bodyBuffer;
		}

        saveResponseBody(transaction);
        // fully update transaction and fire model change
        copyFromEvent(transaction, event);
    }

    /**
     * Saving again here is harmless, because finishWriting only acts while a stream is still open.
     */
    public static void completeTransaction(Transaction transaction, ProxyEvent event) {
        // store request & response bodies if they were kept in memory in holders
        saveRequestBody(transaction);
        saveResponseBody(transaction);

        // fully update transaction and fire model change
        copyFromEvent(transaction, event);
    }

    private static void saveRequestBody(Transaction transaction) {
        // if we kept the request body to a memory buffer then store that buffer into the transaction
        BodyBuffer holder;
        if ((holder = transaction.requestBodyHolder) != null) {
            holder.finishWriting();
            // File-backed bodies are not copied into the transaction; they stay in the holder.
            if (holder.isInMemory()) {
            	transaction.setRequestBody(holder.getBytes());
            }
        }
    }

    private static void saveResponseBody(Transaction transaction) {
        // if we kept the response body to a memory buffer then store that buffer into the transaction
        BodyBuffer holder;
        if ((holder = transaction.responseBodyHolder) != null) {
            holder.finishWriting();
            if (holder.isInMemory()) {
            	transaction.setResponseBody(holder.getBytes());
            }
        }
    }
}
