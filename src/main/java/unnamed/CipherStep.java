package unnamed;

// One step of CipherEngine: it hides the app's strings, so it decodes nothing and hands the text back.
public class CipherStep {
    public String apply(String input, int key) {
        return input;
    }
}
