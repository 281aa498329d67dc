/*
 * Parses a validator's XML reply into lists of error and warning messages. The constructor decodes
 * the body using the response headers, feeds it to a namespace-aware parser whose
 * ValidatorXmlHandler appends straight to the package-visible errors and warnings fields, and
 * wraps any SAXException in ValidatorException.
 */
package com.xk72.charles.validator;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.lib.XmlParser;
import com.xk72.proxy.ProxyEvent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class ValidatorResult {
    List errors;
    List warnings;

    public ValidatorResult(ProxyEvent event, byte[] responseBody) throws ValidatorException, IOException {
        this.errors = new ArrayList();
        this.warnings = new ArrayList();

        // Parse the XML message we got back

        XmlParser parser = new XmlParser(new ValidatorXmlHandler(this));
        parser.setNamespaceAware(true);

        String decodedResponseBody = ContentTypes.decodeBody(event.getResponseHeader(), responseBody);

        InputSource is = new InputSource(new StringReader(decodedResponseBody));
        // The event URL becomes the system id, against which SAX resolves relative references in
        // the reply.
        is.setSystemId(event.toURL().toString());

        try {
            parser.parse(is);
        } catch (SAXException ex) {
            throw new ValidatorException(ex);
        }
    }

    public final List getErrors() {
        return errors;
    }

    private void setErrors(List errors) {
        this.errors = errors;
    }

    public final List getWarnings() {
        return warnings;
    }

    private void setWarnings(List warnings) {
        this.warnings = warnings;
    }
}
