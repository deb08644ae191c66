package net.dranelix.dontforgetpassword.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) with a key held by this class and an IV taken from it, so the same
 * text always encodes to the same Base64 string: LoginActivity compares master keys that way.
 */
public class AES256Util {
    private static final byte[] KEY = "dranelix-dontforgetpassword-key!".getBytes(StandardCharsets.UTF_8);

    public String aesEncode(String str) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Throws when str is not text that aesEncode made. */
    public String aesDecode(String str) throws GeneralSecurityException {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(Arrays.copyOf(KEY, 16)));
        return cipher;
    }
}
