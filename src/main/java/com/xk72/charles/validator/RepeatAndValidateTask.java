/*
 * Sends captured HTML, feed and CSS responses to online validation services one after another and
 * records each outcome on a ValidatorTransaction. The constructor classifies the selected nodes,
 * wraps each eligible response with its type string and sorts the entries by start time.
 * startValidation then fills a session, shows it in a frame and starts a background thread that
 * executes run(). For each entry run() may request the original resource again, posts the decoded
 * body to the validator for that type, and reads the outcome from the reply headers and the parsed
 * reply body. Every repeated request passes through configureEvent, which flags the event with a
 * no-record attribute and attaches a listener that stores the raw response bytes under
 * RESPONSE_BODY_KEY for run() to read.
 */
package com.xk72.charles.validator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.lib.FormEncodedBody;
import com.xk72.charles.lib.RequestBody;
import com.xk72.charles.lib.mime.MultipartBody;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionHelper;
import com.xk72.charles.repeat.AbstractRepeater;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RepeatAndValidateTask extends AbstractRepeater implements Runnable {
    /**
     * Each endpoint is chosen in run() by the entry's type string: markup, feed or css.
     */
    private static final String MARKUP_VALIDATOR_URL = "http://validator.w3.org/check";
    private static final String FEED_VALIDATOR_URL = "http://validator.w3.org/feed/check.cgi";
    private static final String CSS_VALIDATOR_URL = "http://jigsaw.w3.org/css-validator/validator";

    /**
     * System properties that name another address for each validator; the addresses above are the
     * defaults.
     */
    private static final String MARKUP_VALIDATOR_PROPERTY = "validator.markup.url";
    private static final String FEED_VALIDATOR_PROPERTY = "validator.feed.url";
    private static final String CSS_VALIDATOR_PROPERTY = "validator.css.url";

    /**
     * Pause in milliseconds between validator requests; run() skips it before the first processed
     * entry, so n processed entries incur n-1 pauses of one second each.
     */
    private static final long REQUEST_DELAY_MS = 1000L;

    /**
     * Event attribute name under which ResponseBufferCopier stores the copied response bytes;
     * run() reads it back for both refetched sources and validator replies. The class-name prefix
     * gives the key com.xk72.charles.validator.RepeatAndValidateTask.RESPONSE_BODY.
     */
    static final String RESPONSE_BODY_KEY = RepeatAndValidateTask.class.getName() + ".RESPONSE_BODY";

    /**
     * ValidatorTransaction entries in start-time order, built once in the constructor and iterated
     * by both startValidation and run().
     */
    private List transactions;
    /**
     * Created in startValidation; it receives every entry of transactions before the worker thread
     * starts.
     */
    private ValidatorSession session;
    /**
     * Created in startValidation before the thread starts; run() dereferences it for every entry,
     * so run() depends on startValidation having run first.
     */
    private ValidatorSessionFrame sessionFrame;

    /**
     * When true, run() requests each source again instead of using its stored response body;
     * defaults to false. The worker thread reads it once per entry.
     */
    private boolean refetchSource;

    public RepeatAndValidateTask(ModelNode[] nodes) {
        TransactionClassifier classifier = new TransactionClassifier();
        // Fills three lists in visit order, each of which drops responses whose decoded body
        // duplicates one already held.
        classifier.collectNodes(nodes);

        this.transactions = new ArrayList();

        addTransactions(classifier.getHtmlTransactions(), "markup");
        addTransactions(classifier.getFeedTransactions(), "feed");
        addTransactions(classifier.getCssTransactions(), "css");

        // Ordering the merged list with StartTimeComparator interleaves the three types instead of
        // leaving them grouped as markup, then feed, then CSS.
        Collections.sort(transactions, new StartTimeComparator());
    }

    /**
     * Wraps each Transaction of list in a ValidatorTransaction tagged with type; the tag later
     * selects the validator endpoint and body format in run().
     */
    private void addTransactions(List list, String type) {
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Transaction transaction = (Transaction)iter.next();
            transactions.add(new ValidatorTransaction(transaction, type));
        }
    }

    /**
     * Call once after construction. With no eligible responses it reports an error and returns
     * before creating a session, frame or thread.
     */
    public final void startValidation() {
        if (transactions.isEmpty()) {
            CharlesContext.getInstance().error("The selection did not contain any responses that are able to be validated.");
            return;
        }

        // Create the session
        this.session = new ValidatorSession();

        // Fill it with transactions
        for (Iterator iter = transactions.iterator(); iter.hasNext(); ) {
            ValidatorTransaction transaction = (ValidatorTransaction)iter.next();
            session.addValidatorTransaction(transaction);
        }

        // Display it
        this.sessionFrame = new ValidatorSessionFrame(session);
        CharlesFrame.getInstance().addFrame(sessionFrame);

        // The thread is started only after the frame exists, because run() polls
        // sessionFrame.isClosed() before every entry.
        Thread validatorThread = new Thread(this, "Validator");
        validatorThread.start();
    }

    /**
     * Overrides the repeater hook that prepares each outgoing event; the superclass setup runs
     * first so these settings are added on top of it.
     */
    protected final void configureEvent(Transaction transaction, ProxyEventSource eventSource, ProxyEvent event) {
        super.configureEvent(transaction, eventSource, event);

        // Don't let this transaction be recorded by Charles.
        event.setAttribute("com.xk72.charles.ProxyManager.DONT_RECORD", Boolean.TRUE);

        // Requests a buffered response body; ResponseBufferCopier then copies the event's
        // receiving buffer into the RESPONSE_BODY_KEY attribute when the response arrives.
        event.setBufferResponseBody();

        // A new listener is attached per event, so each request gets its own copy of the response
        // bytes.
        eventSource.addListener(new ResponseBufferCopier(this));
    }

    /**
     * Processes entries one at a time on the worker thread. An entry is either skipped, or ends
     * failed or with validity and counts; failed and finished entries both get setComplete(true),
     * raise completed and call sessionFrame.updateName().
     */
    public final void run() {
        int completed = 0;

        for (Iterator iter = transactions.iterator(); iter.hasNext(); ) {
            // Closing the frame stops the loop before the next entry; an entry already in progress
            // still finishes.
            if (sessionFrame.isClosed())
                break;

            ValidatorTransaction transaction = (ValidatorTransaction)iter.next();
            // Entries without a parent node are skipped without a pause and without counting as
            // completed.
            if (transaction.getParent() == null)
                continue;

            // Failed entries also increment completed, so the pause applies after failures too.
            if (completed > 0) {
                try {
                    Thread.sleep(REQUEST_DELAY_MS);
                } catch (InterruptedException ex) {
                    // Not worried
                }
            }

            Transaction source;
            String responseBody;

            if (isRefetchSource()) {
                // Refetch the source if required

                ProxyEvent event;
                // The stored source is the response captured earlier; it is replayed to get the
                // current body.
                Transaction sourceTransaction = transaction.getSource();

                try {
                    event = performRequest(sourceTransaction, false);
                } catch (IOException ex) {
                    // A failed refetch marks the entry complete and failed and leaves the stored
                    // source unchanged.
                    transaction.setFailed(true);
                    transaction.setException(ex);

                    transaction.setComplete(true);
                    completed++;
                    sessionFrame.updateName();
                    continue;
                } catch (ProxyException ex) {
                    transaction.setFailed(true);
                    transaction.setException(ex);

                    transaction.setComplete(true);
                    completed++;
                    sessionFrame.updateName();
                    continue;
                }

                // The replayed response is copied into a fresh Transaction, with the body taken
                // from the attribute set by ResponseBufferCopier.
                source = new Transaction();

                TransactionHelper.copyFromEvent(source, event);
                source.setResponseBody((byte[])event.getAttribute(RESPONSE_BODY_KEY));

                // The fresh source then replaces the stored one, so later reads of this entry see
                // the new response.
                responseBody = source.getDecodedResponseBodyAsString();

                // Replace the old source

                transaction.setSource(source);
            } else {
                // Used a cached version
                source = transaction.getSource();
                // Validates the body captured earlier without any network request for the source.
                responseBody = source.getDecodedResponseBodyAsString();
            }

            // Construct a request for the validator

            String type = transaction.getType();

            RequestBody requestBody;
            URL url;

            // An unknown type or a malformed address throws out of run(), ending the worker thread
            // and leaving later entries incomplete.
            try {
                // Markup and CSS use multipart bodies with the content in fragment or text; feed
                // uses a form-encoded body with rawdata and manual=1. All three ask for
                // output=soap12, the XML that ValidatorResult parses.
                if (type.equals("markup")) {
                    // System.getProperty returns the default address when validator.markup.url is
                    // not set.
                    url = new URL(System.getProperty(MARKUP_VALIDATOR_PROPERTY, MARKUP_VALIDATOR_URL));

                    MultipartBody mimeRequestBody = new MultipartBody();
                    mimeRequestBody.setCharset("UTF-8");
                    mimeRequestBody.addField("fragment", responseBody);
                    mimeRequestBody.addField("output", "soap12");
                    requestBody = mimeRequestBody;
                } else if (type.equals("feed")) {
                    url = new URL(System.getProperty(FEED_VALIDATOR_PROPERTY, FEED_VALIDATOR_URL));

                    FormEncodedBody formRequestBody = new FormEncodedBody();
                    formRequestBody.setCharset("UTF-8");
                    formRequestBody.addField("rawdata", responseBody);
                    formRequestBody.addField("manual", "1");
                    formRequestBody.addField("output", "soap12");
                    requestBody = formRequestBody;
                } else if (type.equals("css")) {
                    url = new URL(System.getProperty(CSS_VALIDATOR_PROPERTY, CSS_VALIDATOR_URL));

                    MultipartBody mimeRequestBody = new MultipartBody();
                    mimeRequestBody.setCharset("UTF-8");
                    mimeRequestBody.addField("text", responseBody);
                    mimeRequestBody.addField("output", "soap12");
                    requestBody = mimeRequestBody;
                } else
                    throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + type);
            } catch (MalformedURLException ex) {
                // A malformed URL (a bad property value) is treated as a setup error, not a
                // per-entry failure.
                throw new IllegalStateException("Invalid validator URL", ex);
            }

            HttpFields requestHeader = new HttpFields();
            // Content-Type comes from the chosen body object so it matches the encoding built
            // above.
            requestHeader.setField("Content-Type", requestBody.getContentType());

            byte[] requestBodyBytes;
            try {
                // Encoding the body can throw IOException, which fails only this entry.
                requestBodyBytes = requestBody.getBytes();
            } catch (IOException ex) {
                transaction.setFailed(true);
                transaction.setException(ex);

                transaction.setComplete(true);
                completed++;
                sessionFrame.updateName();
                continue;
            }

            // Content-Length counts encoded bytes, not characters: with UTF-8 a body of "é" is 1
            // character but 2 bytes.
            requestHeader.setField("Content-Length", String.valueOf(requestBodyBytes.length));
            requestHeader.setField("Host", url.getHost());
            requestHeader.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
            requestHeader.setField("Connection", "Close");

            // The validator call is a synthetic Transaction describing an HTTP/1.1 POST to url,
            // sent through the same performRequest path as a replayed source.
            Transaction request = new Transaction();
            request.setProtocol("http");
            request.setURL(url);
            request.setMethod("POST");
            request.setProtocolVersion("HTTP/1.1");
            request.setRequestHeader(requestHeader);
            request.setRequestBody(requestBodyBytes);

            // Run the validation

            ProxyEvent event;
            try {
                event = performRequest(request, false);
            } catch (ProxyException ex) {
                transaction.setFailed(true);
                transaction.setException(ex);

                transaction.setComplete(true);
                completed++;
                sessionFrame.updateName();
                continue;
            } catch (IOException ex) {
                transaction.setFailed(true);
                transaction.setException(ex);

                transaction.setComplete(true);
                completed++;
                sessionFrame.updateName();
                continue;
            }

            // Analyze the response:

            if (event.getStatus() == 80) {
                // Reached only when the event status is 80, the same value TransactionClassifier
                // requires of sources; a non-200 reply below marks the entry failed without an
                // exception.
                HttpFields responseHeader = (HttpFields)event.getResponseHeader();
                if (responseHeader.getResponseStatus() == 200) {
                    // Header values come first: validity is true only for a case-insensitive
                    // "valid", and absent headers are filled from the parsed messages further
                    // down.
                    String validStr = event.getResponseHeader().get("X-W3C-Validator-Status");
                    transaction.setValid(validStr != null && validStr.equalsIgnoreCase("valid"));

                    String errorsStr = event.getResponseHeader().get("X-W3C-Validator-Errors");
                    String warningsStr = event.getResponseHeader().get("X-W3C-Validator-Warnings");

                    // Integer.parseInt throws NumberFormatException for null or non-numeric text,
                    // so an absent or malformed count header leaves counts unset here.
                    try {
                        transaction.setErrorCount(Integer.parseInt(errorsStr));
                        transaction.setWarningCount(Integer.parseInt(warningsStr));
                    } catch (NumberFormatException ex) {
                    }

                    // The reply body was stored by ResponseBufferCopier during performRequest.
                    byte[] messageBody = (byte[])event.getAttribute(RESPONSE_BODY_KEY);

                    try {
                        // The reply is parsed even when headers supplied the counts, because the
                        // individual messages are stored on the entry.
                        ValidatorResult result = new ValidatorResult(event, messageBody);
                        transaction.setWarnings(result.getWarnings());
                        transaction.setErrors(result.getErrors());

                        if (warningsStr == null)
                            transaction.setWarningCount(result.getWarnings().size());

                        if (errorsStr == null)
                            transaction.setErrorCount(result.getErrors().size());

                        // Without a status header, valid means no warnings and no errors: 0 errors
                        // and 2 warnings counts as invalid.
                        if (validStr == null)
                            transaction.setValid(result.getWarnings().isEmpty() && result.getErrors().isEmpty());
                    } catch (ValidatorException ex) {
                        // A parse failure marks the entry failed but keeps any header-derived
                        // validity and counts set above.
                        transaction.setFailed(true);
                        transaction.setException(ex);
                    } catch (IOException ex) {
                        transaction.setFailed(true);
                        transaction.setException(ex);
                    }
                } else {
                    transaction.setFailed(true);
                }
            } else {
                transaction.setFailed(true);
            }

            // Reached by every path that did not continue, including the failed branches just
            // above.
            transaction.setComplete(true);

            completed++;
            sessionFrame.updateName();
        }
    }

    private boolean isRefetchSource() {
        return refetchSource;
    }

    /**
     * Takes effect for entries run() has not yet reached.
     */
    public final void setRefetchSource(boolean refetchSource) {
        this.refetchSource = refetchSource;
    }
}
