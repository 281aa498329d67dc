package com.xk72.amf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads AMF packets (Flash remoting) and AMF0/AMF3 values into AmfMessage, AmfBody and the AMF
 * value types. Numbers become Double (AMF3 integers Integer), strings String, dates Date, byte
 * arrays byte[]; a reference to an earlier object or array becomes an AmfReference. Truncated
 * data throws EOFException.
 */
public class AmfDeserializer {
    private DataInputStream in;
    private List amf0Objects = new ArrayList();
    private List amf3Strings = new ArrayList();
    private List amf3Objects = new ArrayList();
    private List amf3Traits = new ArrayList();

    public AmfMessage deserialize(byte[] data) throws IOException {
        return deserialize(new ByteArrayInputStream(data));
    }

    public AmfMessage deserialize(InputStream stream) throws IOException {
        in = new DataInputStream(stream);
        // The first unsigned short is the version. 3 makes AmfSerializer write every value as
        // AMF3.
        AmfMessage message = new AmfMessage(in.readUnsignedShort());
        int headerCount = in.readUnsignedShort();
        for (int i = 0; i < headerCount; i++) {
            String name = in.readUTF();
            boolean mustUnderstand = in.readUnsignedByte() != 0;
            // The stated length is skipped. Each value is read to its end by its type markers.
            in.readInt(); // length, often -1
            // Reference tables start empty for each header, so indexes count from 0 within it.
            reset();
            message.addHeader(new AmfHeader(name, mustUnderstand, readAmf0()));
        }
        int bodyCount = in.readUnsignedShort();
        for (int i = 0; i < bodyCount; i++) {
            String target = in.readUTF();
            String response = in.readUTF();
            in.readInt(); // length, often -1
            reset();
            message.addBody(new AmfBody(target, response, readAmf0()));
        }
        return message;
    }

    /**
     * Reads one AMF3 value, as sent with the AMF3 object media type.
     */
    public Object deserializeAMF3Object(InputStream stream) throws IOException {
        in = new DataInputStream(stream);
        reset();
        return readAmf3();
    }

    /**
     * Reads AMF0 values until the data ends, as in the script data of an FLV tag.
     */
    public List deserializeAMF0Values(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        reset();
        List values = new ArrayList();
        // On a ByteArrayInputStream, available() is the count of bytes left. Empty data gives an
        // empty list.
        while (in.available() > 0) {
            values.add(readAmf0());
        }
        return values;
    }

    /**
     * Reference tables hold for one header or body only.
     */
    private void reset() {
        amf0Objects.clear();
        amf3Strings.clear();
        amf3Objects.clear();
        amf3Traits.clear();
    }

    //-------------------
    // AMF0
    //-------------------

    private Object readAmf0() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
        case 0:
            return new Double(in.readDouble());
        case 1:
            return Boolean.valueOf(in.readUnsignedByte() != 0);
        case 2:
            return in.readUTF();
        case 3: {
            AMFTypedObject object = new AMFTypedObject(new AMFClassDefinition(""));
            // AMF0 objects carry no member list, so every member is treated as dynamic.
            object.getClassDefinition().setDynamic(true);
            // Registered before its members are read, so a member that refers back to this object
            // finds it at this index.
            amf0Objects.add(object);
            readAmf0Properties(object);
            return object;
        }
        case 5:
            return null;
        case 6:
            return AMFUndefined.INSTANCE;
        case 7: {
            // The index counts anonymous objects, ECMA arrays, strict arrays and typed objects of
            // this header or body, in the order they started.
            int index = in.readUnsignedShort();
            if (index >= amf0Objects.size()) {
                throw new IOException("AMF0 reference to unknown object " + index);
            }
            return new AmfReference(index, (AmfReferenceTarget) amf0Objects.get(index));
        }
        case 8: {
            AMFMixedArray array = new AMFMixedArray();
            amf0Objects.add(array);
            in.readInt(); // count, not to be trusted; the end marker ends the array
            readAmf0Properties(array);
            return array;
        }
        case 10: {
            AMFArray array = new AMFArray();
            amf0Objects.add(array);
            // The count is unsigned. For example, FF FF FF FF gives 4294967295 rather than -1, and
            // the loop then ends in EOFException when the data runs out.
            long count = in.readInt() & 0xffffffffL;
            for (long i = 0; i < count; i++) {
                array.add(readAmf0());
            }
            return array;
        }
        case 11: {
            double time = in.readDouble();
            in.readShort(); // time zone, unused
            // Milliseconds since the epoch, sent as a double and truncated toward zero.
            return new Date((long) time);
        }
        case 12:
            return readUtf8(in.readInt());
        case 13:
            return AMFUndefined.INSTANCE;
        case 15:
            return new AMFXml(readUtf8(in.readInt()), true);
        case 16: {
            AMFTypedObject object = new AMFTypedObject(new AMFClassDefinition(in.readUTF()));
            object.getClassDefinition().setDynamic(true);
            amf0Objects.add(object);
            readAmf0Properties(object);
            return object;
        }
        case 17:
            // The AVM+ marker switches to one inline AMF3 value. AMF3 tables are shared by every
            // such switch in the same header or body.
            return readAmf3();
        default:
            throw new IOException("Unsupported AMF0 type " + type);
        }
    }

    /**
     * Name/value pairs up to the empty name followed by the object end marker (9).
     */
    private void readAmf0Properties(Map map) throws IOException {
        while (true) {
            String name = in.readUTF();
            if (name.length() == 0) {
                int end = in.readUnsignedByte();
                if (end != 9) {
                    throw new IOException("Expected AMF0 object end, found type " + end);
                }
                return;
            }
            map.put(name, readAmf0());
        }
    }

    private String readUtf8(int length) throws IOException {
        // readInt is signed, so a length at or above 2^31 shows up here as negative and is
        // rejected before allocation.
        if (length < 0) {
            throw new IOException("Invalid AMF string length " + length);
        }
        byte[] b = new byte[length];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    //-------------------
    // AMF3
    //-------------------

    /**
     * A variable length unsigned 29-bit integer: up to three bytes of 7 bits, then one of 8.
     */
    private int readU29() throws IOException {
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int b = in.readUnsignedByte();
            if ((b & 0x80) == 0) {
                // Example: bytes 81 00 give (1 << 7) | 0 = 128. A fourth byte gives all 8 bits, so
                // FF FF FF FF gives 0x1FFFFFFF.
                return (result << 7) | b;
            }
            result = (result << 7) | (b & 0x7f);
        }
        return (result << 8) | in.readUnsignedByte();
    }

    private String readAmf3String() throws IOException {
        int ref = readU29();
        // A clear low bit marks a reference. The remaining bits are the index into the string
        // table.
        if ((ref & 1) == 0) {
            int index = ref >> 1;
            if (index >= amf3Strings.size()) {
                throw new IOException("AMF3 reference to unknown string " + index);
            }
            return (String) amf3Strings.get(index);
        }
        String s = readUtf8(ref >> 1);
        // The empty string is never entered in the table, so indexes stay in step with the
        // writer's.
        if (s.length() > 0) {
            amf3Strings.add(s);
        }
        return s;
    }

    /**
     * For a reference marker, the earlier object; objects and arrays come back as an AmfReference.
     */
    private Object objectReference(int ref) throws IOException {
        int index = ref >> 1;
        if (index >= amf3Objects.size()) {
            throw new IOException("AMF3 reference to unknown object " + index);
        }
        Object target = amf3Objects.get(index);
        // Strings never reach this table. XML, dates and byte arrays come back as the shared
        // instance itself, and the rest are wrapped.
        if (target instanceof AmfReferenceTarget) {
            return new AmfReference(index, (AmfReferenceTarget) target);
        }
        return target;
    }

    private Object readAmf3() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
        case 0:
            return AMFUndefined.INSTANCE;
        case 1:
            return null;
        case 2:
            return Boolean.FALSE;
        case 3:
            return Boolean.TRUE;
        case 4: {
            // After the shift pair below, 0x1FFFFFFF becomes -1 and 0x10000000 becomes -268435456.
            int value = readU29();
            // sign-extend from 29 bits
            return new Integer((value << 3) >> 3);
        }
        case 5:
            return new Double(in.readDouble());
        case 6:
            return readAmf3String();
        case 7:
        case 11: {
            int ref = readU29();
            if ((ref & 1) == 0) {
                return objectReference(ref);
            }
            // Marker 7 is the XMLDocument type, so it sets document to true.
            AMFXml xml = new AMFXml(readUtf8(ref >> 1), type == 7);
            // XML, dates and byte arrays take object-table slots too, so later object indexes
            // count them.
            amf3Objects.add(xml);
            return xml;
        }
        case 8: {
            int ref = readU29();
            if ((ref & 1) == 0) {
                return objectReference(ref);
            }
            Date date = new Date((long) in.readDouble());
            amf3Objects.add(date);
            return date;
        }
        case 9:
            return readAmf3Array();
        case 10:
            return readAmf3Object();
        case 12: {
            int ref = readU29();
            if ((ref & 1) == 0) {
                return objectReference(ref);
            }
            byte[] b = new byte[ref >> 1];
            in.readFully(b);
            amf3Objects.add(b);
            return b;
        }
        case 13:
        case 14:
        case 15:
        case 16:
            return readAmf3Vector(type);
        case 17: {
            int ref = readU29();
            if ((ref & 1) == 0) {
                return objectReference(ref);
            }
            int count = ref >> 1;
            // The weak-keys byte follows the count and comes before the entries.
            AMFDictionary dictionary = new AMFDictionary(in.readUnsignedByte() != 0);
            // Registered before its entries, so an entry may refer back to the dictionary.
            amf3Objects.add(dictionary);
            for (int i = 0; i < count; i++) {
                // The key is read before its value. Keys may be of any AMF3 type.
                Object key = readAmf3();
                dictionary.put(key, readAmf3());
            }
            return dictionary;
        }
        default:
            throw new IOException("Unsupported AMF3 type " + type);
        }
    }

    private Object readAmf3Array() throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref);
        }
        int count = ref >> 1;
        // An empty first key means there is no associative part, so the array is dense.
        String key = readAmf3String();
        if (key.length() == 0) {
            AMFArray array = new AMFArray();
            // Registered before the items, so an item may refer back to the array.
            amf3Objects.add(array);
            for (int i = 0; i < count; i++) {
                array.add(readAmf3());
            }
            return array;
        }
        AMFMixedArray array = new AMFMixedArray();
        amf3Objects.add(array);
        while (key.length() > 0) {
            array.put(key, readAmf3());
            key = readAmf3String();
        }
        for (int i = 0; i < count; i++) {
            // Dense items follow the associative part and go under "0" to "count-1". These replace
            // any associative value with the same key.
            array.put(String.valueOf(i), readAmf3());
        }
        return array;
    }

    private Object readAmf3Object() throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref);
        }
        AMFClassDefinition traits;
        // Bit 1 clear means the traits are a reference, with the index in the bits above it.
        if ((ref & 2) == 0) {
            int index = ref >> 2;
            if (index >= amf3Traits.size()) {
                throw new IOException("AMF3 reference to unknown traits " + index);
            }
            traits = (AMFClassDefinition) amf3Traits.get(index);
        } else {
            // Bit 2 marks externalizable, bit 3 dynamic, and the bits above are the sealed member
            // count. Example: 0x0B is an inline, dynamic object with no sealed members.
            traits = new AMFClassDefinition(readAmf3String());
            traits.setExternalizable((ref & 4) != 0);
            traits.setDynamic((ref & 8) != 0);
            int memberCount = ref >> 4;
            for (int i = 0; i < memberCount; i++) {
                traits.addMember(readAmf3String());
            }
            // Traits become referable only after all their member names are read.
            amf3Traits.add(traits);
        }
        AMFTypedObject object = new AMFTypedObject(traits);
        // Registered before its members, so a member may refer back to the object.
        amf3Objects.add(object);
        // Externalizable data has no sealed or dynamic part of its own. Its layout depends on the
        // class.
        if (traits.isExternalizable()) {
            readExternal(object);
            return object;
        }
        for (int i = 0; i < traits.getMembers().size(); i++) {
            object.put(traits.getMembers().get(i), readAmf3());
        }
        if (traits.isDynamic()) {
            String key = readAmf3String();
            while (key.length() > 0) {
                object.put(key, readAmf3());
                key = readAmf3String();
            }
        }
        return object;
    }

    private void readExternal(AMFTypedObject object) throws IOException {
        String className = object.getClassDefinition().getClassName();
        if (AmfExternals.isWrapper(className)) {
            object.put(AmfExternals.SOURCE, readAmf3());
            return;
        }
        String[][][] levels = AmfExternals.flaggedLevels(className);
        if (levels == null) {
            throw new IOException("Unsupported externalizable AMF3 class " + className);
        }
        for (int level = 0; level < levels.length; level++) {
            List flags = new ArrayList();
            int flag;
            // Flag bytes continue while the high bit is set. The low 7 bits of each mark which
            // members follow.
            do {
                flag = in.readUnsignedByte();
                flags.add(new Integer(flag));
            } while ((flag & 0x80) != 0);
            for (int f = 0; f < flags.size(); f++) {
                int bits = ((Integer) flags.get(f)).intValue();
                for (int bit = 0; bit < 7; bit++) {
                    if ((bits & (1 << bit)) != 0) {
                        // Values come in byte order, then bit order, matching
                        // AmfSerializer.writeExternal.
                        object.put(AmfExternals.memberName(levels, level, f, bit), readAmf3());
                    }
                }
            }
        }
    }

    private Object readAmf3Vector(int type) throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref);
        }
        int count = ref >> 1;
        boolean fixed = in.readUnsignedByte() != 0;
        // Only object vectors (type 16) carry a type name.
        String objectTypeName = type == 16 ? readAmf3String() : null;
        AMFVector vector = new AMFVector(type, fixed, objectTypeName);
        amf3Objects.add(vector);
        for (int i = 0; i < count; i++) {
            switch (type) {
            case 13:
                vector.add(new Integer(in.readInt()));
                break;
            case 14:
                // Masked into a Long so that uint values keep their size. For example, FF FF FF FF
                // gives 4294967295, not -1.
                vector.add(new Long(in.readInt() & 0xffffffffL));
                break;
            case 15:
                vector.add(new Double(in.readDouble()));
                break;
            default:
                vector.add(readAmf3());
            }
        }
        return vector;
    }
}
