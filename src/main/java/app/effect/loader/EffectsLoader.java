package app.effect.loader;

import android.content.Context;

import app.model.Effect;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the effects unzipped into the effects folder (ResourceDirs.getEffectsDir, filled from the
 * remote config's effect zip): each folder there is one MV template.
 */
public class EffectsLoader {
    private final Context context;

    private EffectsLoader(Context context) {
        this.context = context;
    }

    public static EffectsLoader create(Context context) {
        return new EffectsLoader(context.getApplicationContext());
    }

    /**
     * Answers on the caller's thread: the templates in name order, or -4004 when there is none.
     */
    public void loadLocal(Listener listener) {
        List<Effect> list = new ArrayList<>();
        File[] files = new File(ResourceDirs.getEffectsDir(context)).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    Effect effect = new Effect();
                    effect.setId(file.getName());
                    effect.setFileName(file.getName());
                    effect.setPath(file.getAbsolutePath());
                    list.add(effect);
                }
            }
        }
        if (list.isEmpty()) {
            listener.onFailure(-4004, "没有MV资源包");
        } else {
            listener.onLoaded(list, true);
        }
    }

    public interface Listener {
        void onLoaded(List<Effect> list, boolean preset);

        void onFailure(int code, String msg);
    }
}
