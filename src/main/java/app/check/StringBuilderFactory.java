package app.check;

public final class StringBuilderFactory {
    public static StringBuilder of(String initialValue) {
        return new StringBuilder().append(initialValue);
    }
}
