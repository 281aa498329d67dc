/*
 * Describes one rewrite rule: what kind of change it makes (a numeric rule type), whether it
 * applies to requests, responses or both, and what header name and value it matches. Either match
 * can be a regular expression, and the rule also holds the header name and value written in their
 * place. Static parallel arrays translate between the menu labels used by the editor and the
 * numeric type codes. init fills in a replace mode when none is stored. getRuleTypeDescription,
 * getMatchAndNewDescription and toString render the rule as short text. Rules are Serializable and
 * Cloneable so that a set can copy them.
 */
package com.xk72.charles.tools.rewrite;

import java.io.Serializable;

public class RewriteRule implements Serializable, Cloneable {
    /**
     * Numeric rule type codes stored in ruleType, each paired with its label. The codes run from 1
     * to 10, but the menu order in the arrays below differs from that numbering.
     */
    private static int addHeaderType = 1;
    private static String addHeaderLabel = "Add Header";
    private static int removeHeaderType = 2;
    private static String removeHeaderLabel = "Remove Header";
    private static int modifyHeaderType = 3;
    private static String modifyHeaderLabel = "Modify Header";
    private static int hostType = 4;
    private static String hostLabel = "Host";
    private static int pathType = 5;
    private static String pathLabel = "Path";
    private static int urlType = 6;
    private static String urlLabel = "URL";
    private static int bodyType = 7;
    private static String bodyLabel = "Body";
    private static int addQueryParamType = 8;
    private static String addQueryParamLabel = "Add Query Param";
    private static int modifyQueryParamType = 9;
    private static String modifyQueryParamLabel = "Modify Query Param";
    private static int removeQueryParamType = 10;
    private static String removeQueryParamLabel = "Remove Query Param";

    /**
     * Values for replaceType. 0 means none has been chosen yet and is replaced by init. 1 and 2
     * are the values the rule panel writes for Replace First and Replace All.
     */
    private static int noReplaceType = 0;
    private static int replaceFirstType = 1;
    private static int replaceAllType = 2;

    // Rule type codes in menu order; parallel to ruleTypeLabels
    private static final int[] ruleTypeCodes = {
            addHeaderType, modifyHeaderType, removeHeaderType, hostType, pathType,
            urlType, addQueryParamType, modifyQueryParamType, removeQueryParamType, bodyType
    };

    /**
     * Must stay the same length and order as ruleTypeCodes, because both lookups pair entries by
     * index. For example, the label at index 1, "Modify Header", maps to code 3.
     */
    private static final String[] ruleTypeLabels = {
            addHeaderLabel, modifyHeaderLabel, removeHeaderLabel, hostLabel, pathLabel, urlLabel,
            addQueryParamLabel, modifyQueryParamLabel, removeQueryParamLabel, bodyLabel
    };

    private boolean active;
    /**
     * One of the type codes above. A code outside them shows as "Unknown" in
     * getRuleTypeDescription and as a null label in toString.
     */
    private int ruleType;
    private String matchHeader;
    private String matchValue;
    private boolean matchHeaderRegex;
    private boolean matchValueRegex;
    private boolean matchRequest;
    private boolean matchResponse;
    private String newHeader;
    private String newValue;
    private boolean newHeaderRegex;
    private boolean newValueRegex;
    private boolean matchWholeValue;
    private int replaceType;

    // Picks a default replace type when none has been set
    public void init() {
        // Only runs while replaceType is 0, so a rule that already has a replace type keeps its
        // stored matchWholeValue. Example: a Modify Header rule with a regex match value and
        // replaceType 0 becomes replaceType 1 with matchWholeValue true. A Body rule becomes
        // replaceType 2, and its matchWholeValue is left alone.
        if (replaceType == noReplaceType) {
            if (ruleType == bodyType) {
                replaceType = replaceAllType;
            } else {
                replaceType = replaceFirstType;
            }
            if (matchValueRegex && ruleType != bodyType) {
                matchWholeValue = true;
            }
        }
    }

    /**
     * Returns a short verb for the rule type, worded differently from the menu labels (for example
     * "Append" rather than "Add Header"). Any unmatched code gives "Unknown".
     */
    public String getRuleTypeDescription() {
        if (ruleType == addHeaderType) {
            return "Append";
        }
        if (ruleType == modifyHeaderType) {
            return "Modify";
        }
        if (ruleType == removeHeaderType) {
            return "Remove";
        }
        if (ruleType == hostType) {
            return "Host";
        }
        if (ruleType == pathType) {
            return "Path";
        }
        if (ruleType == urlType) {
            return "URL";
        }
        if (ruleType == bodyType) {
            return "Body";
        }
        if (ruleType == addQueryParamType) {
            return "Append Query";
        }
        if (ruleType == modifyQueryParamType) {
            return "Modify Query";
        }
        if (ruleType == removeQueryParamType) {
            return "Remove Query";
        }
        return "Unknown";
    }

    /**
     * Builds text of the form "match -> new". The arrow is appended only if something was written
     * on the match side, so an empty match with new value "b" renders as just "b".
     */
    public String getMatchAndNewDescription() {
        StringBuffer description = new StringBuffer();
        boolean addArrow = false;
        // Host, path and URL rules show only the two values and ignore matchHeader and newHeader.
        // Example: "a.com" and "b.com" give "a.com -> b.com".
        if (ruleType == hostType || ruleType == pathType || ruleType == urlType) {
            if (matchValue != null && matchValue.length() > 0) {
                description.append(matchValue);
                addArrow = true;
            }
            if (addArrow) {
                description.append(" -> ");
            }
            if (newValue != null && newValue.length() > 0) {
                description.append(newValue);
            }
        } else if (ruleType == bodyType) {

            // Body rules render exactly like the host, path and URL branch.
            if (matchValue != null && matchValue.length() > 0) {
                description.append(matchValue);
                addArrow = true;
            }
            if (addArrow) {
                description.append(" -> ");
            }
            if (newValue != null && newValue.length() > 0) {
                description.append(newValue);
            }

        } else {
            // Header and query-param rules. Each non-empty name gets a trailing colon, so name
            // "Accept" with value "text" gives "Accept:text".
            if (matchHeader != null && matchHeader.length() > 0) {
                description.append(matchHeader);
                description.append(':');
                addArrow = true;
            }
            if (matchValue != null && matchValue.length() > 0) {
                description.append(matchValue);
                addArrow = true;
            }
            // Remove Header rules have no new side, so only the match part is shown, with no
            // arrow.
            if (ruleType != removeHeaderType) {
                if (addArrow) {
                    description.append(" -> ");
                }
                if (newHeader != null && newHeader.length() > 0) {
                    description.append(newHeader);
                    description.append(':');
                }
                if (newValue != null && newValue.length() > 0) {
                    description.append(newValue);
                }
            }
        }
        return description.toString();
    }

    /**
     * Works like the header branch of getMatchAndNewDescription, but is prefixed with the menu
     * label and applied to every rule type. Example: an Add Header rule with only newHeader "X-A"
     * and newValue "1" gives "Add Header: X-A:1", with no arrow because the match side is empty.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();

        buff.append(getRuleTypeLabel(ruleType));
        buff.append(": ");
        boolean b = false;
        if (matchHeader != null && matchHeader.length() > 0) {
            buff.append(matchHeader);
            buff.append(':');
            b = true;
        }
        if (matchValue != null && matchValue.length() > 0) {
            buff.append(matchValue);
            b = true;
        }
        if (ruleType != removeHeaderType) {
            if (b) {
                buff.append(" -> ");
            }
            if (newHeader != null && newHeader.length() > 0) {
                buff.append(newHeader);
                buff.append(':');
            }
            if (newValue != null && newValue.length() > 0) {
                buff.append(newValue);
            }
        }
        if (buff.length() == 0) {
            buff.append("<Empty Rule>");
        }

        return buff.toString();
    }

    public static String[] getRuleTypeLabels() {
        return ruleTypeLabels;
    }

    /**
     * Labels are compared with ==, so a match needs the very String instance held in
     * ruleTypeLabels (as the rule panel's combo box items are) or an equal interned literal.
     * Anything else, including null, returns -1.
     */
    public static int getRuleTypeCode(String label) {
        for (int i = 0; i < ruleTypeLabels.length; i++) {
            if (label == ruleTypeLabels[i]) {
                return ruleTypeCodes[i];
            }
        }
        return -1;
    }

    /**
     * Searches the codes linearly. A code not in the table, such as 0, returns null.
     */
    public static String getRuleTypeLabel(int code) {
        for (int i = 0; i < ruleTypeCodes.length; i++) {
            int ruleTypeCode = ruleTypeCodes[i];
            if (code == ruleTypeCode) {
                return ruleTypeLabels[i];
            }
        }
        return null;
    }

    /**
     * Makes a field-by-field copy via Object.clone. The class implements Cloneable, so the catch
     * branch is not reached.
     */
    public RewriteRule clone() {
        try {
            return (RewriteRule) super.clone();
        } catch (CloneNotSupportedException ignored) {
            return null;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getMatchHeader() {
        return matchHeader;
    }

    public void setMatchHeader(String matchHeader) {
        this.matchHeader = matchHeader;
    }

    public boolean isMatchHeaderRegex() {
        return matchHeaderRegex;
    }

    public void setMatchHeaderRegex(boolean matchHeaderRegex) {
        this.matchHeaderRegex = matchHeaderRegex;
    }

    public boolean isMatchRequest() {
        return matchRequest;
    }

    public void setMatchRequest(boolean matchRequest) {
        this.matchRequest = matchRequest;
    }

    public boolean isMatchResponse() {
        return matchResponse;
    }

    public void setMatchResponse(boolean matchResponse) {
        this.matchResponse = matchResponse;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public boolean isMatchValueRegex() {
        return matchValueRegex;
    }

    public void setMatchValueRegex(boolean matchValueRegex) {
        this.matchValueRegex = matchValueRegex;
    }

    public String getNewHeader() {
        return newHeader;
    }

    public void setNewHeader(String newHeader) {
        this.newHeader = newHeader;
    }

    public boolean isNewHeaderRegex() {
        return newHeaderRegex;
    }

    public void setNewHeaderRegex(boolean newHeaderRegex) {
        this.newHeaderRegex = newHeaderRegex;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public boolean isNewValueRegex() {
        return newValueRegex;
    }

    public void setNewValueRegex(boolean newValueRegex) {
        this.newValueRegex = newValueRegex;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public boolean isMatchWholeValue() {
        return matchWholeValue;
    }

    public void setMatchWholeValue(boolean matchWholeValue) {
        this.matchWholeValue = matchWholeValue;
    }

    /**
     * Applies the same replace-type and matchWholeValue defaults as init.
     */
    private void initReplaceType() {
        if (replaceType == noReplaceType) {
            if (ruleType == bodyType) {
                replaceType = replaceAllType;
            } else {
                replaceType = replaceFirstType;
            }
            if (matchValueRegex && ruleType != bodyType) {
                matchWholeValue = true;
            }
        }
    }

    public int getReplaceType() {
        return replaceType;
    }

    /**
     * Accepts any int. The panel passes 1 or 2, and 0 leaves the rule open to init's default.
     */
    public void setReplaceType(int replaceType) {
        this.replaceType = replaceType;
    }
}
