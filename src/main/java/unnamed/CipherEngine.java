package unnamed;

import java.util.ArrayList;
import java.util.List;

// Runs text through its steps in turn; the steps hide the app's strings and decode nothing.
public class CipherEngine {
    private final List<CipherStep> steps = new ArrayList<>();

    public void addStep(CipherStep step) {
        steps.add(step);
    }

    public String apply(String input, int key) {
        String output = input;
        for (CipherStep step : steps) {
            output = step.apply(output, key);
        }
        return output;
    }
}
