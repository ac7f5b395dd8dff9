/*
 * Provides static helpers that decode raw ticket bytes and format values for display. Integers are
 * read big-endian, dates come from BCD or bit-packed words, and text is decoded with ISO-8859-15,
 * Cp437 or UTF-8. Hex, cent, binary and localized date formatting turn the results into strings.
 * Offsets are not range-checked, so reading past an array end throws
 * ArrayIndexOutOfBoundsException. The only shared state is the two formatters, which are built
 * once.
 */
package de.allator.ticketreader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Data conversion utils.
 */
public abstract class TicketDataUtils {

    /**
     * Both formatters take Locale.getDefault() when the class initializes, so later locale changes
     * do not affect them; DateTimeFormatter is immutable and can be shared across threads.
     */
    public static final DateTimeFormatter dateTimeFormatter =
            DateTimeFormatter
                    .ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(Locale.getDefault());
    public static final DateTimeFormatter dateFormatter =
            DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault());

    /**
     * Creates a byte array from a hex String
     */
    public static byte[] hexToBytes(String s) {
        // Two characters make one byte, for example "1F" gives 1 * 16 + 15 = 31. An odd length
        // throws StringIndexOutOfBoundsException on the last pair. A non-hex character makes
        // Character.digit return -1, which is folded into the byte value.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    // finds the first occurrence of a byte in an array begin searching by offset
    public static int indexOfByte(byte[] data, int offset, byte match) {
        // Returns -1 when the byte is absent or offset is at or past the array end.
        for (int i = offset; i < data.length; i++) {
            if (data[i] == match)
                return i;
        }
        return -1;
    }

    /**
     * An empty string returns true.
     */
    public static boolean isAlphanumeric(String t) {
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isLetterOrDigit(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // is string numeric
    public static boolean isNumeric(String t) {
        // An empty string returns true; Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isDigit(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static byte[] copyRange(byte[] data, int offset, int end) {
        // end is exclusive. An end beyond data.length pads the copy with zero bytes, and offset
        // greater than end throws IllegalArgumentException.
        return Arrays.copyOfRange(data, offset, end);
    }

    public static String toHex(byte[] data) {
        // Each byte becomes two uppercase hex digits taken as an unsigned value, so (byte) 0xAB
        // gives "AB".
        if (data == null)
            return "";

        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public static String toHexRange(byte[] data, int offset, int length) {
        if (data == null)
            return "";

        StringBuilder builder = new StringBuilder();
        // No bounds check is made; offset + length beyond the array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02X", data[i + offset]));
        }
        return builder.toString();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null)
            return null;
        // Uses the system default zone, so the result depends on the device zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static String intToHex(int s) {
        // Only the low 16 bits are kept: 258 gives "0102", and 0x12345 gives "2345".
        byte[] b = new byte[2];
        b[0] = (byte) ((s & 0xff00) >>> 8);
        b[1] = (byte) (s & 0x00ff);
        return toHex(b);
    }

    public static CharSequence sanitize(String name) {
        // replace all characters other than letters, digits, spaces and newlines by a space
        StringBuilder result = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // Null gives an empty string. Tabs and punctuation become spaces, for example
                // "a-b" gives "a b", while isSpaceChar keeps Unicode space characters.
                if (Character.isAlphabetic(c) || Character.isDigit(c) || Character.isSpaceChar(c) || c == '\n')
                    result.append(c);
                else
                    result.append(' ');
            }
        }
        return result.toString();
    }

    /**
     * Format money in cent to a decimal point money string
     *
     * @param value money
     * @return formated string
     */
    public static String formatCents(int value) {
        // The sign is handled separately so the cents are never negative. For example, -1234 gives
        // "-12.34" and 5 gives "0.05". The dot is literal, so the separator does not follow the
        // locale.
        int vval = Math.abs(value);
        String pre = value < 0 ? "-" : "";
        return String.format(Locale.getDefault(), "%s%d.%02d", pre, vval / 100, vval % 100);
    }

    public static String toBinary16(int s) {
        // Left-pads with zeros to at least 16 digits, so 5 gives "0000000000000101". Values above
        // 0xFFFF give more digits, and negative values give 32.
        return String.format("%16s", Integer.toBinaryString(s)).replace(" ", "0");
    }

    public static String formatDate(LocalDate date) {
        if (date == null)
            return "";
        return dateFormatter.format(date);
    }

    public static String formatTimestamp(LocalDateTime date) {
            // Same output as formatDateTime, including "" for null.
            return formatDateTime(date);
    }
    public static String formatDateTime(LocalDateTime date) {
        if (date == null)
            return "";
        return dateTimeFormatter.format(date);
    }

    public static String formatHex4(int value) {
        // At least four uppercase hex digits, so 10 gives "000A"; larger values are not truncated.
        return String.format("%04X", value);
    }

    public static int readUInt16(byte[] data, int offset) {
        // Big-endian unsigned read: bytes 0x01 0x02 give 258.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static int readUInt24(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
    }

    public static int readInt32(byte[] data, int offset) {
        // A set top bit yields a negative int. readUInt32 returns a long instead, so 0xFFFFFFFF
        // reads as 4294967295 there.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) |
                ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static long readUInt32(byte[] data, int offset) {
        return (((long) (data[offset] & 0xFF)) << 24) | (((long) (data[offset + 1] & 0xFF)) << 16) |
                (((long) (data[offset + 2] & 0xFF)) << 8) | ((long) (data[offset + 3] & 0xFF));
    }

    public static int readUnsignedByte(byte[] data, int offset) {
        return (data[offset] & 0xFF);
    }

    public static int readInt16(byte[] data, int offset) {
        // Two's complement conversion: bytes 0xFF 0xFE give 65534, which becomes -2.
        int value = ((data[offset] & 0xFF) << 8) | (data [offset + 1] & 0xFF);
        if (value > 32767)
                value = value - 65536;
        return value;
    }

    public static int bcdToInt(byte bcd) {
        byte upperBits = (byte) (((bcd & 0xF0) >>> 4) & 0x0F);
        byte lowerBits = (byte) (bcd & 0x0F);
        // The nibbles are joined as decimal text, so 0x25 gives "2" + "5" = 25. A nibble above 9
        // adds two digits, for example 0x1A gives "1" + "10" = 110.
        return Integer.parseInt(String.valueOf(upperBits) + lowerBits);
    }

    public static String bcdToString(byte[] data, int offset, int endOffset) {
        StringBuilder result = new StringBuilder();
        for (int i = offset; i < endOffset; i++) {
            // Each nibble is offset from '0' with no range check, so nibble 0xA appends ':'.
            char upperBits = (char) (((data[i] & 0xF0) >>> 4) & 0x0F);
            result.append((char) (upperBits + '0'));
            char lowerBits = (char) (data[i] & 0x0F);
            result.append((char) (lowerBits + '0'));
        }
        return result.toString();
    }

    public static LocalDate parseDate(String str) {
        // Expects exactly day, month and four-digit year with no separators; other text throws
        // DateTimeParseException.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyy", Locale.US);
        return LocalDate.parse(str, formatter);
    }


    public static LocalDateTime readDateTime(byte[] data, int offset) {
        // The first big-endian word packs day in bits 0-4, month in bits 5-8 and a year offset
        // from 1990 in bits 9-15. The second word packs hour in bits 11-15, minute in bits 5-10
        // and seconds divided by two in bits 0-4. An all-zero date returns null even if the time
        // word is set.
        int datePart = readUInt16(data, offset);
        int timePart = readUInt16(data, offset + 2);

        int day = datePart & 0x001F;
        int month = (datePart >>> 5) & 0x000F;
        int year = (datePart >>> 9) & 0x007F;

        if (day == 0 && month == 0 && year == 0)
            return null;

        int hour = (timePart >>> 11) & 0x001F;   // 5 bits
        int minute = (timePart >>> 5) & 0x003F; // 6 bits
        int second = (timePart & 0x001F) * 2;  // 5 bits, in steps of 2 seconds: 0-59s

        // Clamping keeps LocalDateTime.of from rejecting the fields; the raw seconds can reach 31
        // * 2 = 62, which is clamped to 59. A month of 13-15 or a day too large for its month
        // still throws DateTimeException.
        if (hour >= 24)
            hour = 23;
        if (minute > 59)
            minute = 59;
        if (second > 59)
            second = 59;

        return LocalDateTime.of(1990 + year, month == 0 ? 1 : month, day == 0 ? 1 : day,
                hour, minute, second);
    }


    public static LocalDate readDate(byte[] data, int offset) {
        // Four BCD bytes give century, year, month and day; for example, 0x12 0x34 yields year 12
        // * 100 + 34 = 1234. Both all zeros and year 1, month 1, day 1 (bytes 00 01 01 01) return
        // null. Any other invalid field throws DateTimeException.
        int year = bcdToInt(data[offset]) * 100 + bcdToInt(data[offset + 1]);
        int month = bcdToInt(data[offset + 2]);
        int day = bcdToInt(data[offset + 3]);

        if (year == 0 && month == 0 && day == 0)
            return null;
        if (year == 1 && month == 1 && day == 1)
            return null;

        return LocalDate.of(year, month, day);
    }

    /**
     * Decodes a byte array to String. The current implementation
     * uses ISO 8859-15
     */
    public static String decodeLatin1(byte[] data, int offset, int end) {
        // end is exclusive. Despite the method name, the bytes are decoded as ISO-8859-15.
        return new String(Arrays.copyOfRange(data, offset, end), Charset.forName("ISO-8859-15"));
    }

    /**
     * Decodes a byte array to String. The current implementation
     * uses DOS
     */
    public static String decodeCp437(byte[] data, int offset, int end) {
        // Only UnsupportedCharsetException triggers the ISO-8859-15 fallback; the range rules are
        // the same as in decodeLatin1.
        try {
            return new String(Arrays.copyOfRange(data, offset, end), Charset.forName("Cp437"));
        } catch (UnsupportedCharsetException e) {
            // Cp437 not supported on this device.
            // Fallback to ISO 8859-15
            return decodeLatin1(data, offset, end);
        }
    }

    /**
     * Decodes a byte array to String
     */
    public static String decodeUtf8(byte[] data, int offset, int end) {
        // end is exclusive; malformed UTF-8 sequences are replaced with U+FFFD by the String
        // constructor.
        return new String(Arrays.copyOfRange(data, offset, end), StandardCharsets.UTF_8);
    }


}
