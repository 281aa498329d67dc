package com.xk72.amf;

import java.util.HashMap;
import java.util.Map;

/**
 * The externalizable AMF3 classes that are read and written: the Flex collection wrappers, which
 * hold one value, and the small message forms of Flex data services (DSA, DSK, DSC), which hold
 * groups of flagged values.
 */
final class AmfExternals {
    /** Key under which a wrapper class keeps its one value. */
    static final String SOURCE = "source";

    /**
     * One level per class in the hierarchy. Within a level there is one array per flag byte, with
     * names in bit order starting at bit 0.
     */
    private static final String[][][] ABSTRACT_MESSAGE = {
        {{"body", "clientId", "destination", "headers", "messageId", "timestamp", "timeToLive"},
         {"clientIdBytes", "messageIdBytes"}}};
    private static final String[][] ASYNC_MESSAGE = {{"correlationId", "correlationIdBytes"}};
    /**
     * Has no names, but still takes a level, so one flag byte is read and written for it.
     */
    private static final String[][] ACKNOWLEDGE_MESSAGE = {};
    private static final String[][] COMMAND_MESSAGE = {{"operation"}};

    /**
     * Keyed by the class name exactly as it appears in the traits.
     */
    private static final Map FLAGGED = new HashMap();

    static {
        FLAGGED.put("DSA", new String[][][] {ABSTRACT_MESSAGE[0], ASYNC_MESSAGE});
        FLAGGED.put("DSK", new String[][][] {ABSTRACT_MESSAGE[0], ASYNC_MESSAGE, ACKNOWLEDGE_MESSAGE});
        FLAGGED.put("DSC", new String[][][] {ABSTRACT_MESSAGE[0], ASYNC_MESSAGE, COMMAND_MESSAGE});
    }

    static boolean isWrapper(String className) {
        return className.equals("flex.messaging.io.ArrayCollection")
            || className.equals("flex.messaging.io.ArrayList")
            || className.equals("flex.messaging.io.ObjectProxy");
    }

    /**
     * For a flagged message class, the member names by level (class in the hierarchy), flag byte
     * and bit; null for other classes.
     */
    static String[][][] flaggedLevels(String className) {
        return (String[][][]) FLAGGED.get(className);
    }

    /**
     * The member name of a flag bit; bits without a known name get "_level_byte_bit", so that they
     * are still read and written back.
     */
    static String memberName(String[][][] levels, int level, int flagByte, int bit) {
        // Bytes and bits past the known names fall through to a generated name. For example, level
        // 2, byte 0, bit 3 gives "_2_0_3".
        if (flagByte < levels[level].length && bit < levels[level][flagByte].length) {
            return levels[level][flagByte][bit];
        }
        return "_" + level + "_" + flagByte + "_" + bit;
    }
}
