package unnamed;

import java.nio.charset.StandardCharsets;

/** Hex text of the access key that the config fetch checks. */
public final class Alphabet {

    public static final String key = StringDecoder.decode("", "");

    /** Hex (HexTable digits) of the text's UTF-8 bytes. */
    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(HexTable.DIGITS.charAt((b >> 4) & 0xf)).append(HexTable.DIGITS.charAt(b & 0xf));
        }
        return out.toString();
    }

    /** Text of a hex string (FileHelper.fromHex). */
    public static String decode(String hex) {
        return FileHelper.fromHex(hex);
    }

    public static String combine(String prefix, String text) {
        return prefix + text;
    }
}
