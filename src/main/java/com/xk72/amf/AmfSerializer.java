package com.xk72.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes an AmfMessage back to AMF bytes, the reverse of AmfDeserializer. Values of version 3
 * messages are written as AMF3; an AmfReference is written as a reference to the object it points
 * to.
 */
public class AmfSerializer {
    private DataOutputStream out;
    private boolean amf3;
    private Map amf0Objects = new IdentityHashMap();
    private Map amf3Objects = new IdentityHashMap();
    private Map amf3Strings = new HashMap();

    public byte[] serialize(AmfMessage message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        amf3 = message.getVersion() == 3;
        // The version is written back unchanged. It also chose amf3 above.
        out.writeShort(message.getVersion());
        out.writeShort(message.getHeaders().size());
        for (Iterator i = message.getHeaders().iterator(); i.hasNext();) {
            AmfHeader header = (AmfHeader) i.next();
            out.writeUTF(header.getName());
            out.writeByte(header.isMustUnderstand() ? 1 : 0);
            // A length of -1 is written, since values are not measured before writing.
            out.writeInt(-1);
            // Tables are emptied for each header and body, as the reader does, so indexes agree.
            reset();
            writeValue(header.getData());
        }
        out.writeShort(message.getBodies().size());
        for (Iterator i = message.getBodies().iterator(); i.hasNext();) {
            AmfBody body = (AmfBody) i.next();
            // writeUTF cannot take null, so the text "null" stands in.
            out.writeUTF(body.getTarget() != null ? body.getTarget() : "null");
            out.writeUTF(body.getResponse() != null ? body.getResponse() : "null");
            out.writeInt(-1);
            reset();
            writeValue(body.getData());
        }
        out.flush();
        return bytes.toByteArray();
    }

    private void reset() {
        amf0Objects.clear();
        amf3Objects.clear();
        amf3Strings.clear();
    }

    /**
     * Version 3 messages switch each value to AMF3 with the AVM+ marker.
     */
    private void writeValue(Object value) throws IOException {
        if (amf3) {
            out.writeByte(17);
            writeAmf3(value);
        } else {
            writeAmf0(value);
        }
    }

    //-------------------
    // AMF0
    //-------------------

    private void writeAmf0(Object value) throws IOException {
        if (value == null) {
            out.writeByte(5);
        } else if (value == AMFUndefined.INSTANCE) {
            out.writeByte(6);
        } else if (value instanceof Number) {
            out.writeByte(0);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeByte(1);
            out.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof String) {
            byte[] b = ((String) value).getBytes("UTF-8");
            // The limit counts UTF-8 bytes, not chars. Anything over 65535 bytes becomes a long
            // string (12) with a 4-byte length.
            if (b.length <= 0xffff) {
                out.writeByte(2);
                out.writeShort(b.length);
            } else {
                out.writeByte(12);
                out.writeInt(b.length);
            }
            out.write(b);
        } else if (value instanceof Date) {
            out.writeByte(11);
            out.writeDouble(((Date) value).getTime());
            // The time zone is always written as 0.
            out.writeShort(0);
        } else if (value instanceof AMFXml) {
            byte[] b = ((AMFXml) value).getXml().getBytes("UTF-8");
            out.writeByte(15);
            out.writeInt(b.length);
            out.write(b);
        } else if (value instanceof AmfReference) {
            AmfReference ref = (AmfReference) value;
            // Looked up by identity. If the target was not written in this header or body, the
            // index read from the data is reused.
            Integer index = (Integer) amf0Objects.get(ref.getReferencee());
            out.writeByte(7);
            out.writeShort(index != null ? index.intValue() : ref.getIndex());
        } else if (amf0Objects.containsKey(value)) {
            out.writeByte(7);
            out.writeShort(((Integer) amf0Objects.get(value)).intValue());
        } else if (value instanceof AMFTypedObject) {
            AMFTypedObject object = (AMFTypedObject) value;
            // The index is the count so far. It is registered before the members, as the reader
            // does, so self references agree.
            amf0Objects.put(object, new Integer(amf0Objects.size()));
            String className = object.getClassDefinition().getClassName();
            if (className.length() == 0) {
                out.writeByte(3);
            } else {
                out.writeByte(16);
                out.writeUTF(className);
            }
            writeAmf0Properties(object);
        } else if (value instanceof AMFMixedArray) {
            AMFMixedArray array = (AMFMixedArray) value;
            amf0Objects.put(array, new Integer(amf0Objects.size()));
            out.writeByte(8);
            out.writeInt(array.size());
            writeAmf0Properties(array);
        } else if (value instanceof List) {
            List list = (List) value;
            amf0Objects.put(list, new Integer(amf0Objects.size()));
            out.writeByte(10);
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                writeAmf0(list.get(i));
            }
        } else {
            // anything else (a byte array, an edited value) goes as AMF3
            out.writeByte(17);
            writeAmf3(value);
        }
    }

    private void writeAmf0Properties(Map map) throws IOException {
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Keys of any type are written as their String.valueOf text.
            out.writeUTF(String.valueOf(entry.getKey()));
            writeAmf0(entry.getValue());
        }
        // The empty name (a zero length) then the end marker 9.
        out.writeShort(0);
        out.writeByte(9);
    }

    //-------------------
    // AMF3
    //-------------------

    private void writeU29(int value) throws IOException {
        // Negative values within range become their 29-bit two's complement. For example, -1 is
        // written as FF FF FF FF.
        value &= 0x1fffffff;
        if (value < 0x80) {
            out.writeByte(value);
        } else if (value < 0x4000) {
            // Example: 300 is written as 82 2C.
            out.writeByte((value >> 7) | 0x80);
            out.writeByte(value & 0x7f);
        } else if (value < 0x200000) {
            out.writeByte((value >> 14) | 0x80);
            out.writeByte(((value >> 7) & 0x7f) | 0x80);
            out.writeByte(value & 0x7f);
        } else {
            out.writeByte((value >> 22) | 0x80);
            out.writeByte(((value >> 15) & 0x7f) | 0x80);
            out.writeByte(((value >> 8) & 0x7f) | 0x80);
            out.writeByte(value & 0xff);
        }
    }

    private void writeAmf3String(String s) throws IOException {
        // The empty string is always written inline as U29 1 and never entered in the table,
        // matching the reader.
        if (s.length() == 0) {
            writeU29(1);
            return;
        }
        // Strings are matched by equal content, unlike objects, which are matched by identity.
        Integer index = (Integer) amf3Strings.get(s);
        if (index != null) {
            writeU29(index.intValue() << 1);
            return;
        }
        amf3Strings.put(s, new Integer(amf3Strings.size()));
        byte[] b = s.getBytes("UTF-8");
        writeU29((b.length << 1) | 1);
        out.write(b);
    }

    /**
     * Writes a reference if the object was written before in this header or body and returns
     * true; otherwise gives it the next index and returns false.
     */
    private boolean writeAmf3Reference(Object value) throws IOException {
        Integer index = (Integer) amf3Objects.get(value);
        if (index != null) {
            writeU29(index.intValue() << 1);
            return true;
        }
        // The next index is the count so far. This must follow the reader, which enters XML,
        // dates, byte arrays, arrays, objects, vectors and dictionaries in the order they start.
        amf3Objects.put(value, new Integer(amf3Objects.size()));
        return false;
    }

    private void writeAmf3(Object value) throws IOException {
        if (value == null) {
            out.writeByte(1);
        } else if (value == AMFUndefined.INSTANCE) {
            out.writeByte(0);
        } else if (value instanceof Boolean) {
            out.writeByte(((Boolean) value).booleanValue() ? 3 : 2);
        } else if ((value instanceof Integer || value instanceof Short || value instanceof Byte)
                && ((Number) value).intValue() >= -0x10000000 && ((Number) value).intValue() <= 0x0fffffff) {
            out.writeByte(4);
            writeU29(((Number) value).intValue());
        } else if (value instanceof Number) {
            out.writeByte(5);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            out.writeByte(6);
            writeAmf3String((String) value);
        } else if (value instanceof AmfReference) {
            AmfReference ref = (AmfReference) value;
            AmfReferenceTarget target = ref.getReferencee();
            // A reference is written behind the marker of the type it points to, since the reader
            // branches on that marker first.
            if (target instanceof AMFVector) {
                out.writeByte(((AMFVector) target).getType());
            } else if (target instanceof AMFDictionary) {
                out.writeByte(17);
            } else {
                out.writeByte(target instanceof AMFTypedObject ? 10 : 9);
            }
            Integer index = (Integer) amf3Objects.get(target);
            writeU29((index != null ? index.intValue() : ref.getIndex()) << 1);
        } else if (value instanceof AMFXml) {
            AMFXml xml = (AMFXml) value;
            out.writeByte(xml.isDocument() ? 7 : 11);
            if (!writeAmf3Reference(value)) {
                byte[] b = xml.getXml().getBytes("UTF-8");
                writeU29((b.length << 1) | 1);
                out.write(b);
            }
        } else if (value instanceof Date) {
            out.writeByte(8);
            if (!writeAmf3Reference(value)) {
                writeU29(1);
                out.writeDouble(((Date) value).getTime());
            }
        } else if (value instanceof byte[]) {
            out.writeByte(12);
            if (!writeAmf3Reference(value)) {
                byte[] b = (byte[]) value;
                writeU29((b.length << 1) | 1);
                out.write(b);
            }
        } else if (value instanceof AMFVector) {
            writeAmf3Vector((AMFVector) value);
        } else if (value instanceof AMFDictionary) {
            out.writeByte(17);
            if (!writeAmf3Reference(value)) {
                AMFDictionary dictionary = (AMFDictionary) value;
                writeU29((dictionary.size() << 1) | 1);
                out.writeByte(dictionary.isWeakKeys() ? 1 : 0);
                for (Iterator i = dictionary.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    writeAmf3(entry.getKey());
                    writeAmf3(entry.getValue());
                }
            }
        } else if (value instanceof AMFTypedObject) {
            out.writeByte(10);
            if (!writeAmf3Reference(value)) {
                writeAmf3Object((AMFTypedObject) value);
            }
        } else if (value instanceof AMFMixedArray) {
            out.writeByte(9);
            if (!writeAmf3Reference(value)) {
                writeAmf3MixedArray((AMFMixedArray) value);
            }
        } else if (value instanceof List) {
            out.writeByte(9);
            if (!writeAmf3Reference(value)) {
                List list = (List) value;
                writeU29((list.size() << 1) | 1);
                // An empty first key means there is no associative part.
                writeAmf3String("");
                for (int i = 0; i < list.size(); i++) {
                    writeAmf3(list.get(i));
                }
            }
        } else {
            // Any other type is written as its toString text.
            out.writeByte(6);
            writeAmf3String(value.toString());
        }
    }

    /**
     * Keys "0", "1", ... in order from the start go to the dense part, the rest to the
     * associative part.
     */
    private void writeAmf3MixedArray(AMFMixedArray array) throws IOException {
        int dense = 0;
        // Example: keys "0", "1", "3" and "x" give dense = 2, so "3" and "x" go to the associative
        // part.
        while (array.containsKey(String.valueOf(dense))) {
            dense++;
        }
        writeU29((dense << 1) | 1);
        for (Iterator i = array.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = String.valueOf(entry.getKey());
            if (isDenseKey(key, dense)) {
                continue;
            }
            writeAmf3String(key);
            writeAmf3(entry.getValue());
        }
        writeAmf3String("");
        for (int i = 0; i < dense; i++) {
            writeAmf3(array.get(String.valueOf(i)));
        }
    }

    private static boolean isDenseKey(String key, int dense) {
        try {
            int k = Integer.parseInt(key);
            // The round-trip check keeps keys such as "01" or "+1" in the associative part.
            return k >= 0 && k < dense && String.valueOf(k).equals(key);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Traits are always written inline.
     */
    private void writeAmf3Object(AMFTypedObject object) throws IOException {
        AMFClassDefinition traits = object.getClassDefinition();
        if (traits.isExternalizable()) {
            // 7 means inline object, inline traits, externalizable, with no sealed members.
            writeU29(7);
            writeAmf3String(traits.getClassName());
            writeExternal(object);
            return;
        }
        List members = traits.getMembers();
        // Example: two members, dynamic, gives (2 << 4) | 8 | 3 = 43.
        writeU29((members.size() << 4) | (traits.isDynamic() ? 8 : 0) | 3);
        writeAmf3String(traits.getClassName());
        for (int i = 0; i < members.size(); i++) {
            writeAmf3String((String) members.get(i));
        }
        for (int i = 0; i < members.size(); i++) {
            // Sealed values are written in member order. A missing member is written as null.
            writeAmf3(object.get(members.get(i)));
        }
        if (traits.isDynamic()) {
            for (Iterator i = object.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                // Sealed names were written above, so the dynamic part skips them.
                if (!members.contains(entry.getKey())) {
                    writeAmf3String(String.valueOf(entry.getKey()));
                    writeAmf3(entry.getValue());
                }
            }
            writeAmf3String("");
        }
    }

    private void writeExternal(AMFTypedObject object) throws IOException {
        String className = object.getClassDefinition().getClassName();
        if (AmfExternals.isWrapper(className)) {
            writeAmf3(object.get(AmfExternals.SOURCE));
            return;
        }
        String[][][] levels = AmfExternals.flaggedLevels(className);
        if (levels == null) {
            throw new IOException("Unsupported externalizable AMF3 class " + className);
        }
        for (int level = 0; level < levels.length; level++) {
            // the last flag byte that has a member present
            int lastByte = 0;
            // Only the first 8 flag bytes of each level are considered.
            for (int f = 0; f < 8; f++) {
                for (int bit = 0; bit < 7; bit++) {
                    if (object.containsKey(AmfExternals.memberName(levels, level, f, bit))) {
                        lastByte = f;
                    }
                }
            }
            for (int f = 0; f <= lastByte; f++) {
                // Every byte but the last gets the continuation bit. A level with nothing present
                // still writes one zero byte.
                int bits = f < lastByte ? 0x80 : 0;
                for (int bit = 0; bit < 7; bit++) {
                    if (object.containsKey(AmfExternals.memberName(levels, level, f, bit))) {
                        bits |= 1 << bit;
                    }
                }
                out.writeByte(bits);
            }
            // Values follow all flag bytes of the level, in byte order, then bit order, as the
            // reader expects.
            for (int f = 0; f <= lastByte; f++) {
                for (int bit = 0; bit < 7; bit++) {
                    String name = AmfExternals.memberName(levels, level, f, bit);
                    if (object.containsKey(name)) {
                        writeAmf3(object.get(name));
                    }
                }
            }
        }
    }

    private void writeAmf3Vector(AMFVector vector) throws IOException {
        out.writeByte(vector.getType());
        // The marker comes first, whether a reference or the inline vector follows.
        if (writeAmf3Reference(vector)) {
            return;
        }
        writeU29((vector.size() << 1) | 1);
        out.writeByte(vector.isFixed() ? 1 : 0);
        if (vector.getType() == 16) {
            writeAmf3String(vector.getObjectTypeName() != null ? vector.getObjectTypeName() : "");
        }
        for (int i = 0; i < vector.size(); i++) {
            Object item = vector.get(i);
            switch (vector.getType()) {
            case 13:
            case 14:
                // int and uint are both 4 bytes. For example, the uint Long 4294967295 is cast to
                // -1 and written as FF FF FF FF.
                out.writeInt((int) ((Number) item).longValue());
                break;
            case 15:
                out.writeDouble(((Number) item).doubleValue());
                break;
            default:
                writeAmf3(item);
            }
        }
    }
}
