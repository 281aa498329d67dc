/*
 * Walks selected model nodes and sorts eligible responses into HTML, feed and CSS lists by media
 * type, each list dropping responses whose body duplicates one already held. Plain Transaction
 * nodes are classified directly, while ValidatorTransaction nodes contribute their source, so
 * entries of an earlier validation session can be validated again. Other node types are ignored.
 */
package com.xk72.charles.validator;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;
import com.xk72.charles.model.Transaction;

final class TransactionClassifier extends ModelNodeVisitor {
    private UniqueTransactionResponseList htmlTransactions;
    private UniqueTransactionResponseList feedTransactions;
    private UniqueTransactionResponseList cssTransactions;

    TransactionClassifier() {
        this.htmlTransactions = new UniqueTransactionResponseList();
        this.feedTransactions = new UniqueTransactionResponseList();
        this.cssTransactions = new UniqueTransactionResponseList();
    }

    public final void collectNodes(ModelNode[] nodes) {
        visitAll(nodes);
    }

    protected final void visitNode(ModelNode node) {
        if (node instanceof Transaction)
            classifyTransaction((Transaction)node);
        else if (node instanceof ValidatorTransaction)
            classifyTransaction(((ValidatorTransaction)node).getSource());
    }

    /**
     * A response is kept only if it has headers and a body, status 80, no exception, and is not an
     * empty 3xx; a 302 with decoded size 0 is dropped, while a 302 carrying a body is still
     * classified.
     */
    private void classifyTransaction(Transaction transaction) {
        // Ensure we have a usable response
        if (transaction.getResponseHeader() == null)
            return;

        // Ensure the body is attached
        if (transaction.getResponseBody() == null)
            return;

        // Ensure the transaction was successful
        if (transaction.getStatus() != 80)
            return;

        // Ensure there were no exceptions
        if (transaction.getException() != null)
            return;

        // Integer division selects 300 to 399, e.g. 304 / 100 = 3.
        int responseStatus = transaction.getResponseStatus();

        // Skip redirections with an empty response
        if ((responseStatus / 100) == 3 && transaction.getDecodedResponseSize() <= 0L)
            return;

        // Use the media type to determine the transaction type

        String mediaType = ContentTypes.getMediaType(transaction.getResponseHeader());

        // The three tests are separate ifs, but no media type satisfies more than one of them, so
        // each response lands in at most one list.
        if (mediaType.equals("text/html") || mediaType.equals("application/xhtml+xml"))
            htmlTransactions.add(transaction);

        // && binds tighter than ||, so the path test applies only to text/xml: rss+xml and
        // atom+xml always qualify, text/xml only for paths ending in .rss or .atom.
        if (mediaType.equals("application/rss+xml") || mediaType.equals("application/atom+xml") || mediaType.equals("text/xml") && (transaction.getPath().endsWith(".rss") || transaction.getPath().endsWith(".atom")))
            feedTransactions.add(transaction);

        if (mediaType.equals("text/css"))
            cssTransactions.add(transaction);
    }

    /**
     * Returns the live list, not a copy.
     */
    public final UniqueTransactionResponseList getHtmlTransactions() {
        return htmlTransactions;
    }

    public final UniqueTransactionResponseList getFeedTransactions() {
        return feedTransactions;
    }

    public final UniqueTransactionResponseList getCssTransactions() {
        return cssTransactions;
    }
}
