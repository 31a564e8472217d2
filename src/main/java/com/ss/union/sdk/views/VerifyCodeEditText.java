/*
 * Shows a fixed-length code entry as one centered EditText with a bar drawn under each place.
 * setConfig applies a Config's length, input type, text size, color and cursor. onDraw reads the
 * same Config on each draw to lay out and color the bars. A TextWatcher reports the code to the
 * listener whenever the text reaches codeLength.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Input for a verification code of a fixed length, a line under each place. When the last place
 * is typed the listener gets the code.
 */
public class VerifyCodeEditText extends EditText {

    private final Paint linePaint = new Paint();
    private Config config = new Config();
    private OnTextFinishListener onTextFinishListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Without a background, the drawn bars are the only underline.
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time a change leaves the text at exactly codeLength; the length
                // filter keeps the text from going past it.
                if (s.length() == config.codeLength && onTextFinishListener != null) {
                    onTextFinishListener.onTextFinish(s.toString());
                }
            }
        });
        // Applies the default Config, so the field is usable before any setConfig call.
        setConfig(config);
    }

    public void setConfig(Config config) {
        this.config = config;
        // The LengthFilter stops input past codeLength and replaces any filters set earlier.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.codeLength)});
        // Only 0 selects digits; any other value gives plain text.
        setInputType(config.inputType == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        setTextColor(config.textColor);
        setCursorVisible(config.cursorEnabled);
        // Redraws so the bar count and colors follow the new Config.
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.onTextFinishListener = listener;
    }

    public void clear() {
        setText("");
    }

    public void requestInput() {
        KeyboardUtils.showKeyboard(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A codeLength of zero or less leaves nothing to split into places, so no bars are drawn.
        if (!config.lineEnabled || config.codeLength <= 0) {
            return;
        }
        // itemSpacing is in dp and is scaled to pixels here, while lineHeight is used as pixels.
        float spacing = config.itemSpacing * getResources().getDisplayMetrics().density;
        // Example: a 400 px wide view with 4 places and 10 dp spacing at density 2 gives a spacing
        // of 20 and a bar width of (400 - 60) / 4 = 85, with bars starting at 0, 105, 210 and 315.
        float width = (getWidth() - spacing * (config.codeLength - 1)) / config.codeLength;
        float top = getHeight() - config.lineHeight;
        for (int i = 0; i < config.codeLength; i++) {
            // The bar at index length() is the next place to fill, so only it takes focusLineColor
            // while focused; once all places are filled, no bar does.
            linePaint.setColor(i == length() && isFocused() ? config.focusLineColor : config.lineColor);
            float left = i * (width + spacing);
            canvas.drawRect(left, top, left + width, getHeight(), linePaint);
        }
    }

    public interface OnTextFinishListener {
        void onTextFinish(String code);
    }

    /**
     * The look of the input: lengths in px (spacing in dp), text size in sp, inputType 0 for
     * digits.
     */
    public static class Config {
        /**
         * The view reads these package-private fields directly. Filters, input type, text size,
         * text color and cursor are copied onto the view only in setConfig, so changing them on an
         * applied Config takes effect after setConfig is called again. onDraw reads the line
         * fields on each draw.
         */
        int codeLength = 4;
        int inputType;
        int textSize = 24;
        int textColor = Color.BLACK;
        int lineColor = Color.LTGRAY;
        int focusLineColor = Color.DKGRAY;
        int errorLineColor = Color.RED;
        int cursorColor = Color.DKGRAY;
        int lineHeight = 2;
        int itemSpacing;
        boolean cursorEnabled = true;
        boolean lineEnabled = true;

        public void setCodeLength(int codeLength) {
            this.codeLength = codeLength;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setLineColor(int lineColor) {
            this.lineColor = lineColor;
        }

        public void setFocusLineColor(int focusLineColor) {
            this.focusLineColor = focusLineColor;
        }

        public void setErrorLineColor(int errorLineColor) {
            this.errorLineColor = errorLineColor;
        }

        public void setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
        }

        public void setLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
        }

        public void setItemSpacing(int itemSpacing) {
            this.itemSpacing = itemSpacing;
        }

        public void setCursorEnabled(boolean cursorEnabled) {
            this.cursorEnabled = cursorEnabled;
        }

        public void setLineEnabled(boolean lineEnabled) {
            this.lineEnabled = lineEnabled;
        }
    }
}
