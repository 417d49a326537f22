package unnamed;

// Hides the app's strings beside StringDecoder: it decodes nothing and hands its text back.
public class CryptoUtil {
    public static final String key = StringDecoder.decode("", "");

    public static String decrypt(String text, String key) {
        return text;
    }
}
