package unnamed;

// Hides the app's stored configs beside StringDecoder: it decodes nothing and hands the text back.
public class AesCipher {
    public static String decrypt(String text, String key) {
        return text;
    }
}
