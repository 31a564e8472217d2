package app.track.api;

/**
 * Told once by AppConfig when the install id is known.
 */
public interface IdListener {

    void onIdInfo(IdInfo info);

    class IdInfo {
        public final String installId;

        public IdInfo(String installId) {
            this.installId = installId;
        }
    }
}
