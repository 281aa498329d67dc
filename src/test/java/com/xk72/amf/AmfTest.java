package com.xk72.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.amf.flv.FLVMetadataDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * AMF0 and AMF3 messages as the AMF viewers read them and the AMF editor writes them back.
 */
public class AmfTest {

    /**
     * A version 3 packet written by hand: one body whose value is an AMF0 strict array holding an
     * AMF3 anonymous object {a: -1, b: "a"}, the second "a" sent as a string reference.
     */
    @Test
    public void readsAmf3InsideAmf0Packet() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // DataOutputStream writes every number big-endian.
        out.writeShort(3);
        out.writeShort(0);
        out.writeShort(1);
        // writeUTF puts a two-byte length before each string.
        out.writeUTF("svc.echo");
        out.writeUTF("/1");
        out.writeInt(-1);
        out.write(new byte[] {10, 0, 0, 0, 1, 17, 10, 11, 1, 3, 'a', 4, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            3, 'b', 6, 0, 1});
        AmfMessage message = new AmfDeserializer().deserialize(bytes.toByteArray());
        assertEquals(3, message.getVersion());
        AmfBody body = (AmfBody) message.getBodies().get(0);
        assertEquals("svc.echo", body.getTarget());
        assertEquals("/1", body.getResponse());
        AMFTypedObject object = (AMFTypedObject) ((AMFArray) body.getData()).get(0);
        assertEquals("", object.getClassDefinition().getClassName());
        // The value must stay an Integer and not come back as a Double.
        assertEquals(new Integer(-1), object.get("a"));
        // Passes only if the string reference resolves to the earlier string.
        assertEquals("a", object.get("b"));
    }

    /**
     * New instances for every round trip, so no test can affect another through them.
     */
    private static AmfMessage roundTrip(AmfMessage message) throws Exception {
        byte[] bytes = new AmfSerializer().serialize(message);
        return new AmfDeserializer().deserialize(bytes);
    }

    @Test
    public void amf0ValuesWriteBackAndReadTheSame() throws Exception {
        AMFTypedObject typed = new AMFTypedObject(new AMFClassDefinition("com.example.Item"));
        // A non-ASCII character checks that text comes through the round trip intact.
        typed.put("name", "caf\u00e9");
        typed.put("price", new Double(2.5));
        // A fixed time keeps the date comparable after the round trip.
        typed.put("when", new Date(1234567890000L));
        AMFMixedArray mixed = new AMFMixedArray();
        mixed.put("x", Boolean.TRUE);
        // The key must survive even though its value is null.
        mixed.put("y", null);
        // typed is written earlier in list, so this goes as a reference rather than a second copy,
        // as the assertSame below checks.
        mixed.put("item", new AmfReference(0, typed));
        AMFArray list = new AMFArray();
        list.add(typed);
        list.add(mixed);
        // Must come back as the shared INSTANCE, which the assertSame below relies on.
        list.add(AMFUndefined.INSTANCE);
        list.add(new AMFXml("<a/>", true));

        AmfMessage message = new AmfMessage(0);
        // The must-understand flag is set so that its survival can be checked.
        message.addHeader(new AmfHeader("Credentials", true, "secret"));
        message.addBody(new AmfBody("svc.save", "/2", list));
        AmfMessage back = roundTrip(message);

        assertEquals(0, back.getVersion());
        AmfHeader header = (AmfHeader) back.getHeaders().get(0);
        assertEquals("Credentials", header.getName());
        assertTrue(header.isMustUnderstand());
        AMFArray backList = (AMFArray) ((AmfBody) back.getBodies().get(0)).getData();
        AMFTypedObject backTyped = (AMFTypedObject) backList.get(0);
        assertEquals(typed, backTyped);
        assertEquals("com.example.Item", backTyped.getClassDefinition().getClassName());
        AMFMixedArray backMixed = (AMFMixedArray) backList.get(1);
        // The order of the keys must survive, not just the set of keys.
        assertEquals(mixed.getKeysInOrder(), backMixed.getKeysInOrder());
        // the array was written first, so the typed object is reference 1 in the data
        AmfReference ref = (AmfReference) backMixed.get("item");
        assertSame(backTyped, ref.getReferencee());
        assertSame(AMFUndefined.INSTANCE, backList.get(2));
        assertEquals(new AMFXml("<a/>", true), backList.get(3));
    }

    @Test
    public void amf3ValuesWriteBackAndReadTheSame() throws Exception {
        AMFClassDefinition traits = new AMFClassDefinition("flex.messaging.messages.RemotingMessage");
        // Sealed members operation and body, plus dynamic ones such as self, which is not
        // declared.
        traits.addMember("operation");
        traits.addMember("body");
        traits.setDynamic(true);
        AMFTypedObject remoting = new AMFTypedObject(traits);
        remoting.put("operation", "echo");
        AMFArray args = new AMFArray();
        // The two ends of a 29-bit signed integer range, 2^28 - 1 and -2^28, and then one value
        // past the top.
        args.add(new Integer(268435455));
        args.add(new Integer(-268435456));
        args.add(new Integer(268435456));
        args.add(new byte[] {1, 2, 3});
        remoting.put("body", args);
        // A self-reference, which must read back as the object itself.
        remoting.put("self", new AmfReference(0, remoting));

        AMFClassDefinition collection = new AMFClassDefinition("flex.messaging.io.ArrayCollection");
        // Externalizable, to check that the source array survives in that form.
        collection.setExternalizable(true);
        AMFTypedObject wrapped = new AMFTypedObject(collection);
        AMFArray source = new AMFArray();
        source.add("one");
        wrapped.put("source", source);

        AMFClassDefinition dsk = new AMFClassDefinition("DSK");
        dsk.setExternalizable(true);
        AMFTypedObject ack = new AMFTypedObject(dsk);
        // These four keys must come back in the order they were put, as the key-set check below
        // compares lists.
        ack.put("body", wrapped);
        ack.put("messageId", "M1");
        ack.put("timestamp", new Double(1000));
        ack.put("correlationId", "C1");

        // The vector's type number must come back unchanged.
        AMFVector vector = new AMFVector(13, false, null);
        vector.add(new Integer(-5));

        // Holds both a primitive key and an object key; remoting has already been written by the
        // time the dictionary is.
        AMFDictionary dictionary = new AMFDictionary(true);
        dictionary.put(new Integer(7), "seven");
        dictionary.put(remoting, Boolean.TRUE);

        AMFArray all = new AMFArray();
        all.add(remoting);
        all.add(ack);
        all.add(vector);
        all.add(dictionary);
        AmfMessage message = new AmfMessage(3);
        message.addBody(new AmfBody("null", "/3", all));
        AMFArray back = (AMFArray) ((AmfBody) roundTrip(message).getBodies().get(0)).getData();

        AMFTypedObject backRemoting = (AMFTypedObject) back.get(0);
        assertEquals("echo", backRemoting.get("operation"));
        List backArgs = (List) backRemoting.get("body");
        assertEquals(new Integer(268435455), backArgs.get(0));
        assertEquals(new Integer(-268435456), backArgs.get(1));
        // beyond 29 bits an integer goes as a double
        assertEquals(new Double(268435456), backArgs.get(2));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) backArgs.get(3));
        assertSame(backRemoting, ((AmfReference) backRemoting.get("self")).getReferencee());

        AMFTypedObject backAck = (AMFTypedObject) back.get(1);
        assertEquals("DSK", backAck.getClassDefinition().getClassName());
        assertEquals(new ArrayList(ack.keySet()), new ArrayList(backAck.keySet()));
        assertEquals("C1", backAck.get("correlationId"));
        AMFTypedObject backWrapped = (AMFTypedObject) backAck.get("body");
        assertEquals(source, backWrapped.get("source"));
        AMFVector backVector = (AMFVector) back.get(2);
        assertEquals(13, backVector.getType());
        assertEquals(new Integer(-5), backVector.get(0));
        // an object key written before goes as a reference to it
        AMFDictionary backDictionary = (AMFDictionary) back.get(3);
        assertTrue(backDictionary.isWeakKeys());
        assertEquals("seven", backDictionary.get(new Integer(7)));
        // Index 1 relies on the keys reading back in insertion order.
        Object objectKey = backDictionary.keySet().toArray()[1];
        assertSame(backRemoting, ((AmfReference) objectKey).getReferencee());
    }

    @Test
    public void truncatedAndUnknownData() throws Exception {
        byte[] bytes = new AmfSerializer().serialize(messageWithString());
        // The last two bytes belong to the body's string, so the read runs out in the middle of a
        // value and must throw EOFException rather than return part of a message.
        byte[] cut = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        try {
            new AmfDeserializer().deserialize(cut);
            fail();
        } catch (EOFException expected) {
        }
        try {
            // A lone type byte with nothing after it must fail with an IOException.
            new AmfDeserializer().deserializeAMF0Values(new byte[] {4});
            fail();
        } catch (java.io.IOException expected) {
        }
    }

    private static AmfMessage messageWithString() {
        AmfMessage message = new AmfMessage(0);
        message.addBody(new AmfBody("a", "b", "text"));
        return message;
    }

    @Test
    public void flvScriptDataIsRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        out.writeUTF("onMetaData");
        out.writeByte(8);
        out.writeInt(1);
        out.writeUTF("duration");
        out.writeByte(0);
        out.writeDouble(12.5);
        out.writeShort(0);
        out.writeByte(9);
        // The expected text depends on the toString of the list and map the deserializer returns.
        Object metadata = new FLVMetadataDeserializer().deserializeFLVMetadata(bytes.toByteArray());
        assertEquals("[onMetaData, {duration=12.5}]", metadata.toString());
    }
}
