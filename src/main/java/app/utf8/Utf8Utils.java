/*
 * Converts a code point index in UTF-8 bytes into the number of UTF-16 chars before it, while
 * checking the bytes. findUtf8Offset decodes one- to four-byte sequences, checks continuation
 * bytes, overlong forms, surrogates and the Unicode maximum, and rejects control characters other
 * than LF and CR. HEX_DIGITS is an independent digit table.
 */
package app.utf8;

import kotlin.Unit;

public abstract class Utf8Utils {
    /**
     * The second argument counts code points, not bytes or chars. An empty array returns 0 for any
     * index, and an index at or past the end returns the total char count.
     */
    public static final int utf8OffsetAt(byte[] bytes, int charOffset) {
        return findUtf8Offset(bytes, charOffset);
    }

    /**
     * Walks the UTF-8 bytes code point by code point and returns the number of chars
     * before the code point at the given index, or -1 on malformed or control input.
     */
    private static int findUtf8Offset(byte[] bytes, int offset) {
        int length = bytes.length;
        int index = 0;
        int charCount = 0;
        // index is the byte position, charCount the UTF-16 chars so far and codePointIndex the
        // code points consumed.
        int codePointIndex = 0;
        while (index < length) {
            byte b = bytes[index];
            if (b >= 0) {
                int nextCodePointIndex = codePointIndex + 1;
                // Checked before validation, so the code point at the target index is never
                // validated: even a control character there returns the count.
                if (codePointIndex == offset) {
                    return charCount;
                }
                if (b != 10 && b != 13 && (b >= 0 && b < 32 || 127 <= b && b < 160) || b == 65533) {
                    return -1;
                }
                // A code point above 65535 needs a surrogate pair and counts as two chars; a
                // single byte always counts as one.
                charCount += b < 65536 ? 1 : 2;
                index++;
                // consume following single-byte code points directly
                while (true) {
                    // Each pass first commits the advance from the previous byte, then stops at
                    // the end or at a byte with its high bit set, leaving index on that byte.
                    codePointIndex = nextCodePointIndex;
                    if (index >= length) {
                        break;
                    }
                    byte next = bytes[index];
                    if (next < 0) {
                        break;
                    }
                    index++;
                    nextCodePointIndex = codePointIndex + 1;
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    if (next != 10 && next != 13 && (next >= 0 && next < 32 || 127 <= next && next < 160) || next == 65533) {
                        return -1;
                    }
                    charCount += next < 65536 ? 1 : 2;
                }
                Unit buttonController = Unit.INSTANCE;
                // Skips the update at the loop bottom, because the inner loop has already advanced
                // codePointIndex.
                continue;
            }
            int nextCodePointIndex;
            // Arithmetic shift of a signed lead byte selects its length: 0xC3 (-61) >> 5 is -2 for
            // two bytes, 0xE2 (-30) >> 4 is -2 for three, and 0xF0 (-16) >> 3 is -2 for four.
            // Continuation bytes and 0xF8 upward fail all three tests.
            if (b >> 5 == -2) {
                if (length <= index + 1) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte secondByte = bytes[index + 1];
                // A continuation byte must have 10 as its top two bits, which masking with 0xc0
                // leaves as 128.
                if ((secondByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                // Merges the payload bits into the code point: 0xC3 0xA9 gives 233.
                int cp = (b << 6) ^ secondByte ^ 3968;
                // Below 128 the value fits one byte, so this is an overlong form.
                if (cp < 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                nextCodePointIndex = codePointIndex + 1;
                if (codePointIndex == offset) {
                    return charCount;
                }
                if (cp != 10 && cp != 13 && (cp >= 0 && cp < 32 || 127 <= cp && cp < 160) || cp == 65533) {
                    return -1;
                }
                charCount += cp < 65536 ? 1 : 2;
                Unit buttonController2 = Unit.INSTANCE;
                index += 2;
            } else if (b >> 4 == -2) {
                if (length <= index + 2) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte secondByte = bytes[index + 1];
                if ((secondByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte thirdByte = bytes[index + 2];
                if ((thirdByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                // E.g. 0xE2 0x82 0xAC gives 8364.
                int cp2 = (secondByte << 6) ^ (-123008 ^ thirdByte) ^ (b << 12);
                if (cp2 < 2048) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                // Surrogate values from Character.MIN_SURROGATE up to 57344 are not allowed in
                // UTF-8.
                if (Character.MIN_SURROGATE <= cp2 && cp2 < 57344) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                nextCodePointIndex = codePointIndex + 1;
                if (codePointIndex == offset) {
                    return charCount;
                }
                if (cp2 != 10 && cp2 != 13 && (cp2 >= 0 && cp2 < 32 || 127 <= cp2 && cp2 < 160) || cp2 == 65533) {
                    return -1;
                }
                charCount += cp2 < 65536 ? 1 : 2;
                Unit buttonController3 = Unit.INSTANCE;
                index += 3;
            } else {
                if (b >> 3 != -2) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                if (length <= index + 3) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte secondByte = bytes[index + 1];
                if ((secondByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte thirdByte = bytes[index + 2];
                if ((thirdByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                byte fourthByte = bytes[index + 3];
                if ((fourthByte & 0xc0) != 128) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                // E.g. 0xF0 0x9F 0x98 0x80 gives 128512, which adds two chars.
                int cp3 = fourthByte ^ 3678080 ^ (thirdByte << 6) ^ (secondByte << 12) ^ (b << 18);
                // Values above 1114111, the highest Unicode code point, are rejected.
                if (cp3 > 1114111) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                if (Character.MIN_SURROGATE <= cp3 && cp3 < 57344) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                // A four-byte form below 65536 is overlong.
                if (cp3 < 65536) {
                    if (codePointIndex == offset) {
                        return charCount;
                    }
                    return -1;
                }
                nextCodePointIndex = codePointIndex + 1;
                if (codePointIndex == offset) {
                    return charCount;
                }
                if (cp3 != 10 && cp3 != 13 && (cp3 >= 0 && cp3 < 32 || 127 <= cp3 && cp3 < 160) || cp3 == 65533) {
                    return -1;
                }
                charCount += cp3 < 65536 ? 1 : 2;
                Unit buttonController4 = Unit.INSTANCE;
                index += 4;
            }
            codePointIndex = nextCodePointIndex;
        }
        // Reached only when the target index is at or beyond the code point count.
        return charCount;
    }

    /**
     * Lowercase hexadecimal digits in ascending order, so index i holds the digit for value i.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns the shared table itself.
     */
    public static final char[] getHexDigits() {
        return HEX_DIGITS;
    }
}
