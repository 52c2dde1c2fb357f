/*
 * Builds a new StringBuilder already holding the given initial text.
 */
package app.check;

public final class StringBuilderFactory {
    public static StringBuilder create(String initialValue) {
        return new StringBuilder().append(initialValue);
    }
}
