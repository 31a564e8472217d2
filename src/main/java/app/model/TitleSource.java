package app.model;

public class TitleSource {
    // Always throws a NullPointerException.
    public String getTitle() {
        throw null;
    }
}
