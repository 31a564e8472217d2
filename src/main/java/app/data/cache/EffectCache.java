package app.data.cache;

import android.text.TextUtils;

import app.model.Effect;

import java.io.File;
import java.util.List;

public class EffectCache {
    /**
     * Places the effects of panel key in the effect folder dir: each one's zip is
     * "dir/fileName.zip" and it unzips into "dir/fileName", unless its paths are set already.
     */
    public static void saveEffects(String dir, String key, List<Effect> effects) {
        for (Effect effect : effects) {
            if (TextUtils.isEmpty(effect.getZipPath()) || TextUtils.isEmpty(effect.getUnzipPath())) {
                effect.setZipPath(dir + File.separator + effect.getFileName() + ".zip");
                effect.setUnzipPath(dir + File.separator + effect.getFileName());
            }
        }
    }
}
