/*
 * Runs each operation of the SM utility class once on the first command-line argument and prints
 * each result. A key of 16 random characters encrypts and decrypts the text with SM4. A fresh SM2
 * key pair from Bouncy Castle is passed through the Base64 key loaders and then used to encrypt,
 * decrypt, sign and verify the same bytes.
 */
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.ellerix.suzhou.ns.util.SuzhouNongShangBankSmUtils;

/**
 * 示例: 对给出的文本调用每个功能一次, 打印结果
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
        byte[] text = args[0].getBytes(StandardCharsets.UTF_8);
        Base64.Encoder base64 = Base64.getEncoder();

        String sm4Key = SuzhouNongShangBankSmUtils.randomGenerate(16);
        // The generated key is letters and digits only, so its 16 characters encode to exactly the
        // 16 bytes SM4 accepts.
        byte[] keyBytes = sm4Key.getBytes(StandardCharsets.UTF_8);
        byte[] sm4Cipher = SuzhouNongShangBankSmUtils.encryptSm4(keyBytes, text);
        System.out.println("SM4 key:        " + sm4Key);
        System.out.println("SM4 encrypted:  " + base64.encodeToString(sm4Cipher));
        System.out.println("SM4 decrypted:  "
                + new String(SuzhouNongShangBankSmUtils.decryptSm4(keyBytes, sm4Cipher), StandardCharsets.UTF_8));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keyPair = generator.generateKeyPair();
        // Keys are Base64-encoded from their standard encodings (PKCS#8 private, X.509 public) and
        // reloaded, so the loaders are exercised instead of the generated key objects being used
        // directly.
        PrivateKey privateKey = SuzhouNongShangBankSmUtils.loadPrivateKey(
                base64.encodeToString(keyPair.getPrivate().getEncoded()));
        PublicKey publicKey = SuzhouNongShangBankSmUtils.loadPublicKey(
                base64.encodeToString(keyPair.getPublic().getEncoded()));
        System.out.println("SM2 public key: " + base64.encodeToString(publicKey.getEncoded()));

        byte[] sm2Cipher = SuzhouNongShangBankSmUtils.encryptSm2(text, publicKey);
        System.out.println("SM2 encrypted:  " + base64.encodeToString(sm2Cipher));
        System.out.println("SM2 decrypted:  "
                + new String(SuzhouNongShangBankSmUtils.decryptSm2(sm2Cipher, privateKey), StandardCharsets.UTF_8));

        byte[] signValue = SuzhouNongShangBankSmUtils.sign(text, privateKey);
        System.out.println("SM2 signature:  " + base64.encodeToString(signValue));
        System.out.println("verified:       " + SuzhouNongShangBankSmUtils.verify(text, signValue, publicKey));
    }
}
