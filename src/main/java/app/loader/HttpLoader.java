/*
 * Tries the effect's URLs one at a time, writing the first stream that opens and reads through to
 * the effect's zip path. It reports percent progress as each chunk is written. If every URL fails
 * it throws the last failure. Otherwise it unzips into the effect's unzip path and returns an
 * EffectRequest for the effect with no error. The work runs inside the ResultWrapper's run, so it
 * happens only when the wrapper executes.
 */
package app.loader;

import android.content.Context;

import app.model.Effect;
import effect.platform.file.StreamUtils;
import lib.suite.base.framework.common.net.Request;
import lib.suite.base.framework.common.net.http.Fetcher;
import media.effects.sdk.platform.core.effect.call.ResultWrapper;
import media.effects.sdk.platform.core.effect.download.result.EffectRequest;
import media.effects.sdk.platform.core.effect.request.DownloadRequest;
import network.loader.StreamLoader;
import sdk.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads an effect's zip from the first of its URLs that answers to the effect's zip path,
 * telling the progress in percent, then unzips it into the effect's unzip path.
 */
public class HttpLoader implements Loader {
    private final StreamLoader streamLoader;

    public HttpLoader(Context context) {
        this.streamLoader = new StreamLoader(new Fetcher(), context);
    }

    @Override
    public ResultWrapper<EffectRequest> load(final DownloadRequest request) {
        return new ResultWrapper<EffectRequest>() {
            @Override
            protected EffectRequest run() throws Exception {
                Effect effect = request.getEffect();
                // An empty URL list leaves this error in place, so the load fails with "no URL
                // for" and the file name.
                Exception failure = new IOException("no URL for " + effect.getFileName());
                for (String url : request.getUrls()) {
                    try {
                        download(url, new File(effect.getZipPath()));
                        // A success clears the earlier failures and stops the loop; otherwise each
                        // failed URL overwrites failure, so the last one is thrown.
                        failure = null;
                        break;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                if (failure != null) {
                    throw failure;
                }
                try (InputStream in = new FileInputStream(effect.getZipPath())) {
                    FileUtils.unzip(in, effect.getUnzipPath(), null);
                } catch (IOException e) {
                    // No half-unzipped folder stays behind: the file cache would take it for a download.
                    FileUtils.deleteRecursively(effect.getUnzipPath());
                    throw e;
                }
                return new EffectRequest(effect, null);
            }

            private void download(String url, File zip) throws Exception {
                Request fetch = new Request(url);
                InputStream in = streamLoader.openStream(fetch);
                // The zip's folder is created first, so a fresh effect folder does not make
                // FileOutputStream fail.
                zip.getParentFile().mkdirs();
                // FileOutputStream truncates the file, so bytes left by a failed earlier URL are
                // overwritten rather than appended to.
                try (OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[8192];
                    long loaded = 0;
                    int percent = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        loaded += n;
                        // With a reported length of 2000 and 500 bytes loaded, now is 500 * 100 /
                        // 2000 = 25. A length of zero or less keeps now at 0, so progress is
                        // reported only once.
                        int now = fetch.getLength() > 0 ? (int) (loaded * 100 / fetch.getLength()) : 0;
                        // Reporting only on change limits the calls to about 101, however many 8
                        // KB chunks arrive.
                        if (now != percent) {
                            percent = now;
                            progress(percent, fetch.getLength());
                        }
                    }
                } finally {
                    // The input stream is closed whether or not writing failed; the output is
                    // closed by the try-with-resources.
                    StreamUtils.closeQuietly(in);
                }
            }
        };
    }
}
