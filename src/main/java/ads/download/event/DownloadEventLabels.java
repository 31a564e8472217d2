/*
 * The reported labels live in a read-only set, so callers cannot add any at run time; a new label
 * means editing this list.
 */
package ads.download.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 需要上报的下载事件 label
 */
public class DownloadEventLabels {
    public static final Set<String> REPORTED_LABELS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "click", "download_finish", "download_failed", "install_window_show", "install_finish")));
}
