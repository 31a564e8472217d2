package analytics.collector;

import android.content.Context;

/**
 * Holds the context from which CdidCollector reads the client device id.
 */
public class CdidProvider {

    public final Context context;

    public CdidProvider(Context context) {
        this.context = context;
    }
}
