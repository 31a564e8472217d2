package app.model;

/**
 * The monitor of a batch download: it hears each effect finish. A caller overrides notifyChanged.
 */
public class TitleSource {
    private final String title;

    public TitleSource(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void notifyChanged() {
    }
}
