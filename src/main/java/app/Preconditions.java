package app;

public class Preconditions {
    /**
     * Returns t, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return t;
    }
}
