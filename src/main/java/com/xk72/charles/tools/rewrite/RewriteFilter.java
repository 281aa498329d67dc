/*
 * Applies active rewrite sets to proxied traffic in stages. update builds the array of set filters
 * from the configuration. receivedRequestURL runs URL actions and flags each matching set as an
 * event attribute keyed by its set filter. The header callbacks then run header actions only for
 * flagged sets, and if any flagged set has body actions they mark the event and ask for its body
 * to be buffered. The body callbacks decode the buffered bytes, pass the text through each flagged
 * set's body actions and store the bytes back.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {
	/**
	 * Shared by every instance and returned unchanged by getOrder.
	 */
	private static int order = 12;
	/**
	 * Holds only the active sets, in the order the configuration lists them; update must run
	 * before any event handler, since this is only assigned there.
	 */
	private RewriteSetFilter rules[];
	boolean debugging;
	
	/**
	 * Event attribute set by applyHeaderRules when the request body should be rewritten; without
	 * it applyBodyRules returns at once.
	 */
	private static final String requestBodyMatchKey = "RewriteFilter.REQUEST_BODY_RULES_MATCH";
	private static final String responseBodyMatchKey = "RewriteFilter.RESPONSE_BODY_RULES_MATCH";
	
	/**
	 * Rebuilds rules from the configuration, dropping inactive sets, so with no active sets the
	 * array is empty and every handler does nothing.
	 */
	public void update(Configuration configuration) {
		RewriteConfiguration config = (RewriteConfiguration)configuration;
		List<RewriteSetFilter> list = new ArrayList<RewriteSetFilter>();
		List sets = config.getSets();
		for(int i = 0; i < sets.size(); i++) {
			RewriteSet rewriteset = (RewriteSet)sets.get(i);
			if(rewriteset.isActive())
				list.add(new RewriteSetFilter(this, rewriteset));
		}

		rules = new RewriteSetFilter[list.size()];
		list.toArray(rules);
		
		debugging = config.isDebugging();
	}

	public int getOrder() {
		return order;
	}
	
	private void logMessage(ProxyEvent event, String message) {
		logMessageDetail(event, message, null);
	}
	
	/**
	 * Prints the event and the first text to standard output, tab separated, and appends the
	 * second text after another tab only when it is not null.
	 */
	private static void logMessageDetail(ProxyEvent event, String first, String second) {
		System.out.println(event + "\t" + first + (second != null ? "\t" + second : ""));
	}
	
	/**
	 * Runs each matching set's URL actions in set order, so a later set sees the URL as earlier
	 * sets left it.
	 */
	public void receivedRequestURL(ProxyEvent event) {
		for(int i = 0; i < rules.length; i++) {
			RewriteSetFilter rule = rules[i];
			if(rule.matches(event)) {
				event.setAttribute(rules[i], Boolean.TRUE);
				// URL rules
				RewriteAction[] rules2 = rule.getUrlActions();
				for(int j = 0; j < rules2.length; j++) {
					if(debugging) {
						String a = "Testing: " + rules2[j];
						logMessage(event, a);
					}
					rules2[j].rewriteUrl(event);
				}
			}
		}
		// trigger flags for headers in receivedRequestHeader
		for(int i = 0; i < rules.length; i++) {
			if(rules[i].matches(event)) {
				event.setAttribute(rules[i], Boolean.TRUE);
			}
		}
	}
	
	@Override
	public void receivedRequestHeader(ProxyEvent event) {
		applyHeaderRules(event, true);
	}

	/**
	 * Requests have no content filter, so this returns true.
	 */
	private static boolean shouldProcess() {
		return true;
	}
	
	/**
	 * Treats a response as text unless its content type starts with image/, audio/ or video/, or
	 * is exactly the flash or octet-stream type. A missing header or content type counts as text,
	 * so text/html gives true and image/png gives false.
	 */
	private static boolean isTextResponse(ProxyEvent event) {
		if(event.getResponseHeader() != null) {
			String contentTypeHeader = ContentTypes.getContentTypeHeader(event.getResponseHeader());
			if(contentTypeHeader != null) {
				if(contentTypeHeader.startsWith("image/")
						|| contentTypeHeader.startsWith("audio/")
						|| contentTypeHeader.startsWith("video/")
						|| contentTypeHeader.equals("application/x-shockwave-flash")
						|| contentTypeHeader.equals("application/octet-stream")
						) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void receivedResponseHeader(ProxyEvent event) {
		applyHeaderRules(event, false);
	}
	
	/**
	 * Serves both directions: runs the header actions of each set flagged during the URL stage,
	 * then decides whether the body must be buffered. If the header for this direction is null the
	 * loop is skipped, so no body flag is set.
	 */
	private void applyHeaderRules(ProxyEvent event, boolean isRequest) {
		boolean processBody = false;
		
		HttpMessage message;
		if((message = isRequest ? event.getRequestHeader() : event.getResponseHeader()) != null)
		for(int i = 0; i < rules.length; i++) {
			RewriteSetFilter rule = rules[i];
			if(event.getAttribute(rule) == null) {
				continue;
			}
			// headers first
			RewriteAction[] rules2 = isRequest ? rule.getRequestHeaderActions() : rule.getResponseHeaderActions();
			RewriteFilter filteR = this;
			HttpMessage httpMessage = message;
			ProxyEvent proxyEvent = event;
			for(int j = 0; j < rules2.length; j++) {
				if(filteR.debugging) {
					String a = "Testing: " + rules2[j];
					filteR.logMessage(proxyEvent, a);
				}
				rules2[j].rewriteHeader(proxyEvent, httpMessage);
			}

			// see if we need the body
			rules2 = isRequest ? rule.getRequestBodyActions() : rule.getResponseBodyActions();
			if(!processBody && rules2.length > 0) {
				processBody = true;
			}
		}
		
		// requests are always eligible, responses only if their content type is not binary
		boolean shouldProcess = isRequest ? shouldProcess() : isTextResponse(event);
		
		if(processBody) {
			if(shouldProcess) {
				if(isRequest) {
					event.setAttribute(requestBodyMatchKey, Boolean.TRUE);
					event.setBufferRequestBody();
				} else {
					// Asks for the response body to be decoded as well as buffered before the body
					// rules see it.
					event.setWantResponseBodyDecoded();
					event.setAttribute(responseBodyMatchKey, Boolean.TRUE);
					event.setBufferResponseBody();
				}
			} else {
				if(debugging) {
					logMessage(event, "Not eligible for body rules");
				}
			}
		}
	}
	
	public void receivedRequest(ProxyEvent event) {
		applyBodyRules(event, true);
	}
	
	public void receivedResponse(ProxyEvent event) {
		applyBodyRules(event, false);
	}

	/**
	 * Runs only when applyHeaderRules marked the event for this direction and a receiving buffer
	 * exists. Each flagged set with body actions decodes the current buffer, rewrites the text and
	 * stores the new bytes and length, so sets chain: a second set decodes what the first one
	 * wrote.
	 */
	private void applyBodyRules(ProxyEvent event, boolean isRequest) {
		if(event.getAttribute(isRequest ? requestBodyMatchKey : responseBodyMatchKey) == null) {
			return;
		}
		
		if(event.getReceivingBuffer() != null) {
			byte[] buffer = event.getReceivingBuffer();
			String body;
			
			// get the charset from the header
			HttpMessage header;
			String charset;
			// The charset is taken from the header once and reused for every set.
			if((header = isRequest ? event.getRequestHeader() : event.getResponseHeader()) != null) {
				charset = ContentTypes.getCharset(header);
			} else {
				charset = null;
			}

			for(int i = 0; i < rules.length; i++) {
				RewriteSetFilter rule = rules[i];
				if(event.getAttribute(rule) == null) {
					continue;
				}
				RewriteAction[] rules2;
				if((rules2 = isRequest ? rule.getRequestBodyActions() : rule.getResponseBodyActions()).length > 0) {
					if(charset != null) {
						try {
							// Decodes only the first getReceivingBufferLength bytes of the buffer.
							body = new String(buffer, 0, event.getReceivingBufferLength(), charset);
						} catch(UnsupportedEncodingException e) {
							// fall back to ISO-8859-1
							try {
								body = new String(buffer, 0, event.getReceivingBufferLength(), "ISO-8859-1");
							} catch(UnsupportedEncodingException e2) {
								body = new String(buffer, 0, event.getReceivingBufferLength());
							}
						}
					} else {
						// default to ISO-8859-1
						try {
							// ISO-8859-1 maps each byte to one char and back, so bytes that no
							// action touches come out unchanged.
							body = new String(buffer, 0, event.getReceivingBufferLength(), "ISO-8859-1");
						} catch(UnsupportedEncodingException e) {
							body = new String(buffer, 0, event.getReceivingBufferLength());
						}
					}
					for(int j = 0; j < rules2.length; j++) {
						if(debugging) {
							String a = "Running: " + rules2[j];
							logMessage(event, a);
						}
						body = rules2[j].rewriteBody(body);
					}
					// convert back to bytes
					if(charset != null) {
						try {
							buffer = body.getBytes(charset);
						} catch(UnsupportedEncodingException e) {
							// fall back to ISO-8859-1
							try {
								buffer = body.getBytes("ISO-8859-1");
							} catch(UnsupportedEncodingException e2) {
								buffer = body.getBytes();
							}
						}
					} else {
						// default to ISO-8859-1
						try {
							buffer = body.getBytes("ISO-8859-1");
						} catch(UnsupportedEncodingException e) {
							buffer = body.getBytes();
						}
					}
					// The length must be updated along with the buffer: if an action turns 5 bytes
					// into 7, the next set decodes all 7, not the old 5.
					event.setReceivingBuffer(buffer);
					event.setReceivingBufferLength(buffer.length);
				}
			}

		}
	}
	
	/**
	 * Same loop as the header step in applyHeaderRules, applied to a given header and action list.
	 */
	private void applyRules(ProxyEvent event, HttpMessage header, RewriteAction[] rules) {
		for(int j = 0; j < rules.length; j++) {
			if(debugging) {
				String a = "Testing: " + rules[j];
				logMessage(event, a);
			}
			rules[j].rewriteHeader(event, header);
		}
	}

	/**
	 * Forwards to logMessageDetail; the filter argument is not used.
	 */
	static void access$400(RewriteFilter filter, ProxyEvent event, String first, String second) {
		logMessageDetail(event, first, second);
	}
}
