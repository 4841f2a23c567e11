/*
 * Derives a 32-character hex token from a string through MD5: two 16-character segments are cut
 * from keys built out of MD5 halves of the input without its first character, then they are
 * joined, hashed again and partly lowercased. halfHash and buildSegment share the static counter,
 * which picks the MD5 half that halfHash returns and flips on every call. deriveToken therefore
 * resets the counter first, and the order of calls inside it decides the result.
 */
package com.pelrelio.familychatkid.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TokenGenerator {
    // alternates halfHash between the first and second MD5 half
    private static int counter = 0;

    /**
     * Cipher.getInstance("AES") uses the provider's default mode and padding.
     */
    private static byte[] aesEncrypt(byte[] keyBytes, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, newKey);
        byte[] crypted = cipher.doFinal(data);
        return crypted;
    }

    /**
     * The input needs at least one character, because halfHash calls substring(1) outside any try.
     * With A = md5Hex("1"+s+"0") and B = md5Hex("0"+s+"1"), segment 0 is A's first half and
     * segment 1 is B's second half.
     */
    public static String deriveToken(String aContent) {
        counter = 0;
        String half1 = buildSegment(aContent, 0);
        String half2 = buildSegment(aContent, 1);
        String md5hash = md5Hex(half1 + half2);

        // Characters 0-9 and 26-31 stay uppercase and 10-25 are lowercased; the length stays 32
        // and no dashes are added.
        String uuid = md5hash.substring(0, 10) + md5hash.substring(10, 26).toLowerCase() + md5hash.substring(26);

        return uuid;
    }

    /**
     * In segment 0 the counter starts at 0, so key is A's first half followed by B's second half,
     * and the counter ends at 0; segment 1 first raises it to 1, so key becomes B's second half
     * followed by A's first half.
     */
    private static String buildSegment(String aContent, int segment) {
        if (segment == 1) {
            counter += 1;
        }
        String key = halfHash(aContent) + halfHash(aContent);
        byte[] keyBytes = key.getBytes();
        byte[] contentBytes = aContent.getBytes();

        // Any failure in the AES steps returns "" for this segment, and that empty string still
        // goes into md5Hex in deriveToken.
        try {
            StringBuilder sb = new StringBuilder();
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom securerandom = SecureRandom.getInstance("SHA1PRNG");
            securerandom.setSeed(keyBytes);
            kgen.init(128, securerandom);

            byte[] crypted = aesEncrypt(kgen.generateKey().getEncoded(), contentBytes);
            for (byte b : crypted) {
                sb.append(String.format("%02X", b));
            }
            String seg = key + sb.toString();
            // key already holds 32 hex characters, so the 16 characters kept are the first 16 of
            // key.
            seg = seg.substring(0, 16);

            return seg;
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Same rules as StringCipher.md5Hex: uppercase, zero-padded to 32 digits, "" if MD5 is
     * unavailable.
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
     * With counter 0 it returns the first 16 digits of md5Hex("1"+s+"0") and sets counter to 1;
     * otherwise it returns the last 16 digits of md5Hex("0"+s+"1") and resets counter to 0, where
     * s is aContent without its first character.
     */
    private static String halfHash(String aContent) {
        if (counter == 0) {
            String halfContent = aContent.substring(1);
            counter += 1;

            String key = md5Hex("1" + halfContent + "0");
            return key.substring(0, 16);
        } else {
            String halfContent = aContent.substring(1);
            counter = 0;

            String key = md5Hex("0" + halfContent + "1");
            return key.substring(16);
        }
    }
}
