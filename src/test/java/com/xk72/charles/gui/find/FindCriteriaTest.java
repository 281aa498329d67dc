package com.xk72.charles.gui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Finding text and regular expressions in the URL, headers and bodies of a transaction: which
 * part matches first, where, and with or without regard to case.
 */
public class FindCriteriaTest {
	/**
	 * All four parts. The URL is searched as part of REQUEST_HEADER.
	 */
	private static final int ALL = FindCriteria.REQUEST_HEADER | FindCriteria.REQUEST_BODY | FindCriteria.RESPONSE_HEADER | FindCriteria.RESPONSE_BODY;

	private static Transaction transaction() throws Exception {
		Transaction t = new Transaction();
		t.setProtocol("http");
		t.setHost("shop.test");
		t.setPort(8080);
		t.setPath("/cart/add");
		HttpMessage request = new HttpMessage();
		request.addField("Content-Type", "application/x-www-form-urlencoded");
		t.setRequestHeader(request);
		t.setRequestBody("item=42&user=alice".getBytes("UTF-8"));
		HttpMessage response = new HttpMessage();
		response.addField("Set-Cookie", "basket=7");
		t.setResponseHeader(response);
		t.setResponseBody("<p>Added item 42 for Alice</p>".getBytes("UTF-8"));
		return t;
	}

	/**
	 * Offsets only make sense against body text, so use this only for body matches. Anything other
	 * than RESPONSE_BODY is read from the request body.
	 */
	private static String matched(FindCriteria found, Transaction t) {
		String text = found.getType() == FindCriteria.RESPONSE_BODY ? t.getDecodedResponseBodyAsString() : t.getDecodedRequestBodyAsString();
		return text.substring(found.getStart(), found.getEnd());
	}

	@Test
	public void findsTextInTheFirstPartThatHoldsIt() throws Exception {
		Transaction t = transaction();

		// the URL leads the request header part
		FindCriteria found = FindCriteria.find(t, FindCriteria.compile("SHOP.test", false, false), ALL);
		assertEquals(FindCriteria.REQUEST_HEADER, found.getType());
		assertEquals(7, found.getStart());
		assertEquals(16, found.getEnd());
		assertEquals(t, found.getTarget());

		// "42" is in the request body before the response body; limited to responses it is found there
		assertEquals(FindCriteria.REQUEST_BODY, FindCriteria.find(t, FindCriteria.compile("42", false, true), ALL).getType());
		found = FindCriteria.find(t, FindCriteria.compile("42", false, true), FindCriteria.RESPONSE_HEADER | FindCriteria.RESPONSE_BODY);
		assertEquals(FindCriteria.RESPONSE_BODY, found.getType());
		assertEquals("42", matched(found, t));

		// "basket" is only in the Set-Cookie response header.
		assertEquals(FindCriteria.RESPONSE_HEADER, FindCriteria.find(t, FindCriteria.compile("basket", false, true), ALL).getType());
	}

	@Test
	public void caseAndRegularExpressions() throws Exception {
		Transaction t = transaction();

		// case-sensitive "Alice" skips the request's "alice"
		FindCriteria found = FindCriteria.find(t, FindCriteria.compile("Alice", false, true), ALL);
		assertEquals(FindCriteria.RESPONSE_BODY, found.getType());

		found = FindCriteria.find(t, FindCriteria.compile("user=(\\w+)", true, true), ALL);
		// The match covers the whole expression, not just the group.
		assertEquals("user=alice", matched(found, t));

		// without regex the same text is taken literally and is not there
		assertNull(FindCriteria.find(t, FindCriteria.compile("user=(\\w+)", false, true), ALL));
		// find returns null when none of the chosen parts hold the text.
		assertNull(FindCriteria.find(t, FindCriteria.compile("basket", false, true), FindCriteria.REQUEST_HEADER | FindCriteria.REQUEST_BODY));
	}
}
