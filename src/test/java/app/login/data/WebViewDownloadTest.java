/*
 * Checks that saving an image from an in-app browser page writes it to the gallery folder on
 * external storage. The server serves a 3000-byte image, the game activity starts the SDK, and
 * external storage is marked mounted. A BrowserFragment is added to a plain host activity. The
 * test then fakes a long press on the image, picks the first dialog item, and waits until the file
 * is as long as the image before comparing the bytes. DeviceDownloadManager is installed as a
 * shadow through the Config annotation.
 */
package app.login.data;

import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alranix.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.unity.GameActivity;
import login.fragment.BrowserFragment;
import stub.device.DeviceDownloadManager;
import stub.server.GameServer;
import stub.server.LogRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSdk.await;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public class WebViewDownloadTest {

    @Test
    public void anImageLongPressedInAPageIsSavedToTheGallery() throws Exception {
        GameServer server = GameServer.start();
        // The same 3000 bytes are served as the body and then expected in the saved file.
        byte[] image = LogRoutes.content("/gallery/cat.png", 3000);
        server.route("/gallery/cat.png", request -> GameServer.Response.bytes(image, "image/png"));
        Robolectric.buildActivity(GameActivity.class).setup();
        // Marked mounted so that the external storage directory is available for the saved file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // a page of the in-app browser
        Bundle args = new Bundle();
        args.putString("extra_url", server.baseUrl() + "/gallery/");
        BrowserFragment browser = new BrowserFragment();
        browser.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        WebView page = browser.getView().findViewById(R.id.ss_webview);
        // a secure page loads no plain-http parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // the player long-presses an image of the page and picks "save image"
        String url = server.baseUrl() + "/gallery/cat.png";
        // The hit test result tells the long-press handler that an image at url was pressed; a
        // true return means the handler took the press.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        // The first item of the dialog is the save-image choice the player picks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        File saved = new File(Environment.getExternalStorageDirectory(), GalleryConfig.path + "/cat.png");
        // The file may be written in pieces, so the wait is on its length before all of its bytes
        // are read.
        await(() -> saved.length() >= image.length);
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
    }
}
