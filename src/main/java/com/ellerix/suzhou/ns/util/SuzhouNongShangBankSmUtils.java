/*
 * Static helpers for the SM2, SM3 and SM4 algorithms via Bouncy Castle: SM4 symmetric encryption
 * in ECB mode with PKCS5 padding, SM2 public-key encryption, SM2-with-SM3 signatures, loading SM2
 * keys from Base64 text, and random alphanumeric strings. Every operation passes the one shared
 * BouncyCastleProvider instance straight to getInstance, so the provider never has to be
 * registered globally. Keys from loadPrivateKey and loadPublicKey feed the SM2 methods, and each
 * call builds a fresh Cipher or Signature, so calls share no mutable state.
 */
package com.ellerix.suzhou.ns.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SuzhouNongShangBankSmUtils {

    /**
     * Holds 62 characters, so nextInt picks an index from 0 to 61 with equal chance.
     */
    private static final String randomBaseString = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * JCE Provider
     */
    private static final BouncyCastleProvider BC_PROVIDER = new BouncyCastleProvider();

    public static final String ALGORITHM_NAME = "SM4";

    public static final String ALGORITHM_NAME_ECB_PADDING = "SM4/ECB/PKCS5Padding";

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String randomGenerate(int number) {
        // A zero or negative length skips the loop and returns an empty string.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < number; i++) {
            int num = random.nextInt(randomBaseString.length());
            sb.append(randomBaseString.charAt(num));
        }
        return sb.toString();
    }

    public static byte[] encryptSm4(byte[] keyBytes, byte[] plainText)
            throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // SM4 works on 16-byte blocks, and PKCS5 padding always adds one to sixteen bytes, so 20
        // plaintext bytes become 32 and 16 bytes also become 32.
        Cipher cipher = generateECBCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.ENCRYPT_MODE, keyBytes);
        return cipher.doFinal(plainText);
    }

    public static byte[] decryptSm4(byte[] keyBytes, byte[] cipherText)
            throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        // The ciphertext length must be a multiple of 16 and its padding must check out, or
        // doFinal throws IllegalBlockSizeException or BadPaddingException.
        Cipher cipher = generateECBCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.DECRYPT_MODE, keyBytes);
        return cipher.doFinal(cipherText);
    }


    /**
     * ECB needs no IV, so init takes only the key; the key spec is tagged SM4 whatever
     * transformation name is passed.
     */
    private static Cipher generateECBCipher(String algorithmName, int mode, byte[] key)
            throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException {

        Cipher cipher = Cipher.getInstance(algorithmName, BC_PROVIDER);
        Key sm4Key = new SecretKeySpec(key, ALGORITHM_NAME);
        cipher.init(mode, sm4Key);
        return cipher;
    }

    public static byte[] encryptSm2(byte[] data, PublicKey publicKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // The data is encrypted directly under the SM2 public key, with no separate symmetric key.
        Cipher cipher = Cipher.getInstance("SM2", BC_PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decryptSm2(byte[] data, PrivateKey privateKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("SM2", BC_PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    public static byte[] sign(byte[] data, PrivateKey privateKey) throws Exception {
        // Looks up the signature by the string form of the SM2-with-SM3 object identifier; the SM3
        // hash is computed inside Signature, so callers pass raw data.
        Signature signature = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), BC_PROVIDER);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    public static boolean verify(byte[] data, byte[] signValue, PublicKey publicKey) throws Exception {
        Signature signature = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), BC_PROVIDER);
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(signValue);
    }

    /**
     * 加载sm2 私钥
     */
    public static PrivateKey loadPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        // Removes all whitespace, including line breaks, so a multi-line Base64 body decodes; PEM
        // header lines are not removed, and any non-Base64 character makes decode throw
        // IllegalArgumentException.
        key = key.replaceAll("\\s+","");
        byte[] encoded = Base64.getDecoder().decode(key);
        PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(encoded);
        // SM2 keys are elliptic-curve keys, so the generic EC factory parses the PKCS#8 structure,
        // with the curve taken from the encoded parameters.
        KeyFactory kf = KeyFactory.getInstance("EC", BC_PROVIDER);
        return kf.generatePrivate(pkcs8);
    }

    /**
     * 加载sm2 公钥
     */
    public static PublicKey loadPublicKey(String key)throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        key = key.replaceAll("\\s+","");
        byte[] encoded = Base64.getDecoder().decode(key);
        KeyFactory kf = KeyFactory.getInstance("EC", BC_PROVIDER);
        // Expects an X.509 SubjectPublicKeyInfo encoding, the public-key counterpart of the PKCS#8
        // form above.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);

        return kf.generatePublic(keySpec);
    }
}
