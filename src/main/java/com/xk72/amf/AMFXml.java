package com.xk72.amf;

/**
 * An XML value in AMF: the text, and whether it is the legacy XMLDocument type rather than E4X
 * XML (AMF3 has both; AMF0 has only the document type).
 */
public class AMFXml {
    private String xml;
    /**
     * Picks the AMF3 marker on write: 7 for a document, 11 for E4X XML.
     */
    private boolean document;

    public AMFXml(String xml, boolean document) {
        this.xml = xml;
        this.document = document;
    }

    public String getXml() {
        return xml;
    }

    public boolean isDocument() {
        return document;
    }

    public boolean equals(Object o) {
        return o instanceof AMFXml && ((AMFXml) o).xml.equals(xml) && ((AMFXml) o).document == document;
    }

    public int hashCode() {
        // Hashes the text only. Values that are equal share their text, so this agrees with
        // equals.
        return xml.hashCode();
    }

    public String toString() {
        return xml;
    }
}
