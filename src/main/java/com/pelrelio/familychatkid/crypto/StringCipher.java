/*
 * Reversible text scrambling keyed by a byte string. Encryption reverses the text, subtracts the
 * key bytes modulo 256 while cycling over the key, and writes two lowercase hex digits per byte;
 * decryption parses the hex, adds the key back and reverses again. Text and key go through the
 * platform default charset, so both sides need the same one. md5Hex is a separate helper that
 * gives a 32-digit uppercase MD5 hex string.
 */
package com.pelrelio.familychatkid.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringCipher {
    /**
     * Example: with key "a" (0x61) and content "ab", the reversed "ba" is 0x62 0x61, subtracting
     * gives 0x01 0x00, and the output is "0100". The key must be non-empty, because its index is
     * reduced modulo its length.
     */
    public static String encryptToHex(byte[] aKey, String aContent) {
        if (aContent.equals("")) {
            return "";
        }

        String code = new StringBuilder(aContent).reverse().toString();
        byte[] data = code.getBytes();
        int modOffset = 0;

        StringBuilder sb = new StringBuilder();
        subtractKeystream(aKey, data, modOffset);
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(unsignedByte(data[i]));
            String tmp = "";
            // Integer.toHexString gives one digit for values below 16, so 1 is padded to "01".
            if (hex.length() < 2) {
                tmp += "0";
            }
            tmp += hex;
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Works in place from dataStartIdx on; the key index starts at 0 whatever dataStartIdx is.
     */
    public static void addKeystream(byte[] keystream, byte[] data, int dataStartIdx) {
        int keyLen = keystream.length;
        int dataLen = data.length;
        int idxKeystream = 0;

        for (int i = dataStartIdx; i < dataLen; i++) {
            data[i] = (byte)((unsignedByte(data[i]) + unsignedByte(keystream[idxKeystream])) % 256);
            idxKeystream++;
            idxKeystream %= keyLen;
        }
    }

    public static void subtractKeystream(byte[] keystream, byte[] data, int dataStartIdx) {
        int keyLen = keystream.length;
        int dataLen = data.length;
        int idxKeystream = 0;

        for (int i = dataStartIdx; i < dataLen; i++) {
            // Adding 256 before the modulo keeps the result non-negative, e.g. 0x01 minus 0x61
            // gives (1 + 256 - 97) % 256 = 160 (0xa0).
            data[i] = (byte)((unsignedByte(data[i]) + 256 - unsignedByte(keystream[idxKeystream])) % 256);
            idxKeystream++;
            idxKeystream %= keyLen;
        }
    }

    /**
     * Undoes encryptToHex: "0100" with key "a" becomes 0x62 0x61, which is "ba" and reverses to
     * "ab". A trailing odd hex digit is dropped by the integer division, and a pair that is not
     * hex throws NumberFormatException.
     */
    public static String decryptFromHex(byte[] keystream, String aContent) {
        if (aContent.equals("")) {
            return "";
        }

        int len = aContent.length() / 2;
        byte[] data = new byte[len];

        for (int i = 0; i < len; i++) {
            int startIdx = i * 2;
            int endIdx = startIdx + 2;
            String hex = aContent.substring(startIdx, endIdx);
            int b = Integer.parseInt(hex, 16);
            data[i] = (byte)b;
        }

        addKeystream(keystream, data, 0);
        String decrypted = new String(data);
        String reversed = new StringBuilder(decrypted).reverse().toString();

        return reversed;
    }

    public static String decryptWithKey(String key, String content) {
        return decryptFromHex(key.getBytes(), content);
    }

    public static String encryptWithKey(String key, String content) {
        return encryptToHex(key.getBytes(), content);
    }

    /**
     * Left-pads the BigInteger hex to 32 digits, because a digest that starts with zero bytes
     * prints shorter; returns "" if MD5 is unavailable.
     */
    public static String md5Hex(String srcPassword) {
        String strHash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] MD5input = srcPassword.getBytes();
            md.update(MD5input, 0, MD5input.length);
            BigInteger bi = new BigInteger(1, md.digest());
            strHash = bi.toString(16);
            strHash = strHash.toUpperCase();
            while (strHash.length() < 32) {
                strHash = "0" + strHash;
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return strHash;
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 to 255.
     */
    private static int unsignedByte(byte by) {
        int n = (int)by;
        if (n < 0) {
            n = 256 + n;
        }

        return n;
    }
}
