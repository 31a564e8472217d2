/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, under a fixed key and IV.
 * Ciphertext is carried as Base64 text without line breaks, and decrypt reverses encrypt.
 */
package applog.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 初始化参数协议的加解密：AES/CBC/PKCS5Padding，密文为 Base64 文本。
 * light_game_init_param 下发的 data 与本地保存的 appID 都用它
 */
public class CryptoUtils {
    /**
     * The key's byte count sets the AES key size; these 16 bytes select AES-128.
     */
    private static final byte[] KEY = "lg_init_param_k1".getBytes(StandardCharsets.UTF_8);
    /**
     * The IV must be 16 bytes, the AES block size.
     */
    private static final byte[] IV = "lg_init_param_v1".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String data) throws GeneralSecurityException {
        // Bad Base64 throws IllegalArgumentException rather than GeneralSecurityException. Damaged
        // ciphertext usually fails the padding check with BadPaddingException.
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] secret = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(secret, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher is created on each call, because Cipher instances are not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
