package sdk.util;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthHandlerTest {

    private static class RecordingView implements AuthHandler.LoginView {
        final List<Integer> received;

        RecordingView(List<Integer> received) {
            this.received = received;
        }

        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
        }
    }

    @Test
    public void deliversToItsViewAndDropsMessagesOnceTheViewIsGone() {
        List<Integer> received = new ArrayList<>();
        RecordingView view = new RecordingView(received);
        AuthHandler handler = new AuthHandler(view);

        handler.sendEmptyMessage(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(10, (int) received.get(0));

        WeakReference<RecordingView> ref = new WeakReference<>(view);
        view = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        handler.sendEmptyMessage(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
