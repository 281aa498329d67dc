package com.xk72.charles.validator;

import java.io.Serializable;

/**
 * One error or warning reported by a validator, with its position in the validated text when the
 * validator gives one.
 */
public final class ValidatorMessage implements Serializable {
    /**
     * The serial ID is fixed so that saved messages still load as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4186531237619720981L;

    /**
     * Any type other than ERROR is shown as a warning.
     */
    public static final int ERROR = 1;

    private int type;
    private Integer line;
    private Integer col;
    private String message;
    private String messageId;
    private String explanation;
    private String source;
    private String context;

    public ValidatorMessage(int type) {
        this.type = type;
    }

    public final Integer getLine() {
        return line;
    }

    public final void setLine(Integer line) {
        this.line = line;
    }

    public final Integer getCol() {
        return col;
    }

    public final void setCol(Integer col) {
        this.col = col;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setContext(String context) {
        this.context = context;
    }

    /**
     * For example "Line 12, column 5: end tag for "p" omitted".
     */
    public final String toString() {
        // The column is shown only together with a line. With no line there is no position prefix
        // at all.
        StringBuffer sb = new StringBuffer();
        if (line != null) {
            sb.append("Line ").append(line);
            if (col != null) {
                sb.append(", column ").append(col);
            }
            sb.append(": ");
        }
        // With no message text, the type stands in: "Error" for ERROR and "Warning" for any other
        // type.
        sb.append(message != null ? message.trim() : (type == ERROR ? "Error" : "Warning"));
        return sb.toString();
    }
}
