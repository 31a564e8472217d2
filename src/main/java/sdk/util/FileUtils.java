/*
 * Small file helpers that create, delete, read and write files, check existence, and extract a zip
 * stream into a directory. unzip filters entries by prefix and rejects any entry whose canonical
 * path leaves the target directory, using isInsideDir. It copies each file entry in 1 KB chunks.
 * writeString reuses createFile to make missing parents and serializes writers on the class lock.
 * createFile and writeString log failures instead of throwing them, while unzip and readString
 * throw IOException.
 */
package sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * 创建文件或目录
     *
     * @param path   路径
     * @param isFile true 时创建文件，否则创建目录
     */
    public static File createFile(String path, boolean isFile) {
        // A null or empty path returns null. Otherwise the File is returned even when it already
        // existed, whatever its type, or when creation failed.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            if (!isFile) {
                file.mkdirs();
            } else {
                // 创建文件
                try {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }

                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logException("FileUtils", "Exception" + Log.getStackTraceString(e));
                }
            }
        }

        return file;
    }

    /**
     * Reads the stream to the end and closes it. prefix limits extraction to matching entry names,
     * and an empty prefix takes every entry.
     */
    public static void unzip(InputStream inputStream, String descDir, String prefix) throws IOException {
        ZipInputStream in = new ZipInputStream(inputStream);
        ZipEntry entry = null;
        // Canonical root for the path checks; every entry path is built from descDir in the same
        // way.
        File baseDir = new File(descDir + File.separator);

        while ((entry = in.getNextEntry()) != null) {
            String entryName = entry.getName();

            // 如果前缀和传入前缀不一致，不解压
            if (!TextUtils.isEmpty(prefix) && !entryName.startsWith(prefix)) {
                continue;
            }

            // Entries anywhere under a __MACOSX folder are skipped, even when they match the
            // prefix.
            if (entryName.contains("__MACOSX")) {
                continue;
            }

            if (entry.isDirectory()) {
                // Directory entry names end in a slash, which is dropped before resolving; for
                // example, assets/img/ becomes assets/img.
                entryName = entryName.substring(0, entryName.length() - 1);
                File file = new File(descDir + File.separator + entryName);
                // A name such as ../x resolves outside baseDir, so extraction stops with an
                // IOException after the stream is closed.
                if (!isInsideDir(baseDir, file)) {
                    in.close();
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (file.exists()) {
                    continue;
                } else {
                    file.mkdirs();
                }
                continue;
            }

            File file = new File(descDir + File.separator + entryName);
            if (!isInsideDir(baseDir, file)) {
                in.close();
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            if (file.exists()) {
                // An existing file ends the whole loop, not just this entry. Later entries are not
                // extracted, and the stream is then closed below.
                break;
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read = 0;
                // in.read returns only the current entry's bytes and -1 at its end, so each file
                // receives exactly its own entry.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                }
            } finally {
                out.close();
            }
        }

        in.close();
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The added separator stops a sibling such as /data/out2 from matching /data/out. The
        // second test accepts the base directory itself.
        return filePath.startsWith(basePath) || (filePath + File.separator).equals(basePath);
    }

    /**
     * 删除文件或目录
     *
     * @param filePath 文件路径
     */
    public static void deleteRecursively(String filePath) {
        // Depth-first: files are deleted and subdirectories recursed, then the emptied directory
        // itself is removed. Delete results are ignored.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        String[] files = file.list();
        // list returns null when the path cannot be read as a directory, and the directory is then
        // left in place.
        if (files == null) {
            return;
        }
        for (String f : files) {
            if (f == null) {
                continue;
            }
            String filePathTmp = "";
            // Avoids a doubled separator when filePath already ends with one.
            if (filePath.endsWith(File.separator)) {
                filePathTmp = filePath + f;
            } else {
                filePathTmp = filePath + File.separator + f;
            }
            File fileTmp = new File(filePathTmp);
            if (fileTmp.isFile()) {
                fileTmp.delete();
            }

            if (fileTmp.isDirectory()) {
                deleteRecursively(filePathTmp);
            }
        }
        file.delete();
    }

    /**
     * 写入文件
     *
     * @param content  写入内容
     * @param filePath 文件路径
     */
    public static void writeString(String content, String filePath) {
        // Null or empty content writes nothing, so an existing file keeps its old contents rather
        // than being emptied.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The class lock serializes writers within this process only.
        synchronized (FileUtils.class) {
            File file = new File(filePath);
            if (!file.exists()) {
                createFile(file.getPath(), true);
            }
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates, so the file holds only the new content. getBytes
                // uses the platform default charset.
                fos = new FileOutputStream(file);
                fos.write(content.getBytes());
            } catch (Exception e) {
                Logger.logException("FileUtils", "Exception" + Log.getStackTraceString(e));
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return boolean
     */
    public static boolean fileExists(String filePath) {
        // A null or empty path counts as absent.
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        }

        return false;
    }

    /**
     * 读取文件内容，文件不存在时返回 null
     *
     * @return String
     * @throws IOException
     */
    public static String readString(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = new FileInputStream(file);
        // The buffer is sized by available and filled by one read call, and the bytes decode with
        // the platform default charset.
        int length = fis.available();
        byte[] buffer = new byte[length];
        fis.read(buffer);

        String result = new String(buffer);
        fis.close();
        return result;
    }
}
