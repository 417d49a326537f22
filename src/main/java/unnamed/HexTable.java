package unnamed;

// The hex digits FileHelper.fromHex looks its nibbles up in.
public class HexTable {
    public static final String DIGITS = "0123456789ABCDEF";
}
