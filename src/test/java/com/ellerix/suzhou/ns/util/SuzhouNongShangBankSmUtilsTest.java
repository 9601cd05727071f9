/*
 * Unit tests for the SM utility class. They cover the shape of random strings, SM4 against a known
 * vector and its key-length check, and loading keys from PEM bodies. They also cover the SM2
 * encrypt/decrypt round trip, rejection of a changed cipher, and signature verification. The fixed
 * key pair is shared by every SM2 test, and DATA is one static array read by several tests, so a
 * test copies it before changing any byte.
 */
package com.ellerix.suzhou.ns.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class SuzhouNongShangBankSmUtilsTest {

    /**
     * openssl genpkey -algorithm SM2 生成的私钥, PEM 正文
     */
    private static final String PRIVATE_KEY =
            "MIGHAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBG0wawIBAQQg+knIFvaojSmWEGBx\n"
            + "eOm5Qx1YwxUWkVFGRxLUAv2tPSOhRANCAASyNMHkHPbRzBynwSFyYBKwLSTKOHAB\n"
            + "NR1MlyI34pefFXxSVrYU5xbFQPcFaPD5knsE1CDXFPZ0E2FCwCkUeSYf\n";

    /**
     * openssl pkey -pubout 导出的公钥, PEM 正文
     */
    private static final String PUBLIC_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEsjTB5Bz20cwcp8EhcmASsC0kyjhw\n"
            + "ATUdTJciN+KXnxV8Ula2FOcWxUD3BWjw+ZJ7BNQg1xT2dBNhQsApFHkmHw==\n";

    private static final byte[] DATA = "苏州农商银行 SM test".getBytes(StandardCharsets.UTF_8);

    @Test
    public void randomGenerateGivesLettersAndDigitsOfTheLengthAsked() {
        String random = SuzhouNongShangBankSmUtils.randomGenerate(64);
        assertEquals(64, random.length());
        assertTrue(random, random.matches("[a-zA-Z0-9]+"));
    }

    @Test
    public void sm4MatchesTheStandardVectorAndDecrypts() throws Exception {
        // The leading byte is 0x01, so toByteArray returns exactly 16 bytes with no extra sign
        // byte; the same value serves as both key and plaintext.
        byte[] keyAndPlain = new BigInteger("0123456789abcdeffedcba9876543210", 16).toByteArray();
        byte[] cipher = SuzhouNongShangBankSmUtils.encryptSm4(keyAndPlain, keyAndPlain);
        // One block of input gives two blocks of output, so a whole padding block is appended;
        // only the first block is compared with the expected value.
        assertEquals(32, cipher.length);
        // BigInteger(1, ...) reads the bytes as unsigned and %032x keeps leading zeros, so the hex
        // string always has 32 digits.
        assertEquals("681edf34d206965e86b3e94f536e4246",
                String.format("%032x", new BigInteger(1, Arrays.copyOf(cipher, 16))));
        assertArrayEquals(keyAndPlain, SuzhouNongShangBankSmUtils.decryptSm4(keyAndPlain, cipher));
    }

    @Test(expected = InvalidKeyException.class)
    public void sm4RefusesAKeyThatIsNot16Bytes() throws Exception {
        // Fifteen ASCII characters give a 15-byte key, one byte short of what SM4 needs.
        SuzhouNongShangBankSmUtils.encryptSm4("0123456789abcde".getBytes(StandardCharsets.UTF_8), DATA);
    }

    @Test
    public void keysLoadFromPemBodiesWithLineBreaks() throws Exception {
        PrivateKey privateKey = SuzhouNongShangBankSmUtils.loadPrivateKey(PRIVATE_KEY);
        PublicKey publicKey = SuzhouNongShangBankSmUtils.loadPublicKey(PUBLIC_KEY);
        assertEquals(new BigInteger("fa49c816f6a88d299610607178e9b9431d58c315169151464712d402fdad3d23", 16),
                ((ECPrivateKey) privateKey).getS());
        // The MIME decoder skips the embedded line breaks, so this checks that the loader
        // tolerates them too and that the loaded key re-encodes to the same bytes.
        assertArrayEquals(Base64.getMimeDecoder().decode(PUBLIC_KEY), publicKey.getEncoded());
    }

    @Test
    public void sm2DecryptsWhatItEncrypts() throws Exception {
        byte[] cipher = SuzhouNongShangBankSmUtils.encryptSm2(DATA,
                SuzhouNongShangBankSmUtils.loadPublicKey(PUBLIC_KEY));
        assertArrayEquals(DATA, SuzhouNongShangBankSmUtils.decryptSm2(cipher,
                SuzhouNongShangBankSmUtils.loadPrivateKey(PRIVATE_KEY)));
    }

    @Test(expected = BadPaddingException.class)
    public void sm2RefusesAChangedCipher() throws Exception {
        byte[] cipher = SuzhouNongShangBankSmUtils.encryptSm2(DATA,
                SuzhouNongShangBankSmUtils.loadPublicKey(PUBLIC_KEY));
        // Flipping the lowest bit of the last byte must make decryption fail with
        // BadPaddingException rather than return altered data.
        cipher[cipher.length - 1] ^= 1;
        SuzhouNongShangBankSmUtils.decryptSm2(cipher, SuzhouNongShangBankSmUtils.loadPrivateKey(PRIVATE_KEY));
    }

    @Test
    public void signatureVerifiesOnlyForTheSignedData() throws Exception {
        byte[] signValue = SuzhouNongShangBankSmUtils.sign(DATA, SuzhouNongShangBankSmUtils.loadPrivateKey(PRIVATE_KEY));
        PublicKey publicKey = SuzhouNongShangBankSmUtils.loadPublicKey(PUBLIC_KEY);
        assertTrue(SuzhouNongShangBankSmUtils.verify(DATA, signValue, publicKey));
        // Cloned because DATA is a shared static array; changing it in place would break the other
        // tests that read it.
        byte[] changed = DATA.clone();
        changed[0] ^= 1;
        assertFalse(SuzhouNongShangBankSmUtils.verify(changed, signValue, publicKey));
    }
}
