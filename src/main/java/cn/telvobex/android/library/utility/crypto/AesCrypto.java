/*
 * Encrypts and decrypts byte arrays with AES under a key derived from a fixed passphrase held in
 * encrypt and decrypt. Each public call derives the key through generateKey, which for a non-empty
 * passphrase takes the first 16 bytes of its SHA-256 digest and Base64-encodes them. The with-key
 * helpers decode that string back into an AES key and run a Cipher in encrypt or decrypt mode.
 * Because both directions derive the same key, decrypt reverses encrypt, and no state is kept
 * between calls.
 */
package cn.telvobex.android.library.utility.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密算法，使用一个特殊的密钥（简称口令）可以
 * 重复加解密数据.
 */
public class AesCrypto {

    /**
     * 由口令生成 Base64 编码的 AES 密钥，口令为空时使用随机密钥
     */
    private static String generateKey(String passwd) throws NoSuchAlgorithmException, NoSuchProviderException {

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        SecureRandom secureRandom = null;
        // With no passphrase the key is random on each call, so data encrypted this way cannot be
        // decrypted by a later call.
        if (passwd == null || "".equals(passwd)) {
            secureRandom = new SecureRandom();
        } else {
            // A seeded SHA1PRNG only repeats its output with the old "Crypto" provider, which
            // Android 7 and desktop JVMs lack; the key is therefore the first 128 bits of the
            // passphrase's SHA-256, the same on every platform.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passwd.getBytes());
            // 16 bytes give a 128-bit key; the digest is deterministic, so a given passphrase and
            // charset yield the same key on each call.
            return Base64Util.encode(Arrays.copyOf(digest, 16));
        }

        keyGenerator.init(128, secureRandom);

        byte[] raw = keyGenerator.generateKey().getEncoded();

        return Base64Util.encode(raw);
    }

    /**
     * 加密
     */
    private static byte[] encryptWithKey(byte[] data, String base64Key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = Base64Util.decode(base64Key);
        Key key = toAesKey(raw);

        raw = key.getEncoded();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // "AES" alone leaves mode and padding to the provider's defaults, which decryptWithKey
        // must share.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchProviderException {

        // decrypt uses the same passphrase; changing one without the other makes existing
        // ciphertext unreadable.
        String passwd = "YOUR_AES_PASSWORD";

        passwd = generateKey(passwd);

        return encryptWithKey(data, passwd);
    }


    /**
     * 解密
     */
    private static byte[] decryptWithKey(byte[] data, String base64Key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = Base64Util.decode(base64Key);
        Key key = toAesKey(raw);

        raw = key.getEncoded();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(data);

    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, NoSuchProviderException {
        String passwd = "YOUR_AES_PASSWORD";

        passwd = generateKey(passwd);

        return decryptWithKey(data, passwd);
    }

    /**
     * 转换密钥
     */
    private static Key toAesKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

}
