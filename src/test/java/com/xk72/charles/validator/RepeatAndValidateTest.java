package com.xk72.charles.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.net.URL;

import org.junit.Test;

/**
 * Repeat and validate: which responses of a selection go to which validator. The run itself,
 * from the main window's Validate button to the validator's messages shown in the validation
 * window, is covered by com.xk72.charles.gui.MainWindowTest.
 */
public class RepeatAndValidateTest {
  /**
   * Builds a finished transaction without any network. The body is UTF-8 even where the
   * Content-Type names no charset.
   */
  private static Transaction completed(String url, String contentType, String body) throws Exception {
    Transaction t = new Transaction();
    t.setURL(new URL(url));
    t.setMethod("GET");
    t.setStatus(80);
    HttpFields response = new HttpFields();
    response.setFirstLine("HTTP/1.1 200 OK");
    response.addField("Content-Type", contentType);
    t.setResponseHeader(response);
    t.setResponseBody(body.getBytes("UTF-8"));
    t.setStartTime(System.currentTimeMillis());
    return t;
  }

  @Test
  public void sameBodyIsValidatedOnceAndOnlyMarkupFeedAndCssAreKept() throws Exception {
    Session recorded = new Session();
    Transaction page = completed("http://site.test/index.html", "text/html; charset=UTF-8", "<p>caf\u00e9\n  <b>x");
    // Same body as the page under another URL. Only the first one, the page, is kept for
    // validation.
    Transaction duplicate = completed("http://site.test/copy.html", "text/html", "<p>caf\u00e9\n  <b>x");
    Transaction css = completed("http://site.test/s.css", "text/css", "p { color: red }");
    // A PNG goes to none of the lists.
    Transaction image = completed("http://site.test/i.png", "image/png", "PNG");
    recorded.addTransaction(page);
    recorded.addTransaction(duplicate);
    recorded.addTransaction(css);
    recorded.addTransaction(image);

    TransactionClassifier classifier = new TransactionClassifier();
    classifier.collectNodes(new ModelNode[] {recorded});
    assertEquals(1, classifier.getHtmlTransactions().size());
    assertSame(page, classifier.getHtmlTransactions().get(0));
    assertEquals(1, classifier.getCssTransactions().size());
    assertSame(css, classifier.getCssTransactions().get(0));
    // No feed is in the selection, so the feed list stays empty.
    assertTrue(classifier.getFeedTransactions().isEmpty());
  }
}
