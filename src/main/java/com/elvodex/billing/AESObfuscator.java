package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings with AES under a key derived (PBKDF2) from a salt and a device id. The
 * key is made once and kept for the process, so later instances use it whatever their arguments.
 * AES/GCM authenticates each text, so unobfuscate refuses any text that was not made with the
 * kept key.
 */
public class AESObfuscator {

    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * A text of n UTF-8 bytes encodes as IV + n + 16 tag bytes: "hello" gives 12 + 5 + 16 = 33
     * bytes, which is 44 Base64 characters.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec sKey;

    public AESObfuscator(String salt, String deviceId) {
        synchronized (AESObfuscator.class) {
            // If derivation throws, sKey stays null and the next constructor tries again; once it
            // is set, later salts and ids have no effect.
            if (sKey == null) {
                try {
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // 1024 iterations with a 128-bit output, so the key is AES-128.
                    PBEKeySpec spec = new PBEKeySpec(deviceId.toCharArray(),
                            salt.getBytes(StandardCharsets.UTF_8), 1024, 128);
                    sKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException("Invalid environment", e);
                }
            }
        }
    }

    public static boolean isReady() {
        return sKey != null;
    }

    public String obfuscate(String original) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV each call makes the same string encode differently every time, and
            // GCM needs an IV that is not reused under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, sKey, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        try {
            byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
            // Only the IV length is checked here; shorter sealed parts still fail at doFinal.
            if (in.length <= IV_LENGTH) {
                throw new ValidationException("Text too short: " + obfuscated);
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, sKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException(e.getMessage());
        }
    }
}
