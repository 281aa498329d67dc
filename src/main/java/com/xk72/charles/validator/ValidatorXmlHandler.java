/*
 * Receives element callbacks for a validator's XML reply and turns them into ValidatorMessage
 * objects on a ValidatorResult. An error or warning start tag creates a message and appends it to
 * the matching list at once, so list order follows document order. Child elements that close
 * inside it fill fields of that current message, and the closing error or warning tag clears it.
 */
package com.xk72.charles.validator;

import com.xk72.lib.ElementHandler;

import org.xml.sax.Attributes;

final class ValidatorXmlHandler implements ElementHandler {
    private ValidatorMessage currentMessage;
    private ValidatorResult result;

    ValidatorXmlHandler(ValidatorResult result) {
        this.result = result;
    }

    public final void startElement(String name, Attributes attributes) {
        if (name.equals("error")) {
            // The numeric argument is 1 for errors and 2 for warnings.
            currentMessage = new ValidatorMessage(1);
            result.errors.add(currentMessage);
        } else if (name.equals("warning")) {
            currentMessage = new ValidatorMessage(2);
            result.warnings.add(currentMessage);
        }
    }

    /**
     * Fields are set when a child element ends, using its collected character text.
     */
    public final void endElement(String name, String characters) {
        if (name.equals("error")) {
            currentMessage = null;
        } else if (name.equals("warning")) {
            currentMessage = null;
        } else if (name.equals("line")) {
            try {
                // Text that is not an integer is ignored, leaving the line unset.
                currentMessage.setLine(new Integer(characters));
            } catch (NumberFormatException ex) {
            }
        } else if (name.equals("col") || name.equals("column")) {
            try {
                currentMessage.setCol(new Integer(characters));
            } catch (NumberFormatException ex) {
            }
        } else if (name.equals("message") || name.equals("text")) {
            currentMessage.setMessage(characters);
        } else if (name.equals("messageId")) {
            currentMessage.setMessageId(characters);
        } else if (name.equals("explanation")) {
            currentMessage.setExplanation(characters);
        } else if (name.equals("source")) {
            currentMessage.setSource(characters);
        } else if (name.equals("context")) {
            currentMessage.setContext(characters);
        }
    }
}
