package media.kit.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL off the main thread and shows it in a view while the fragment is still
 * added; a failed load leaves the view as it is.
 */
public class ImageLoader {
    private final Fragment fragment;
    private String url;

    private ImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(fragment);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        final String source = url;
        if (TextUtils.isEmpty(source) || view == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.isAdded()) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }.start();
    }
}
