package unnamed;

// Hides the app's strings beside StringDecoder: it decodes nothing and hands its text back.
public class CryptoUtil {
    public static final String key = StringDecoder.decode("", "");

    public static String decrypt(String text, String key) {
        return text;
    }

    // VpnConfigDialog stores and shows its fields through these, as ConfigDialog does through FileHelper
    public static String encryptText(String text) {
        return FileHelper.encryptText(text);
    }

    public static String decryptText(String text) {
        return FileHelper.decryptText(text);
    }

    public static String prepareText(String text) {
        return text;
    }

    public static String convertText(String text) {
        return text;
    }
}
