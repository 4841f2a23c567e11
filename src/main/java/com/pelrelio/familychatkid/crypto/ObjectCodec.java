/*
 * Turns Serializable objects into strings of the letters a to p and back, using Java serialization
 * and an encoding of two letters per byte. serialize and deserialize swallow every error and
 * return "" or the caller's default instead.
 */
package com.pelrelio.familychatkid.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {

    /**
     * In (c - 'a' << 4) the subtraction binds first, so "dp" gives 3<<4 + 15 = 0x3F; high nibbles
     * above 7 wrap through byte, so "pp" gives -16 + 15 = -1 (0xFF). Text of odd length throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] decodeLetters(String aText) {
        byte b[] = new byte[aText.length() / 2];

        int j = 0;
        for (int i = 0; i < aText.length(); i += 2) {
            char c = aText.charAt(i);
            b[j] = (byte) (c - 'a' << 4);
            c = aText.charAt(i + 1);
            b[j] += (c - 'a');
            j++;
        }

        return b;
    }

    /**
     * null, empty text, bad letters and any read failure all return defaultValue; the caller has
     * to cast the result.
     */
    public static Object deserialize(String aContent, Object defaultValue) {
        if (aContent==null || aContent.length()==0) {
            return defaultValue;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(decodeLetters(aContent));
            ObjectInputStream ois = new ObjectInputStream(bais);

            return ois.readObject();
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * Each byte becomes its high nibble and then its low nibble added to 'a', so 0x3F gives "dp"
     * and the output is twice as long as the byte count.
     */
    public static String encodeLetters(byte[] buf) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < buf.length; i++) {
            sb.append((char) (((buf[i] >> 4) & 0xF) + 'a'));
            sb.append((char) (((buf[i] >> 0) & 0xF) + 'a'));
        }

        return sb.toString();
    }

    /**
     * null and any write failure, such as a field that cannot be serialized, both return "", which
     * deserialize maps back to its default.
     */
    public static String serialize(Serializable aObject) {
        if (aObject==null) {
            return "";
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(aObject);
            oos.close();

            return encodeLetters(baos.toByteArray());
        } catch (Exception e) {

        }

        return "";
    }
}
