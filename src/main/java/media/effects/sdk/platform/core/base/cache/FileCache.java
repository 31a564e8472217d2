package media.effects.sdk.platform.core.base.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The platform's files: the effects unzipped in the effect folder and the cached panel lists.
 */
public class FileCache {
    private final File effectDir;

    public FileCache(File effectDir) {
        this.effectDir = effectDir;
    }

    /**
     * Whether the effect of this file name is already unzipped in the effect folder.
     */
    public boolean contains(String fileName) {
        return !TextUtils.isEmpty(fileName) && new File(effectDir, fileName).isDirectory();
    }

    /**
     * The file at path, or null when there is none.
     */
    public InputStream openStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Writes data to the file at path, creating its folder.
     */
    public void save(String path, byte[] data) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
