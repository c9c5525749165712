/*
 * Converts between raw bytes and standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding).
 * A static initializer fills a 64-entry encode table and a 128-entry decode table once, and encode
 * and decode only read them afterwards. encode walks the input three bytes at a time, writes four
 * characters per group and pads the final group. decode strips whitespace, then reverses the
 * mapping four characters at a time. It returns null when the stripped length is not a multiple of
 * four or when a checked character or padding does not fit.
 */
package com.braleno.garvovia.util;

public final class Base64 {
    private static char PAD_CHAR = '=';
    private static final int ASCII_LIMIT = 128;
    /**
     * Indexed by a character code below 128. Holds the 6-bit value 0..63 for alphabet characters
     * and -1 for everything else, including '='.
     */
    private static byte[] DECODE_TABLE;
    private static final int BYTE_BITS = 8;
    private static final int DOUBLE_BYTE_BITS = 16;
    /**
     * Mask for the sign bit of a byte widened to int: the result is nonzero exactly when the byte
     * is negative.
     */
    private static final int NEG_BYTE_FLAG = 0xFFFFFF80;
    private static final int BLOCK_BITS = 24;
    private static final int QUAD_SIZE = 4;
    private static char[] ENCODE_TABLE;
    private static final int ALPHABET_SIZE = 64;
    private static boolean isWhitespace(char ch) {
        return ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t'));
    }

    private static boolean isPad(char ch) {
        return (ch == PAD_CHAR);
    }

    private static boolean isBase64Char(char ch) {
        // Checking the range first keeps a non-ASCII character from indexing past the end of the
        // 128-entry table.
        return ((ch < ASCII_LIMIT) && (DECODE_TABLE[ch] != -1));
    }



    static {
        int i;
        DECODE_TABLE = new byte[ASCII_LIMIT];
        ENCODE_TABLE = new char[ALPHABET_SIZE];
        for (i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }
        // The ranges are filled so that 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to
        // 52..61; for example, 'Z' - ('Z' - 25) = 25.
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - ('Z' - 25));
        }
        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - ('z' - 51));
        }
        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - ('9' - 61));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        // The encode table is the exact inverse: index 0..63 gives back the same characters in the
        // same order.
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int j = 0, k = 26; j <= 25; j++, k++) {
            ENCODE_TABLE[k] = (char) ('a' + j);
        }
        for (int j = 0, k = 52; j <= 9; j++, k++) {
            ENCODE_TABLE[k] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }



    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // Output size is four characters per started 24-bit group; for example, 5 bytes = 40 bits
        // gives one full triplet plus 16 leftover bits, so 2 quartets and 8 characters.
        int lengthDataBits = binaryData.length * BYTE_BITS;
        if (lengthDataBits == 0) {
            return "";
        }
        int fewerThan24bits = lengthDataBits % BLOCK_BITS;
        int numberTriplets = lengthDataBits / BLOCK_BITS;
        int numberQuartet = (fewerThan24bits != 0) ? numberTriplets + 1 : numberTriplets;
        char encodedData[];
        encodedData = new char[numberQuartet * 4];
        byte k, l, b1, b2, b3;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);
            // Java's >> on a negative byte shifts copies of the sign bit in from the left, and the
            // XOR clears those high bits; for example, 0x80 (-128) >> 2 ends in E0, and ^ 0xc0
            // leaves 0x20, the same result as an unsigned shift.
            byte val1 = ((b1 & NEG_BYTE_FLAG) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & NEG_BYTE_FLAG) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = ((b3 & NEG_BYTE_FLAG) == 0) ? (byte) (b3 >> 6)
                    : (byte) ((b3) >> 6 ^ 0xfc);
            // Worked example: 'M', 'a', 'n' (77, 97, 110) give the indexes 19, (6 | 1<<4) = 22,
            // (1<<2 | 1) = 5 and 110 & 0x3f = 46, which is "TWFu".
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }
        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // characters plus "=". With no leftover bytes neither case matches, and the array is
        // already full.
        switch (fewerThan24bits) {
            case BYTE_BITS:
                 b1 = binaryData[dataIndex];
                 k = (byte) (b1 & 0x03);
                byte val1 = ((b1 & NEG_BYTE_FLAG) == 0) ? (byte) (b1 >> 2)
                        : (byte) ((b1) >> 2 ^ 0xc0);
                encodedData[encodedIndex++] = ENCODE_TABLE[val1];
                encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
                encodedData[encodedIndex++] = PAD_CHAR;
                encodedData[encodedIndex++] = PAD_CHAR;
                break;
            case DOUBLE_BYTE_BITS:
                 b1 = binaryData[dataIndex];
                 b2 = binaryData[dataIndex + 1];
                 l = (byte) (b2 & 0x0f);
                 k = (byte) (b1 & 0x03);
                 val1 = ((b1 & NEG_BYTE_FLAG) == 0) ? (byte) (b1 >> 2)
                        : (byte) ((b1) >> 2 ^ 0xc0);
                byte val2 = ((b2 & NEG_BYTE_FLAG) == 0) ? (byte) (b2 >> 4)
                        : (byte) ((b2) >> 4 ^ 0xf0);
                encodedData[encodedIndex++] = ENCODE_TABLE[val1];
                encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
                encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
                encodedData[encodedIndex++] = PAD_CHAR;
                break;
        }
        return new String(encodedData);
    }



    public static byte[] decode(String encoded) {

        if (encoded == null) {
            return null;
        }

        char[] base64Data = encoded.toCharArray();
        // Whitespace is compacted out of the private char copy in place, so only the first len
        // characters are meaningful afterwards.
        int len = stripWhitespace(base64Data);//清除数据的空格
        if (len % QUAD_SIZE != 0) {
            return null;
        }

        int numberQuadruple = (len / QUAD_SIZE);

        // Input that is empty or only whitespace decodes to an empty array rather than null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte decodedData[] = null;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;
        char d1 = 0;
        char d2 = 0;
        char d3 = 0;
        char d4 = 0;

        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        // Sized for full groups; the padded-ending branches below copy into a shorter array when
        // the last group carries only one or two bytes.
        decodedData = new byte[(numberQuadruple) * 3];

        // Every group but the last must be four alphabet characters, so an '=' anywhere before the
        // final group is rejected.
        for (; i < numberQuadruple - 1; i++) {

            if (!isBase64Char(d1 = base64Data[dataIndex++])
                    || !isBase64Char(d2 = base64Data[dataIndex++])
                    || !isBase64Char(d3 = base64Data[dataIndex++])
                    || !isBase64Char(d4 = base64Data[dataIndex++])) {
                return null;
            }


            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Reassembles 24 bits from four 6-bit values: the high 6+2, middle 4+4 and low 2+6
            // bits form the three output bytes.
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }
        if (!isBase64Char(d1 = base64Data[dataIndex++])
                || !isBase64Char(d2 = base64Data[dataIndex++])) {
            return null;
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        // The final group may end in padding, so its last two characters are read without
        // validation and classified below.
        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            if (isPad(d3) && isPad(d4)) {
                // With "==" only 8 bits are real, so the low four bits of the second value must be
                // zero; for example, "QQ==" gives 16<<2 | 16>>4 = 65 ('A'), while "QR==" is
                // rejected.
                if ((b2 & 0xf) != 0) {
                    return null;
                }
                // Here i equals numberQuadruple - 1 and encodedIndex equals i * 3, so the earlier
                // groups are copied and one byte is added after them.
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPad(d3) && isPad(d4)) {
                b3 = DECODE_TABLE[d3];
                // With a single '=' 16 bits are real, so the low two bits of the third value must
                // be zero.
                if ((b3 & 0x3) != 0) {
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;
            }
        } else {
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }
        return decodedData;
    }

    /**
     * Shifts every character that is not a space, tab, CR or LF to the front of the array and
     * returns their count; the tail beyond that count is left stale.
     */
    private static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }


}
