/*
 * Turns text into lowercase hex of its AES ciphertext and back, with both directions using the
 * single key from defaultKey, so only text that encrypt produced decrypts. encrypt passes null
 * through and wraps crypto failures in IllegalStateException. decryptHexWithDefaultKey instead
 * answers null for null, odd-length, non-hex or undecryptable input.
 */
package com.quarinor.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app keeps on the device (remembered sign-in, member data) with AES under a
 * built-in key, as hex text.
 */
public class PasswordCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec defaultKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(PasswordCipher.class.getName().getBytes(StandardCharsets.UTF_8));
        // The key is the first 16 bytes of the SHA-256 of this class's full name, so AES-128;
        // renaming or moving the class changes the key, and text stored earlier no longer
        // decrypts.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, defaultKey());
            StringBuilder hex = new StringBuilder();
            // PKCS5 padding rounds the input up to whole 16-byte blocks and always adds at least
            // one byte: "abc" (3 bytes) gives 16 bytes, or 32 hex characters, and a 16-byte input
            // gives 64.
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text that encrypt made; null when the input is not such a text.
     */
    public static String decryptHexWithDefaultKey(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, defaultKey());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }
}
