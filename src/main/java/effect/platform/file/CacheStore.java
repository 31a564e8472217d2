package effect.platform.file;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class CacheStore {
    /**
     * The URLs an effect's file is served at: its file URL, or none.
     */
    public static List<String> toList(String fileUrl) {
        return TextUtils.isEmpty(fileUrl) ? Collections.<String>emptyList()
                : Collections.singletonList(fileUrl);
    }
}
