/*
 * Proxy filter that pauses matching requests and responses for editing. update splits the enabled
 * rules that have a non-empty pattern into request and response lists. When a header arrives, a
 * match marks the event with an attribute and asks for the body to be buffered. When the full
 * message arrives, a marked event is copied into a Transaction and handed to the tool as a
 * BreakpointItem, and the proxy thread waits on that item until it is completed. Afterwards the
 * edits are written back to the event, the message passes unchanged, or a ProxyException aborts
 * it.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationPatterns;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionHelper;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyConfigSource;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {
    private final BreakpointsTool tool;
    private static final String MARK_KEY = "Mark of the Breakpoint filter";
    /**
     * Both lists are rebuilt wholesale by update. A breakpoint set for both requests and responses
     * sits in both lists.
     */
    private List requestBreakpoints;
    private List responseBreakpoints;

    public BreakpointsFilter(BreakpointsTool tool) {
        this.tool = tool;
    }

    public final void update(Configuration configuration) {
        BreakpointsTool.BreakpointsConfiguration breakpointsConfig = (BreakpointsTool.BreakpointsConfiguration) configuration;
        this.requestBreakpoints = new ArrayList();
        this.responseBreakpoints = new ArrayList();

        List breakpoints;
        // A disabled rule, or one with a null or empty pattern, is left out of both lists.
        for (Iterator iterator = (breakpoints = breakpointsConfig.getBreakpoints()).iterator(); iterator
                .hasNext(); ) {
            BreakpointsTool.BreakpointsConfiguration.Breakpoint item = (BreakpointsTool.BreakpointsConfiguration.Breakpoint) iterator.next();
            BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint;
            if ((breakpoint = item).isEnabled() && breakpoint.getPattern() != null
                    && breakpoint.getPattern().length() > 0) {
                if (breakpoint.isRequest()) {
                    this.requestBreakpoints.add(breakpoint);
                }

                if (breakpoint.isResponse()) {
                    this.responseBreakpoints.add(breakpoint);
                }
            }
        }

    }

    public final int getOrder() {
        // One less than Integer.MAX_VALUE.
        return 2147483646;
    }

    /**
     * Writes the edited transaction back onto the live event. For a type 1 item the request line
     * is rebuilt and the body comes from the request body; any other type takes the response body.
     */
    private static void applyEdits(BreakpointItem item, ProxyEvent event) {
        Transaction transaction = item.getTransaction();
        byte[] requestBody;
        if (item.getType() == 1) {
            boolean usesExternalProxy = false;
            ProxyEventSource source;
            if ((source = (ProxyEventSource) event.getSource()) instanceof ProxyConfigSource) {
                usesExternalProxy = ((ProxyConfigSource) source).usesExternalProxy(event
                        .getHost(), event.getProtocol());
            }

            if (!usesExternalProxy) {
                ((HttpFields) transaction.getRequestHeader())
                        .setFirstLine((new StringBuffer())
                                .append(transaction.getMethod())
                                .append(" ")
                                .append(transaction.getFile())
                                .append(" ")
                                .append(transaction.getProtocolVersion() != null ? transaction.getProtocolVersion() : "HTTP/1.1")
                                .toString());
            } else {
                ((HttpFields) transaction.getRequestHeader())
                        .setFirstLine((new StringBuffer())
                                .append(event.getMethod())
                                .append(" ")
                                .append(event.getProtocol())
                                .append("://")
                                .append(event.getHost())
                                .append(event.getPort() != -1 ? (new StringBuffer()).append(":").append(event.getPort()).toString() : "")
                                .append(event.getFile())
                                .append(" ")
                                .append(event.getProtocolVersion())
                                .toString());
            }

            requestBody = transaction.getRequestBody();
        } else {
            requestBody = transaction.getResponseBody();
        }

        TransactionHelper.copyToEvent(transaction, event);
        // A null body leaves the event's receiving buffer as it was.
        if (requestBody != null) {
            event.setReceivingBuffer(requestBody);
            event.setReceivingBufferLength(requestBody.length);
        }

    }

    /**
     * True when any rule whose location pattern matches the event either has no scheme, or has a
     * scheme equal to the request method ignoring case. For a rule with scheme "post", a GET skips
     * it and tries the next matching rule, while a POST matches. A null method skips every rule
     * that has a scheme.
     */
    private static boolean matchesBreakpoint(ProxyEvent event, List list) {
        Collection collection;
        if (!(collection = LocationPatterns.match(event.getProtocol(), event.getHost(), event
                .getPortOrDefault(), event.getPath(), list)).isEmpty()) {
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                BreakpointsTool.BreakpointsConfiguration.Breakpoint item = (BreakpointsTool.BreakpointsConfiguration.Breakpoint) iterator.next();
                BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint;
                if ((breakpoint = item).getScheme() != null && breakpoint.getScheme().length() > 0) {
                    if (event.getMethod() == null || !event.getMethod().equalsIgnoreCase(breakpoint
                            .getScheme())) {
                        continue;
                    }

                    return true;
                }

                return true;
            }
        }

        return false;
    }

    public final void receivedRequestHeader(ProxyEvent event) {
        if (matchesBreakpoint(event, this.requestBreakpoints)) {
            markEvent(event);
            // The body is buffered so that receivedRequest finds the whole body in the receiving
            // buffer.
            event.setBufferRequestBody();
        }
    }

    public final void receivedRequest(ProxyEvent event) throws ProxyException {
        ProxyEvent copy;
        if (isMarked(copy = event)) {
            // The mark is removed before waiting, so a later check of this event finds it
            // unmarked.
            event.removeAttribute("Mark of the Breakpoint filter");
            Transaction transaction;
            TransactionHelper.copyFromEvent(transaction = new Transaction(), copy);
            transaction.setRequestBody(copy.getReceivingBuffer());
            BreakpointItem item = new BreakpointItem(transaction, BreakpointItem.REQUEST);
            this.tool.addBreakpoint(item);
            // Blocks this proxy thread until the item is completed. An aborted item fails the
            // request; one passed unchanged goes on without the edits.
            waitUntilReleased(item);
            // Edits are applied only when the item was neither passed unchanged nor aborted.
            if (!item.isPassedUnchanged() && !item.isAborted()) {
                applyEdits(item, copy);
                return;
            }

            if (item.isAborted()) {
                throw new ProxyException("Request aborted by breakpoint");
            }
        }

    }

    public final void receivedResponseHeader(ProxyEvent event) {
        if (matchesBreakpoint(event, this.responseBreakpoints)) {
            markEvent(event);
            // Both body settings are made at header time, before receivedResponse reads the
            // buffer.
            event.setBufferResponseBody();
            event.setWantResponseBodyDecoded();
        }

    }

    public final void receivedResponse(ProxyEvent event) throws ProxyException {
        ProxyEvent copy;
        if (isMarked(copy = event)) {
            event.removeAttribute("Mark of the Breakpoint filter");
            Transaction transaction;
            TransactionHelper.copyFromEvent(transaction = new Transaction(), copy);
            transaction.setResponseBody(copy.getReceivingBuffer());
            // The response item is built with type 2. Code here treats type 1 as a request, so
            // this item follows the response paths in applyEdits and in the views.
            BreakpointItem item = new BreakpointItem(transaction, 2);
            this.tool.addBreakpoint(item);
            waitUntilReleased(item);
            if (!item.isPassedUnchanged() && !item.isAborted()) {
                applyEdits(item, copy);
            } else {
                if (item.isAborted()) {
                    throw new ProxyException("Response aborted by breakpoint");
                }
            }
        }

    }

    /**
     * Waits on the item's monitor until isCompleted is true. The loop rechecks after every wake,
     * and an InterruptedException is caught and the wait continues, so only completion ends it.
     */
    private static void waitUntilReleased(BreakpointItem item) {
        BreakpointItem item1;
        synchronized (item1 = item) {
            while (!item1.isCompleted()) {
                try {
                    item1.wait();
                } catch (InterruptedException ex) {
                    ;
                }
            }
        }
    }

    private static void markEvent(ProxyEvent event) {
        event.setAttribute("Mark of the Breakpoint filter", Boolean.TRUE);
    }

    private static void unmarkEvent(ProxyEvent event) {
        event.removeAttribute("Mark of the Breakpoint filter");
    }

    private static boolean isMarked(ProxyEvent event) {
        // Compares by reference with Boolean.TRUE, the exact object that markEvent stores.
        if (event.getAttribute("Mark of the Breakpoint filter") == Boolean.TRUE) {
            return true;
        } else
            return false;
    }
}
