package unnamed;

/** The app's hidden strings pass through here; this build decodes nothing and hands back the text as given. */
public final class StringDecoder {
    public static String decode(String text, String key) {
        return text;
    }
}
