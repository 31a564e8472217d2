package app.effect.capture;

import androidx.fragment.app.Fragment;

/**
 * The screen-recording screen of MobileActivity's flow 15. Nothing in the program starts that flow
 * or records the screen yet, so it shows nothing.
 */
public class ScreenCaptureFragment extends Fragment {
}
