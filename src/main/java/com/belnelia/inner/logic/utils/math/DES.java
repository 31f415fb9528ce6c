package com.belnelia.inner.logic.utils.math;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS#5 padding), the cipher of the settings server's replies.
 */
public final class DES {

    private DES() {
    }

    /** The data decrypted with the key's first eight bytes; null for null data. */
    public static byte[] decode(String key, byte[] data) throws GeneralSecurityException {
        if (data == null) {
            return null;
        }
        SecretKey secret = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(Charset.forName("UTF-8"))));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return cipher.doFinal(data);
    }
}
