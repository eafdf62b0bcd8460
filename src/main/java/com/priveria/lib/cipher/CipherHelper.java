/*
 * Encrypts and decrypts strings in two ways: through native methods in the library loaded when the
 * class initialises, or in Java through javax.crypto with a transformation, algorithm, IV and key
 * given by the caller. The String-parameter overloads turn the IV and key into UTF-8 bytes and
 * pass them to the byte-array doCipher, which sets up a Cipher in the mode held by the TYPE enum.
 * Encryption returns the ciphertext as Base64 text, and decryption expects Base64 input. Any
 * failure in the Java path reaches the caller as an IllegalStateException that wraps the cause.
 */
package com.priveria.lib.cipher;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {


    static {
        // Runs once, the first time the class is used. Every native method below depends on this
        // library, and if the library is absent, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("tcipher-lib");
    }

    private static final Charset ENCODING = StandardCharsets.UTF_8;

    public static String encrypt(String src) throws Exception {
        return encryptJNI(src);
    }

    public static String descrypt(String src) throws Exception {
        return descryptJNI(src);
    }

    public static int getMyUid() {
        return getUIDJNI();
    }

    public static String encrypt(String src, String iv, String key, String transformation, String algorithm) throws Exception {
        return doCipher(TYPE.ENCRYPT, src, iv, key, transformation, algorithm);
    }

    public static String descrypt(String src, String iv, String key, String transformation, String algorithm) throws Exception {
        return doCipher(TYPE.DESCRYPT, src, iv, key, transformation, algorithm);
    }

    public static String encrypt(String src, byte[] iv, byte[] key, String transformation, String algorithm) throws Exception {
        return doCipher(TYPE.ENCRYPT, src, iv, key, transformation, algorithm);
    }

    public static String descrypt(String src, byte[] iv, byte[] key, String transformation, String algorithm) throws Exception {
        return doCipher(TYPE.DESCRYPT, src, iv, key, transformation, algorithm);
    }

    private static void LOG(Object obj) {
            Log.e("CIPHER", String.valueOf(obj));
    }

    private static String doCipher(TYPE type, String src, String iv, String key, String transformation, String algorithm) throws Exception {
        // Both strings are encoded as UTF-8, so each non-ASCII character adds more than one byte.
        // For example, a 16-character ASCII key yields 16 bytes.
        return doCipher(type, src, iv.getBytes(ENCODING), key.getBytes(StandardCharsets.UTF_8), transformation, algorithm);
    }

    private static String doCipher(TYPE type, String src, byte[] iv, byte[] key, String transformation, String algorithm) {
        Log.e("doCipher", String.format("type : %s, key : %d, iv : %d, t : %s, a : %s", type, iv.length, key.length, transformation, algorithm));
        try {

            // An unknown transformation string makes getInstance throw. That error, a key or IV of
            // the wrong length, and padding errors in doFinal all end up in the catch below.
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec secretKeySpec = new SecretKeySpec(iv, algorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key);
            // getOpmode maps ENCRYPT to Cipher.ENCRYPT_MODE and DESCRYPT to Cipher.DECRYPT_MODE.
            cipher.init(type.getOpmode(), secretKeySpec, ivParameterSpec);
            switch (type) {
                case ENCRYPT:
                    byte[] b = src.getBytes(ENCODING);
                    Log.e("doCipher", String.format("encoded : %d, %d", b.length, cipher.getBlockSize()));

                    byte[] temp = cipher.doFinal(b);
                    // Base64.DEFAULT inserts line breaks into long output and adds a trailing
                    // newline. Decoding with DEFAULT on the way back accepts them.
                    String tbs = Base64.encodeToString(temp, Base64.DEFAULT);

                    // a logging failure still returns the encoded result
                    try {
                        Log.e("doCipher", String.format("temp : %s, %d", new String(temp), temp.length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tbs;
                case DESCRYPT:
                    // The input must be Base64. Base64.decode throws IllegalArgumentException on
                    // malformed input, and the catch turns that into a decryption failure.
                    byte[] c = Base64.decode(src, Base64.DEFAULT);
                    Log.e("doCipher", String.format("decoded : %s, %d, %d", new String(c), c.length, cipher.getBlockSize()));
                    byte[] temp2 = cipher.doFinal(c);
                    Log.e("doCipher", String.format("temp : %d", temp2.length));
                    return new String(temp2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message depends on the direction, so the exception text shows whether encryption
            // or decryption failed.
            if (type == TYPE.ENCRYPT) {
                throw new IllegalStateException("encryption failed", e);
            }
            throw new IllegalStateException("decryption failed", e);
        }

        return src;
    }


    private static native String descryptJNI(String src);

    private static native String encryptJNI(String src);

    private static native int getUIDJNI();

    /**
     * Returns a fixed identifier string that does not depend on the running package name.
     */
    public static String appID() {
        return "com.priveria.lib.cipher.libcipher";
    }

    /**
     * Pairs each direction with the Cipher mode constant that init receives.
     */
    enum TYPE {
        ENCRYPT(Cipher.ENCRYPT_MODE),
        DESCRYPT(Cipher.DECRYPT_MODE);
        private int opmode;

        TYPE(int i) {
            this.opmode = i;
        }

        public int getOpmode() {
            return this.opmode;
        }
    }


}
