package cz.pb.hce.test_tool.emv_commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    /**
     * A 16-byte double-length key; the PAN is 8 bytes and the PSN 1 byte.
     */
    private static final byte[] IMK = hex("0123456789ABCDEF FEDCBA9876543210");
    private static final byte[] PAN = hex("5413330089010434");
    private static final byte[] PSN = hex("00");
    // 27 bytes
    private static final byte[] DATA = hex("000000001000 000000000000 0840 0000000000 0840 240101 A1B2C3");

    private static byte[] hex(String hex) {
        return Utils.hexStringToByteArray(hex);
    }

    /*
     * Expected values worked out with openssl 3.0 (L = -provider legacy -provider default):
     * Y = 1333008901043400 (rightmost 16 digits of PAN || PSN), Y' = Y xor FF.. = ECCCFF76FEFBCBFF;
     * ZL = openssl enc -des-ede -K <IMK> -nopad -nosalt of Y, ZR the same of Y';
     * MK = ZL || ZR = E64AF706D9F95A61 E7F0F9815BCDF399.
     * MAC: openssl enc -des-cbc $L -K <MK left> -iv 0000000000000000 -nopad over the padded data,
     * last 8 bytes H; openssl enc -d -des-ecb $L -K <MK right> -nopad of H; then
     * openssl enc -des-ecb $L -K <MK left> -nopad of that.
     */
    @Test
    public void visa10CryptogramIsTheMacOverTheZeroPaddedDataWithTheMasterKey() {
        // DATA || 00 00 00 00 00
        assertArrayEquals(hex("47993E27D43DFFFA"), CryptoUtils.createApplicationCryptogramVisa10(IMK, PAN, PSN, DATA));
        // 16 bytes, no padding
        assertArrayEquals(hex("CB4400E5F4094BAE"), CryptoUtils.createApplicationCryptogramVisa10(IMK, PAN, PSN,
                hex("0000000010000000000000000840A1B2")));
        // a PAN padded with F gives the same master key
        assertArrayEquals(hex("47993E27D43DFFFA"), CryptoUtils.createApplicationCryptogramVisa10(IMK,
                hex("5413330089010434FF"), PSN, DATA));
    }

    /*
     * MK as above; SK = openssl enc -des-ede -K <MK> -nopad -nosalt of 0001F00000000000 || the same of
     * 00010F0000000000 = 02355AFAEB4D781C 0AA6DBE8A5BEC723; then the MAC steps above with SK over
     * DATA || 0001 || 80 00 00 00.
     */
    @Test
    public void masterCardCryptogramIsTheMacOverTheMethod2PaddedDataWithTheSessionKey() {
        // The data ends with the ATC 0001, which is also passed on its own for the session key
        // derivation.
        byte[] data = hex(Utils.byteArrayToHexString(DATA) + "0001");

        assertArrayEquals(hex("2B49540F29886E2E"),
                CryptoUtils.createApplicationCryptogramMasterCard(IMK, PAN, PSN, hex("0001"), data));
    }

    @Test
    public void signatureVerifiesWithThePublicExponentAndHasTheModulusLength() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        // A new key pair is made on each run, so no expected signature can be fixed; the test
        // checks the round trip instead.
        keyPairGenerator.initialize(1024);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        BigInteger n = ((RSAPublicKey) keyPair.getPublic()).getModulus();
        BigInteger e = ((RSAPublicKey) keyPair.getPublic()).getPublicExponent();
        // A 1024-bit modulus has its top bit set, so toByteArray would add a zero sign byte.
        // Formatting to 256 hex digits gives exactly 128 bytes.
        byte[] modulus = hex(String.format("%0256X", n));
        // toByteArray may start with a zero sign byte, so sign gets the exponent in that form.
        byte[] privateExponent = ((RSAPrivateKey) keyPair.getPrivate()).getPrivateExponent().toByteArray();

        // the signature of 1 is 1 (127 leading zero bytes), that of n - 1 is n - 1 (top bit set)
        for (BigInteger m : new BigInteger[] {BigInteger.valueOf(0x6A0102), BigInteger.ONE, n.subtract(BigInteger.ONE)}) {
            // For n - 1, toByteArray gives 129 bytes with a leading zero; for 0x6A0102 it gives 3
            // bytes.
            byte[] signature = CryptoUtils.sign(modulus, privateExponent, m.toByteArray());

            // The signature is left-padded to the modulus length whatever the size of the result.
            assertEquals(modulus.length, signature.length);
            // The signature is read as unsigned; raising it to e mod n must give back the message.
            assertEquals(m, new BigInteger(1, signature).modPow(e, n));
        }
    }
}
