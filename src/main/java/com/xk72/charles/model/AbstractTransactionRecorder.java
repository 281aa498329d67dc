package com.xk72.charles.model;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;

/**
 * Records HTTP requests to a session as they are proxied
 */
public abstract class AbstractTransactionRecorder implements ProxyListener {

	/**
	 * The event attribute key ties one proxy event to its recorded Transaction throughout the
	 * proxy callbacks.
	 */
	private static final String TRANSACTION_ATTRIBUTE = "com.xk72.charles.model.Transaction";

	private static Transaction getTransaction(ProxyEvent event) {
		return (Transaction) event.getAttribute(TRANSACTION_ATTRIBUTE);
	}

	protected abstract Session getSession();

	/**
	 * Idempotent: a transaction already attached to the event is never created or added to the
	 * session twice.
	 */
	private void createTransaction(ProxyEvent event) {
		//if the ProxyEvent has the transaction stored as attribute, then do nothing
		if (event.getAttribute(TRANSACTION_ATTRIBUTE) == null) {
			//Transaction not created yet

			//create the transaction
			Transaction transaction = new Transaction();

			//update attributes & notify listeners
			TransactionHelper.initTransaction(transaction, event);

			//add the transaction as event attribute
			event.setAttribute(TRANSACTION_ATTRIBUTE, transaction);

			//add the transaction to the model
			getSession().addToModel(transaction);
		}
	}

	public void transactionConnect(ProxyEvent event) {
	}

	/**
	 * Only test events get a transaction this early; normal requests wait for receivedRequestURL.
	 */
	public void receivedRequestAddress(ProxyEvent event) {
		//only test events get their transaction created here
		if (event.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
			createTransaction(event);
		}
	}

	public void receivedRequestURL(ProxyEvent event) {
		createTransaction(event);
	}

	public void receivedRequestHeader(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.updateRequestHeader(transaction, event);
			getSession().addAsReferer(transaction);
		}
	}

	public void receivingRequestBody(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.appendRequestBody(transaction, event);
		}
	}

	public void receivedRequest(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.completeRequest(transaction, event);

			//is this a referral?
			final Transaction referer = getSession().findReferer(transaction);
			if (referer != null) {
				getSession().addToReferer(transaction, referer);
			}
		}
	}

	public void receivedResponseHeader(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			//check the referer state before the response header is copied into the transaction
			getSession().maybeRemoveFromReferer(transaction);
			TransactionHelper.updateResponseHeader(transaction, event);
		}
	}

	public void receivingResponseBody(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.appendResponseBody(transaction, event);
		}
	}

	public void receivedResponse(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.completeResponse(transaction, event);
		}
	}

	public void transactionComplete(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			TransactionHelper.completeTransaction(transaction, event);

			getSession().maybeRemoveFromReferer(transaction);
		}
	}

	/**
	 * Makes sure a transaction exists even for failures that happen before the URL was received,
	 * so the error still gets recorded.
	 */
	public void transactionException(ProxyEvent event) {
		//the transaction may not have been created yet
		createTransaction(event);

		//normal completion flow
		transactionComplete(event);
	}

	public void cancelTransaction(ProxyEvent event) {
		Transaction transaction;
		if ((transaction = getTransaction(event)) != null) {
			// Detaches the transaction first, so any later callbacks for this event find nothing
			// and do nothing.
			event.removeAttribute(TRANSACTION_ATTRIBUTE);
			transaction.remove();
		}
	}
}
