/*
 * Static helpers that convert strings, bytes and streams to and from Base64, and that encrypt or
 * decrypt byte arrays with a raw AES key, returning null when the cipher fails.
 */
package com.mi.AutoTest;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Coder {
    /**
     * With ECB and PKCS5 padding, the output is the input rounded up to the next 16-byte block,
     * always adding at least one byte: 20 bytes become 32, and 16 become 32.
     */
    public static final String AES_ECB_PKCS5PADDING = "AES/ECB/PKCS5Padding";

    /**
     * Encoding uses NO_WRAP, so output has no line breaks; the String overloads use the platform
     * default charset.
     */
    public static final String encodeBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }

    public static final String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static final byte[] encodeBase64Bytes(String data) {
        return Base64.encode(data.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Decoding throws IllegalArgumentException on malformed Base64 rather than returning null.
     */
    public static final String decodeBase64(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    public static final byte[] decodeBase64Bytes(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * The wrapper encodes bytes as they are written and writes the final padding when it is
     * closed.
     */
    public static final OutputStream encodeBase64Stream(OutputStream stream) {
        return new Base64OutputStream(stream, Base64.NO_WRAP);
    }

    public static final InputStream decodeBase64Stream(InputStream stream) {
        return new Base64InputStream(stream, Base64.DEFAULT);
    }

    /**
     * The key must be 16, 24 or 32 bytes long; any other length, an unknown transformation or a
     * cipher error is printed and null is returned, so callers must check for null.
     */
    public static byte[] encryptAES(byte[] key, String transformation, byte[] data) {
        // 创建AESKey
        SecretKey aesKey = new SecretKeySpec(key, "AES");

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A wrong key or corrupted input usually fails the padding check, which is caught the same way
     * and gives null.
     */
    public static byte[] decryptAES(byte[] key, String transformation, byte[] data) {
        // 创建AESKey
        SecretKey aesKey = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
