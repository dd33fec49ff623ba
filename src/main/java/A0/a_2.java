package A0;

/**
 * Renamed string checks used by ConfigStore.
 */
public class a_2 {

    /**
     * True when the text is null, empty or only whitespace.
     */
    public static boolean c(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when the text has at least one non-whitespace character.
     */
    public static boolean f(String text) {
        return !c(text);
    }
}
