/*
 * Shows a dialog with a captcha image decoded from Base64 and an input box, and forwards the typed
 * code or a refresh request to a CaptchaListener. newInstance stores the data and scenario in the
 * arguments, onCreate reads them back, onCreateDialog inflates the view and draws the first image,
 * and onStart wires the OK and cancel buttons. The listener lives only in a field set by
 * newInstance or setListener, not in the arguments. The host calls reloadCaptcha to swap the image
 * after a refresh or a rejected code while the dialog stays open.
 */
package login.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;

public class CaptchaDialogFragment extends DialogFragment {

    /**
     * Holds the latest image data; each showCaptchaImage call replaces it.
     */
    private String captchaData;
    private int captchaScenario;

    private EditText captchaEdit;
    private ImageView captchaImage;
    private View changeBtn;
    private View okBtn;
    private View cancelBtn;
    private CaptchaListener listener;

    public static CaptchaDialogFragment newInstance(String captchaData, int scenario,
                                                    CaptchaListener listener) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("captcha_data", captchaData);
        bundle.putInt("captcha_scenario", scenario);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void reloadCaptcha(String captchaData, String errorMessage) {
        // Reuses the scenario from the arguments or from the last showCaptchaImage call, so only
        // the image changes.
        showCaptchaImage(captchaData, errorMessage, captchaScenario);
    }

    public void showCaptchaImage(String data, String errorMessage, int scenario) {
        this.captchaScenario = scenario;
        this.captchaData = data;

        // Before onCreateDialog binds captchaImage, this call only stores the data and scenario.
        // onCreateDialog later draws the image from them.
        if (captchaImage != null) {
            ViewGroup.LayoutParams params = captchaImage.getLayoutParams();
            try {
                // Null or undecodable data ends in an exception: decodeByteArray yields null for
                // bytes that are not an image, and reading its width then throws. The catch
                // collapses the image to height 0.
                byte[] decoded = Base64.decode(captchaData, Base64.NO_PADDING);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                captchaImage.setImageBitmap(bitmap);

                if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    params.width = getResources().getDimensionPixelSize(ResourceUtils.getInstance().getResId("dimen", "capture_image_width"));
                    // Keeps the bitmap's aspect ratio at the fixed width, multiplying before
                    // dividing in integer math. For example, a 120x40 bitmap with a 300 px width
                    // gives 300*40/120 = 100 px.
                    params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                } else {
                    params.height = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                params.height = 0;
            }
        }
    }

    @Override
    public void onStart() {
        // The buttons are bound in onCreateDialog, which runs before onStart, so they exist here.
        // Each onStart sets the listeners again.
        super.onStart();

        // 监听按钮的被点击事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // An empty code shows a toast and leaves the dialog open. Without a listener,
                    // OK only calls dismiss().
                    if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                        ToastUtils.showToast(v.getContext(), ResourceUtils.getInstance().getResId("string", "error_captcha_empty"));
                    } else {
                        // Confirming does not dismiss the dialog. The listener decides whether to
                        // close it or call reloadCaptcha with a new image.
                        listener.onConfirm(captchaEdit.getText().toString(), captchaScenario);
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The arguments are read without a null check, so the dialog needs the bundle that
        // newInstance builds. A missing scenario key reads as 0.
        captchaData = arguments.getString("captcha_data");
        captchaScenario = arguments.getInt("captcha_scenario");
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_input_captcha_dialog"), null);
        captchaImage = view.findViewById(ResourceUtils.getInstance().getResId("id", "captcha"));
        changeBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "change_btn"));
        captchaEdit = view.findViewById(ResourceUtils.getInstance().getResId("id", "captcha_edit"));
        okBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "ok"));
        okBtn.setSelected(true);
        cancelBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "cancel"));

        // The first draw uses the values read in onCreate, with an empty error message.
        showCaptchaImage(captchaData, "", captchaScenario);

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog recreated by the system has no listener, as OK allows for.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * onRefresh is called from the change button, and onConfirm from OK with the non-empty typed
     * code and the current scenario.
     */
    public interface CaptchaListener {
        void onRefresh();

        void onConfirm(String code, int scenario);
    }
}
