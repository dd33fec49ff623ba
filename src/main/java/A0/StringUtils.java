package A0;

/**
 * String checks used by ConfigStore.
 */
public class StringUtils {

    /**
     * True when the text is null, empty or only whitespace.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True when the text has at least one non-whitespace character.
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
