/*
 * Chooses icon resources for model nodes from a properties table loaded once from
 * iconmap.properties when the class loads. Transactions are mapped by progress status, then by
 * exact response code, by code class and by content type, with an exception icon as last resort;
 * editable and validator nodes get fixed names instead of table values.
 */
package com.xk72.charles.gui;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.proxy.HttpMessage;

import java.io.IOException;
import java.util.Properties;

/**
 * Maps model node objects to icons.
 */
public final class ModelNodeIcons {
    /**
     * Filled once by the static block; if loading fails with an IOException it stays empty and
     * every lookup returns null.
     */
    private static Properties iconMap = new Properties();

    private static Class componentClass;

    static {
        try {
            iconMap.load(((componentClass == null) ? componentClass = new ModelNodeIcons[0].getClass().getComponentType() : componentClass).getResourceAsStream("/iconmap.properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: text/html; charset=UTF-8 is cut to text/html, and if that key is absent text/ is
     * tried next. A null argument yields null.
     */
    public static String lookupIcon(String pathOrContentType) {
        if (pathOrContentType == null) return null;

        // remove parameters
        int pathParamIdx = pathOrContentType.indexOf(";");
        if (pathParamIdx != -1) pathOrContentType = pathOrContentType.substring(0, pathParamIdx).trim();

        String imageResource = iconMap.getProperty(pathOrContentType);
        if (imageResource == null) {
            // fall back to the "type/" prefix
            int slash = pathOrContentType.indexOf("/");
            if (slash != -1) pathOrContentType = pathOrContentType.substring(0, slash + 1);
            imageResource = iconMap.getProperty(pathOrContentType);
        }
        return imageResource;
    }

    public static String iconForTransaction(Transaction transaction) {
        String iconResource = null;
        // Statuses 0 to 30 show the upload icon, 40 waiting, and 50 and 60 download; any other
        // status leaves only the exception fallback.
        switch (transaction.getStatus()) {
            case 0:
            case 5:
            case 10:
            case 20:
            case 30:
                iconResource = iconMap.getProperty("upload");
                break;
            case 40:
                iconResource = iconMap.getProperty("waiting");
                break;
            case 50:
            case 60:
                iconResource = iconMap.getProperty("download");
                break;
            // With a response header, keys go from most to least specific: a 404 response tries
            // 404, then 4xx, then the icon for its resolved content type.
            case 70:
            case 80:
                final HttpMessage responseHeader = transaction.getResponseHeader();
                if (responseHeader != null) {
                    final int responseStatus = transaction.getResponseStatus();
                    iconResource = iconMap.getProperty(responseStatus + "");
                    if (iconResource == null) {
                        iconResource = iconMap.getProperty(responseStatus / 100 + "xx");
                        if (iconResource == null) {
                            final String contentType = ContentTypes.resolveContentType(responseHeader, transaction.getPath());
                            iconResource = lookupIcon(contentType);
                        }
                    }
                }
                break;
        }
        // Applies only when no status-based icon was found, so a matching response icon takes
        // precedence over the exception.
        if (iconResource == null && transaction.getException() != null)
            iconResource = iconMap.getProperty("exception");
        return iconResource;
    }

    /**
     * Transaction is tested first, so a node that is also an EditableTransaction or
     * ValidatorTransaction gets the transaction icon.
     */
    public static String iconForNode(ModelNode node) {
        if (node instanceof Transaction) {
            return iconForTransaction((Transaction) node);
        } else if (node instanceof EditableTransaction) {
            return "edit";
        } else if (node instanceof ValidatorTransaction) {
            ValidatorTransaction vt = (ValidatorTransaction) node;
            // Failure is checked before validity, and errors before warnings: complete, not
            // failed, not valid and zero errors gives valid-warnings.
            if (vt.isComplete()) {
                if (vt.isFailed())
                    return "unknown";
                else if (vt.isValid())
                    return "valid";
                else if (vt.getErrorCount() > 0)
                    return "invalid";
                else
                    return "valid-warnings";
            } else {
                return "waiting";
            }
        }
        return null;
    }

}
