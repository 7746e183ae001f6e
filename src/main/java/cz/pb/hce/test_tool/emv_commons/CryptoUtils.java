package cz.pb.hce.test_tool.emv_commons;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * EMV cryptographic functions.
 */
public final class CryptoUtils {

    /**
     * Size in bytes of a DES block and of one half of a double-length key.
     */
    private static final int BLOCK_LENGTH = 8;

    /**
     * Not instantiable.
     */
    private CryptoUtils() {
        throw new AssertionError();
    }

    /**
     * Creates the Visa CVN 10 application cryptogram.
     *
     * @param imk Issuer master key for AC (double-length 3DES key).
     * @param pan PAN (BCD, may be padded with F).
     * @param psn PAN sequence number (BCD).
     * @param data Cryptogram input data.
     * @return Application cryptogram (8 bytes).
     */
    public static byte[] createApplicationCryptogramVisa10(byte[] imk, byte[] pan, byte[] psn, byte[] data) {
        if (null == data) {
            throw new IllegalArgumentException("Invalid input data.");
        }

        // zero padding, none when the data already fill the last block
        byte[] paddedData = Arrays.copyOf(data, (data.length + BLOCK_LENGTH - 1) / BLOCK_LENGTH * BLOCK_LENGTH);

        return mac(deriveMasterKey(imk, pan, psn), paddedData);
    }

    /**
     * Creates the MasterCard application cryptogram (EMV common session key derivation).
     *
     * @param imk Issuer master key for AC (double-length 3DES key).
     * @param pan PAN (BCD, may be padded with F).
     * @param psn PAN sequence number (BCD).
     * @param atc Application transaction counter (2 bytes).
     * @param data Cryptogram input data.
     * @return Application cryptogram (8 bytes).
     */
    public static byte[] createApplicationCryptogramMasterCard(byte[] imk, byte[] pan, byte[] psn, byte[] atc,
            byte[] data) {
        if (null == atc) {
            throw new IllegalArgumentException("Invalid input ATC.");
        }

        if (null == data) {
            throw new IllegalArgumentException("Invalid input data.");
        }

        byte[] masterKey = deriveMasterKey(imk, pan, psn);

        // SK = 3DES(MK)[ATC || F0 || 00..00] || 3DES(MK)[ATC || 0F || 00..00]
        byte[] diversification = Arrays.copyOf(atc, BLOCK_LENGTH);
        byte[] sessionKey = new byte[2 * BLOCK_LENGTH];

        diversification[2] = (byte) 0xF0;
        System.arraycopy(tripleDes(masterKey, diversification), 0, sessionKey, 0, BLOCK_LENGTH);
        diversification[2] = (byte) 0x0F;
        System.arraycopy(tripleDes(masterKey, diversification), 0, sessionKey, BLOCK_LENGTH, BLOCK_LENGTH);

        // ISO/IEC 9797-1 padding method 2
        byte[] paddedData = Arrays.copyOf(data, (data.length / BLOCK_LENGTH + 1) * BLOCK_LENGTH);
        paddedData[data.length] = (byte) 0x80;

        return mac(sessionKey, paddedData);
    }

    /**
     * Signs the data with the RSA private key (data ^ privateExponent mod modulus).
     *
     * @param modulus Modulus (unsigned big-endian).
     * @param privateExponent Private exponent (unsigned big-endian).
     * @param data Data to sign (unsigned big-endian).
     * @return Signature of the modulus length.
     */
    public static byte[] sign(byte[] modulus, byte[] privateExponent, byte[] data) {
        if (null == modulus) {
            throw new IllegalArgumentException("Invalid input modulus.");
        }

        if (null == privateExponent) {
            throw new IllegalArgumentException("Invalid input private exponent.");
        }

        if (null == data) {
            throw new IllegalArgumentException("Invalid input data.");
        }

        // Inputs are read as unsigned (signum 1), so a leading byte of 0x80 or more is not taken
        // as negative.
        byte[] result = new BigInteger(1, data).modPow(new BigInteger(1, privateExponent),
                new BigInteger(1, modulus)).toByteArray();

        // toByteArray drops leading zeros but may add a sign byte
        byte[] signature = new byte[modulus.length];
        // Example with a 128-byte modulus: a 129-byte result loses its leading sign byte, and a
        // 127-byte result gets one leading zero.
        int length = Math.min(result.length, signature.length);
        System.arraycopy(result, result.length - length, signature, signature.length - length, length);

        return signature;
    }

    /**
     * EMV Book 2 Annex A1.4 option A: MK = 3DES(IMK)[Y] || 3DES(IMK)[Y xor FF..FF], Y = rightmost 16
     * digits of PAN || PSN.
     */
    private static byte[] deriveMasterKey(byte[] imk, byte[] pan, byte[] psn) {
        if (null == imk) {
            throw new IllegalArgumentException("Invalid input IMK.");
        }

        if (null == pan) {
            throw new IllegalArgumentException("Invalid input PAN.");
        }

        if (null == psn) {
            throw new IllegalArgumentException("Invalid input PSN.");
        }

        // The 16 leading zeros keep the substring in range when PAN and PSN have fewer than 16
        // digits together. Example: PAN 123456789012345F and PSN 01 give 12345678901234501, so Y
        // is 2345678901234501.
        String digits = "0000000000000000" + Utils.byteArrayToHexString(pan).replaceAll("F+$", "")
                + Utils.byteArrayToHexString(psn);
        byte[] y = Utils.hexStringToByteArray(digits.substring(digits.length() - 2 * BLOCK_LENGTH));
        byte[] masterKey = new byte[2 * BLOCK_LENGTH];

        System.arraycopy(tripleDes(imk, y), 0, masterKey, 0, BLOCK_LENGTH);

        // Y is changed in place once the first key half has been computed from it.
        for (int i = 0; i < y.length; i++) {
            y[i] ^= (byte) 0xFF;
        }

        System.arraycopy(tripleDes(imk, y), 0, masterKey, BLOCK_LENGTH, BLOCK_LENGTH);

        return masterKey;
    }

    /**
     * ISO/IEC 9797-1 MAC algorithm 3 over padded data with a double-length key.
     */
    private static byte[] mac(byte[] key, byte[] data) {
        byte[] block = new byte[BLOCK_LENGTH];

        // The data length must be a multiple of 8, otherwise the inner loop reads past the end.
        // Both callers pad to that.
        for (int i = 0; i < data.length; i += BLOCK_LENGTH) {
            for (int j = 0; j < BLOCK_LENGTH; j++) {
                block[j] ^= data[i + j];
            }

            // CBC with a zero IV under the left key half.
            block = des(Cipher.ENCRYPT_MODE, key, 0, block);
        }

        // Final step: decrypt with the right half, then encrypt with the left half.
        return des(Cipher.ENCRYPT_MODE, key, 0, des(Cipher.DECRYPT_MODE, key, BLOCK_LENGTH, block));
    }

    /**
     * 3DES-EDE encryption of one block with a double-length key.
     */
    private static byte[] tripleDes(byte[] key, byte[] block) {
        // The key must hold at least 16 bytes: the left half encrypts and the right half decrypts.
        return des(Cipher.ENCRYPT_MODE, key, 0,
                des(Cipher.DECRYPT_MODE, key, BLOCK_LENGTH, des(Cipher.ENCRYPT_MODE, key, 0, block)));
    }

    /**
     * Single DES-ECB of one block with the key half at the offset.
     */
    private static byte[] des(int mode, byte[] key, int keyOffset, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, keyOffset, BLOCK_LENGTH, "DES"));

            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
