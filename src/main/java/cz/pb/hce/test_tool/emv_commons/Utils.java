package cz.pb.hce.test_tool.emv_commons;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Common application and static functions.
 */
public final class Utils {

    /**
     * Not instantiable.
     */
    private Utils() {
        throw new AssertionError();
    }

    /**
     * Byte array to hex string.
     *
     * @param byteArray Input byte array.
     * @return Converted hex string.
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        if (null == byteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        return byteArrayToHexString(byteArray, 0, byteArray.length);
    }

    /**
     * Byte array to hex string.
     *
     * @param byteArray Input byte array.
     * @param start Start index of input byte array.
     * @param length Length of the returned value.
     * @return Converted hex string.
     */
    public static String byteArrayToHexString(byte[] byteArray, int start, int length) {
        if (null == byteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        // Only the end bound is checked; a negative start is not rejected here and fails later
        // when the array is indexed.
        if (byteArray.length < start + length) {
            throw new IllegalArgumentException("Invalid input start and length.");
        }

        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // OR-ing 0xFFFFFF00 forces Integer.toHexString to produce exactly 8 digits, so
            // substring(6) always yields two digits with a leading zero kept; e.g. byte 0x0A gives
            // "ffffff0a", then "0a".
            int oneByte = (byteArray[start + i] & 0x000000FF) | 0xFFFFFF00;

            hexString.append(Integer.toHexString(oneByte).substring(6));
        }

        // Integer.toHexString emits lowercase, so the result is uppercased; hex digits are ASCII,
        // so the default locale does not change them.
        return hexString.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Byte array to null hex string.
     *
     * @param byteArray Input byte array.
     * @return Converted hex string.
     */
    public static String byteArrayToNullHexString(byte[] byteArray) {
        // A null array yields an empty string instead of an exception, which lets callers build
        // messages from values that may be absent.
        String hexString = "";

        if (null != byteArray) {
            hexString = byteArrayToHexString(byteArray, 0, byteArray.length);
        }

        return hexString;
    }

    /**
     * Hex string to byte array.
     *
     * @param hexString Input string to be converted.
     * @return Converted byte array.
     */
    public static byte[] hexStringToByteArray(String hexString) {
        // Both null and "" are rejected before spaces are removed, but a string made only of
        // spaces passes this check and returns an empty array below.
        if (TextUtils.isEmpty(hexString)) {
            throw new IllegalArgumentException("Invalid input string.");
        }

        String inputString = removeSpaces(hexString);

        byte[] byteArray = new byte[0];

        if (0 < inputString.length()) {
            // Odd lengths are rejected because each byte needs exactly two hex digits; a non-hex
            // character instead makes Integer.parseInt throw NumberFormatException.
            if (0 != (inputString.length() % 2)) {
                throw new IllegalArgumentException(
                        "Invalid input string (it must contain an even number of characters).");
            }

            byteArray = new byte[inputString.length() / 2];

            char[] charArray = inputString.toCharArray();

            for (int i = 0; i < charArray.length; i += 2) {
                StringBuilder oneByte = new StringBuilder(2);
                oneByte.append(charArray[i]).append(charArray[i + 1]);

                // The parsed value is 0 to 255, and the cast to byte keeps the bit pattern, so
                // "FF" becomes -1.
                byteArray[i / 2] = (byte) Integer.parseInt(oneByte.toString(), 16);
            }
        }

        return byteArray;
    }

    /**
     * Byte array to integer.
     *
     * @param byteArray Input byte array.
     * @return Converted integer value.
     */
    public static int byteArrayToInt(byte[] byteArray) {
        if (null == byteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        return byteArrayToInt(byteArray, 0, byteArray.length);
    }

    /**
     * Byte array to integer.
     *
     * @param byteArray Input byte array.
     * @param length Length of input byte array.
     * @param start Start index of input byte array.
     * @return Converted integer value.
     */
    public static int byteArrayToInt(byte[] byteArray, int start, int length) {
        if (null == byteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        // At most four bytes fit in an int; zero or negative lengths are rejected as well.
        if (0 >= length || 4 < length) {
            throw new IllegalArgumentException("Invalid input length (it must be between 1 and 4).");
        }

        // check signed first byte bit
        if ((4 == length) && (Utils.isBitSet(byteArray[start], 8))) {
            throw new IllegalArgumentException("Invalid signed bit.");
        }

        int value = 0;

        for (int i = 0; i < length; i++) {
            // Big-endian: the first byte gets the highest shift; e.g. {0x01, 0x02} gives (1 << 8)
            // + 2 = 258.
            int shift = (length - (i + 1)) * 8;

            // Masking with 0xFF stops sign extension, so byte 0x80 adds 128 rather than -128.
            value += (byteArray[start + i] & 0x000000FF) << shift;
        }

        return value;
    }

    /**
     * Integer to byte array.
     *
     * @param value Input integer value.
     * @return Converted byte array.
     */
    public static byte[] intToByteArray(int value) {
        // Leading zero bytes are dropped but at least one byte is always written; e.g. 258 gives
        // {0x01, 0x02} and 0 gives {0x00}.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        boolean found = false;

        byte one = (byte) (value >>> 24);
        byte two = (byte) (value >>> 16);
        byte three = (byte) (value >>> 8);
        byte four = (byte) value;

        // Every byte from the first non-zero one is kept; e.g. 0x80 gives {0x80} and 0x8000 gives
        // {0x80, 0x00}.
        if (one != 0) {
            byteArrayOutputStream.write(one);

            found = true;
        }

        if (found || two != 0) {
            byteArrayOutputStream.write(two);

            found = true;
        }

        // found is not set here because the last byte is written unconditionally in any case.
        if (found || three != 0) {
            byteArrayOutputStream.write(three);
        }

        byteArrayOutputStream.write(four);

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Index of byte array.
     *
     * @param byteArray Input byte array.
     * @param value Input byte value.
     * @return Index of the value in byte array, -1 if not found.
     */
    public static int indexOfByteArray(byte[] byteArray, byte value) {
        // A null array throws NullPointerException here, before the overload's own null check
        // runs.
        return indexOfByteArray(byteArray, value, 0, byteArray.length);
    }

    /**
     * Index of byte array.
     *
     * @param byteArray Input byte array.
     * @param value Input byte value.
     * @param start Start index of input byte array.
     * @param length Length of input byte array.
     * @return Index of the vale in byte array, -1 if not found.
     */
    public static int indexOfByteArray(byte[] byteArray, byte value, int start, int length) {
        if (null == byteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        if (byteArray.length < length) {
            throw new IllegalArgumentException("Invalid input start and length.");
        }

        int index = -1;

        // length is used as the exclusive end index, not a count from start; callers pass
        // byteArray.length so the search runs from start to the end of the array.
        for (int i = start; i < length; i++) {
            if (byteArray[i] == value) {
                index = i;

                break;
            }
        }

        return index;
    }

    /**
     * Index of byte array.
     *
     * @param byteArray Input byte array.
     * @param value Array of byte values. It does not support overlapping.
     * @return Index of the vale in byte array, -1 if not found.
     */
    public static int indexOfByteArray(byte[] byteArray, byte[] value) {
        if (null == byteArray || 0 ==  byteArray.length) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        if (null == value || 0 == value.length) {
            throw new IllegalArgumentException("Invalid input value.");
        }

        int index = -1;

        // A single-byte pattern uses the byte search; longer patterns are compared at every start
        // offset where the whole pattern still fits.
        if (1 == value.length) {
            index = Utils.indexOfByteArray(byteArray, value[0]);
        } else {
            for (int i = 0; i < byteArray.length - value.length + 1; ++i) {
                boolean found = true;

                for (int j = 0; j < value.length; ++j) {
                    if (byteArray[i + j] != value[j]) {
                        found = false;

                        break;
                    }
                }

                if (found) {
                    index = i;

                    break;
                }
            }
        }

        return index;
    }

    /**
     * Remove spaces in the input string.
     *
     * @param value Input string to remove spaces.
     * @return String without spaces.
     */
    public static String removeSpaces(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Invalid input string.");
        }

        // Only ordinary space characters are removed; tabs and line breaks stay and make hex
        // parsing fail.
        return value.replaceAll(" ", "");
    }

    /**
     * True if the bit on specified position in the byte is true.
     *
     * @param value Input byte.
     * @param bitPosition Position of the bit in the byte (1-8).
     * @return Returns true if the bit is true.
     */
    public static boolean isBitSet(byte value, int bitPosition) {
        // Positions count from 1 for the lowest bit to 8 for the highest, so position 8 tests the
        // sign bit.
        if (1 > bitPosition || 8 < bitPosition) {
            throw new IllegalArgumentException("Invalid input bit position (it must be between 1 and 8).");
        }

        boolean bit = false;

        byte mask = 1;
        int index = bitPosition - 1;

        // value is widened to int with sign extension before the shift, but masking with 1 keeps
        // only the tested bit, so the result is correct for negative bytes too.
        if (mask == ((value >>> index) & mask)) {
            bit = true;
        }

        return bit;
    }

    /**
     * True if the bit on specified position in the byte is true.
     *
     * @param value Input byte.
     * @param bitPosition Zero-based position of the bit in the byte (0-7), not range-checked.
     * @return Returns true if the bit is true.
     */
    public static boolean isTrueBit(byte value, int bitPosition) {
        byte mask = 1;

        return mask == ((value >> bitPosition) & mask);
    }

    /**
     * Sets bit to the specified position in the byte.
     *
     * @param value Input byte value.
     * @param index Index of the position.
     * @param bitValue True if it should set bit 1 (true).
     * @return Modified byte.
     */
    public static byte setBit(byte value, int index, int bitValue) {
        // index is zero-based; any bitValue other than 1 clears the bit.
        if (1 == bitValue) { // set bit to true
            return ((byte) ((1 << index) | value));
        } else { // set bit to false
            return ((byte) (value & (~(1 << index))));
        }
    }

    /**
     * Returns data string size bytes count.
     *
     * @param dataLength Input data string length.
     * @return Amount of bytes for data string size.
     */
    public static int getBytesCount(int dataLength) {
        int outputLength;

        // The count includes the leading 0x8n marker byte used by getLength; e.g. 200 needs 2
        // bytes (0x81, 0xC8) and 300 needs 3.
        if (0x80 > dataLength) {
            outputLength = 1;
        } else if (0x100 > dataLength) {
            outputLength = 2;
        } else if (0x10000 > dataLength) {
            outputLength = 3;
        } else if (0x1000000 > dataLength) {
            outputLength = 4;
        } else {
            throw new IllegalArgumentException("Invalid input length (out of range (0x1000000)).");
        }

        return outputLength;
    }

    /**
     * Returns data size bytes count.
     *
     * @param dataLengthByte Input data length byte.
     * @return Amount of bytes for data size.
     */
    public static int getBytesCount(byte dataLengthByte) {
        int outputLength;

        // This is the inverse of getLength: 0x81 to 0x84 mean that 1 to 4 length bytes follow, so
        // the total includes the marker; any other byte is a one-byte short length.
        if ((byte) 0x81 == dataLengthByte) {
            outputLength = 2;
        } else if ((byte) 0x82 == dataLengthByte) {
            outputLength = 3;
        } else if ((byte) 0x83 == dataLengthByte) {
            outputLength = 4;
        } else if ((byte) 0x84 == dataLengthByte) {
            outputLength = 5;
        } else {
            outputLength = 1;
        }

        return outputLength;
    }

    /**
     * Returns data length size byte arrays.
     *
     * @param inputByteArray Input byte array.
     * @return Byte array of data size.
     */
    public static byte[] getLength(byte[] inputByteArray) {
        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        int length = inputByteArray.length;

        byte[] outputLengthArray;

        if (0x80 > length) {
            outputLengthArray = new byte[] {(byte) length};
        } else if (0x100 > length) {
            outputLengthArray = new byte[] {(byte) 0x81, (byte) length};
        } else if (0x10000 > length) {
            // e.g. 300 becomes {0x82, 0x01, 0x2C}.
            outputLengthArray = new byte[] {(byte) 0x82, (byte) (length / 256), (byte) (length % 256)};
        } else if (0x1000000 > length) {
            // The (byte) casts keep only the low 8 bits, so length / 256 here yields the middle
            // byte; e.g. 0x012345 becomes {0x83, 0x01, 0x23, 0x45}.
            outputLengthArray = new byte[] {(byte) 0x83, (byte) (length / 65536),
                    (byte) (length / 256), (byte) (length % 256)};
        } else {
            throw new IllegalArgumentException("Invalid input byte array length (out of range (0x1000000)).");
        }

        return outputLengthArray;
    }

    /**
     * Add data header to input byte array.
     *
     * @param inputByteArray Input byte array.
     * @param start Start index of the inputByteArray.
     * @param length Length of the inputByteArray.
     */
    public static void addLength(byte[] inputByteArray, int start, int length) {
        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        // The range check uses length as a data length, but only up to 4 header bytes are written
        // at start; it does not ensure that those header bytes fit.
        if (inputByteArray.length < start + length) {
            throw new IllegalArgumentException("Invalid input start and length.");
        }

        if (0x80 > length) {
            inputByteArray[start] = (byte) length;
        } else if (0x100 > length) {
            inputByteArray[start] = (byte) 0x81;
            inputByteArray[start + 1] = (byte) length;
        } else if (0x10000 > length) {
            inputByteArray[start] = (byte) 0x82;
            inputByteArray[start + 1] = (byte) (length / 256);
            inputByteArray[start + 2] = (byte) (length % 256);
        } else if (0x1000000 > length) {
            inputByteArray[start] = (byte) 0x83;
            inputByteArray[start + 1] = (byte) (length / 65536);
            inputByteArray[start + 2] = (byte) (length / 256);
            inputByteArray[start + 3] = (byte) (length % 256);
        } else {
            throw new IllegalArgumentException("Invalid input byte array length (out of range (0x1000000)).");
        }
    }

    /**
     * Add left bytes to byte array.
     *
     * @param inputByteArray Input byte array.
     * @param dataLength Length of output byte array.
     * @return Byte array with size of data.
     */
    public static byte[] addLeftBytes(byte[] inputByteArray, int dataLength) {
        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        if (inputByteArray.length > dataLength) {
            throw new IllegalArgumentException("Invalid input count (it must be bigger than"
                    + " input byte array length).");
        }

        byte[] outputByteArray = new byte[dataLength];

        // Copies the input as it is into the tail of the output, leaving zeros in front; e.g.
        // {1, 2} with dataLength 4 gives {0, 0, 1, 2}.
        System.arraycopy(inputByteArray, 0, outputByteArray, dataLength - inputByteArray.length,
                inputByteArray.length);

        return outputByteArray;
    }

    /**
     * Length of the tag starting with the byte: a tag whose first byte has all five low bits set
     * has a second byte.
     *
     * @param firstTagByte First byte of the tag.
     * @return Length of the tag in bytes.
     */
    public static int getTagLength(byte firstTagByte) {
        return (firstTagByte & 0x1F) == 0x1F ? 2 : 1;
    }

    /**
     * Get data with BER header.
     *
     * @param typeByteArray Input BER TAG type byte array.
     * @param inputByteArray Input byte array.
     * @param currentPosition Current position of input byte array.
     * @return Encoded data in byte array.
     */
    public static byte[] getTypedValue(byte[] typeByteArray, byte[] inputByteArray, int currentPosition) {
        if (null == typeByteArray) {
            throw new IllegalArgumentException("Invalid input BER TAG type.");
        }

        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        if (inputByteArray.length < currentPosition) {
            throw new IllegalArgumentException("Invalid input position.");
        }

        // The length field follows the tag immediately; the tag's position is not checked against
        // typeByteArray, so callers must pass a real tag offset.
        int lengthPosition = currentPosition + typeByteArray.length;

        byte lengthByte = inputByteArray[lengthPosition]; // get one byte representing length of BER TLV

        int bytesCount = Utils.getBytesCount(lengthByte); // get the amount of bytes of the length

        // For a short form the length byte itself is the length; with a 0x81 to 0x84 marker, the
        // following bytes are used instead.
        byte[] typeLengthByteArray = new byte[] {lengthByte};

        if (1 < bytesCount) {
            typeLengthByteArray = Arrays.copyOfRange(inputByteArray, lengthPosition + 1,
                    lengthPosition + bytesCount);
        }

        // byteArrayToInt rejects a four-byte length with the top bit set, so 0x84 lengths must
        // stay below 0x80000000.
        int typeValueLength = byteArrayToInt(typeLengthByteArray);

        byte[] value = new byte[typeValueLength];

        // The value starts after the tag and all length bytes; a length longer than the remaining
        // data makes arraycopy throw.
        System.arraycopy(inputByteArray, lengthPosition + bytesCount, value, 0,
                value.length);

        return value;
    }

    /**
     * Finds the value of the first TLV with the given tag.
     *
     * @param typeByteArray Input BER TAG type byte array.
     * @param inputByteArray Input byte array.
     * @return Encoded type in byte array.
     */
    public static byte[] findFirstTypedValue(byte[] typeByteArray, byte[] inputByteArray) {
        if (null == typeByteArray) {
            throw new IllegalArgumentException("Invalid input BER TAG type.");
        }

        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        // Returns null when the tag does not occur at all.
        byte[] value = null;

        // The TLVs are walked, entering the constructed ones, so a match inside a value is not
        // taken for the tag.
        int typePosition = 0;

        while (null == value && typePosition < inputByteArray.length) {
            int typeLength = Utils.getTagLength(inputByteArray[typePosition]);
            byte[] type = Arrays.copyOfRange(inputByteArray, typePosition, typePosition + typeLength);
            byte[] typedValue = Utils.getTypedValue(type, inputByteArray, typePosition);

            if (Arrays.equals(typeByteArray, type)) {
                value = typedValue;
            } else if (0 != (type[0] & 0x20)) {
                value = findFirstTypedValue(typeByteArray, typedValue);
            }

            typePosition += typeLength + Utils.getBytesCount(inputByteArray[typePosition + typeLength]) + typedValue.length;
        }

        return value;
    }

    /**
     * Finds the values of the TLVs with the given tag.
     *
     * @param tag Input tag value.
     * @param inputByteArray Input byte array.
     * @return Encoded type in byte array.
     */
    public static List<byte[]> findTypedValues(byte tag, byte[] inputByteArray) {
        if (null == inputByteArray) {
            throw new IllegalArgumentException("Invalid input byte array.");
        }

        List<byte[]> values = new ArrayList<byte[]>();

        int typePosition = Utils.indexOfByteArray(inputByteArray, tag, 0, inputByteArray.length);

        // Each occurrence of the tag byte is parsed as a TLV; the next search starts after the
        // value of the previous hit, so a tag byte inside that value is not taken for a tag.
        while (-1 < typePosition) {
            byte[] value  = getTypedValue(new byte[]{tag}, inputByteArray, typePosition);

            values.add(value);

            typePosition = Utils.indexOfByteArray(inputByteArray, tag,
                    typePosition + 1 + Utils.getBytesCount(inputByteArray[typePosition + 1]) + value.length,
                    inputByteArray.length);
        }

        return values;
    }

    /**
     * Finds the DOL length data.
     *
     * @param typeByteArray Input BER TAG type byte array.
     * @param dolData Input DOL byte array.
     * @return Encoded type in byte array.
     */
    public static byte[] findDolDataLength(byte[] typeByteArray, byte[] dolData) {
        if (null == typeByteArray) {
            throw new IllegalArgumentException("Invalid input BER TAG type.");
        }

        if (null == dolData) {
            throw new IllegalArgumentException("Invalid input DOL.");
        }

        byte[] dataLength = null;

        // Returns null if the tag is absent; a DOL entry has a tag and a length but no value.
        int typePosition = Utils.indexOfByteArray(dolData, typeByteArray);

        if (-1 != typePosition) {
            int dataLengthPosition = typePosition + typeByteArray.length;

            byte lengthByte = dolData[dataLengthPosition]; // get one byte representing length of BER TLV

            int bytesCount = Utils.getBytesCount(lengthByte); // get the amount of bytes of the length

            dataLength = new byte[] {lengthByte};

            if (1 < bytesCount) {
                dataLength = Arrays.copyOfRange(dolData, dataLengthPosition + 1, dataLengthPosition + bytesCount);
            }
        }

        return dataLength;
    }

    /**
     * Finds the DOL data.
     *
     * @param typeByteArray Input BER TAG type byte array. It does not support overlapping!!
     * @param cmpTypes List of BER TAG types.
     * @param dolData Input DOL.
     * @param dolDataByteArray Input DOL data.
     * @return Encoded type in byte array.
     */
    public static byte[] findDolDataValue(byte[] typeByteArray, List<byte[]> cmpTypes, byte[] dolData,
                                                 byte[] dolDataByteArray) {
        if (null == typeByteArray) {
            throw new IllegalArgumentException("Invalid input BER TAG type.");
        }

        if (null == dolData) {
            throw new IllegalArgumentException("Invalid input DOL.");
        }

        if (null == cmpTypes) {
            throw new IllegalArgumentException("Invalid input comparison types.");
        }

        if (null == dolDataByteArray) {
            throw new IllegalArgumentException("Invalid input DOL related data.");
        }

        byte[] dolParamLengthByteArray = findDolDataLength(typeByteArray, dolData);

        if (null == dolParamLengthByteArray) {
            throw new IllegalArgumentException("Unknown type in DOL data: type = " + byteArrayToNullHexString(
                    typeByteArray) + ", dol = " + byteArrayToNullHexString(dolData) + ".");
        }

        byte[] dolParamValueByteArray = null;

        int position = 0;

        // cmpTypes gives the order in which values are concatenated in dolDataByteArray; tags not
        // found in the DOL add no offset.
        for (byte[] cmpType : cmpTypes) {
            // data value
            if (Arrays.equals(cmpType, typeByteArray)) {
                // If the wanted tag is not in cmpTypes, the loop ends without a match and null is
                // returned, even though the DOL contains the tag.
                dolParamValueByteArray = new byte[Utils.byteArrayToInt(dolParamLengthByteArray)];

                System.arraycopy(dolDataByteArray, position, dolParamValueByteArray, 0, dolParamValueByteArray.length);

                break;
            } else {
                byte[] cmpDolParamLengthByteArray = findDolDataLength(cmpType, dolData);

                // data length
                if (null != cmpDolParamLengthByteArray) {
                    position += Utils.byteArrayToInt(cmpDolParamLengthByteArray);
                }
            }
        }

        return dolParamValueByteArray;
    }

    /**
     * Get data with DOL header.
     *
     * @param cmpTypes List of BER TAG types.
     * @param dolData Input DOL.
     * @param dolDataByteArray Input DOL data.
     * @return Encoded type in byte array.
     */
    public static byte[] getDolData(List<byte[]> cmpTypes, byte[] dolData, byte[] dolDataByteArray) {
        if (null == dolData) {
            throw new IllegalArgumentException("Invalid input DOL.");
        }

        if (null == cmpTypes) {
            throw new IllegalArgumentException("Invalid input comparison types.");
        }

        if (null == dolDataByteArray) {
            throw new IllegalArgumentException("Invalid input DOL related data.");
        }

        byte[] outputData = new byte[0];

        int position = 0;

        // Builds the output in cmpTypes order, taking for each tag in the DOL its declared length
        // from dolDataByteArray; tags not in the DOL are skipped and consume no data.
        for (byte[] cmpType : cmpTypes) {
            byte[] cmpDolParamLengthByteArray = findDolDataLength(cmpType, dolData);

            // data length
            if (null != cmpDolParamLengthByteArray) {
                byte[] typeDataByteArray = new byte[Utils.byteArrayToInt(cmpDolParamLengthByteArray)];

                System.arraycopy(dolDataByteArray, position, typeDataByteArray, 0, typeDataByteArray.length);

                position += Utils.byteArrayToInt(cmpDolParamLengthByteArray);

                // The copy through tmpOutputData grows outputData by the new field while keeping
                // earlier fields in place.
                byte[] tmpOutputData = new byte[outputData.length];

                System.arraycopy(outputData, 0, tmpOutputData, 0, tmpOutputData.length);

                outputData = new byte[tmpOutputData.length + typeDataByteArray.length];

                System.arraycopy(tmpOutputData, 0, outputData, 0, tmpOutputData.length);

                System.arraycopy(typeDataByteArray, 0, outputData, tmpOutputData.length, typeDataByteArray.length);
            }
        }

        return outputData;
    }
}
