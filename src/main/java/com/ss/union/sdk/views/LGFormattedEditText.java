/*
 * Keeps a text field grouped with spaces while the user types. A TextWatcher strips all spaces,
 * regroups the text by formatStyle, and writes the result back only when it differs. The
 * formatting flag stops that write-back from re-entering the watcher.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that groups what is typed with spaces, by default 3-4-4 as a phone number
 * ("138 0013 8000"). getRealText gives the text without the spaces.
 */
public class LGFormattedEditText extends EditText {

    private String formatStyle = "344";
    private boolean formatting;

    public LGFormattedEditText(Context context) {
        this(context, null);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Spaces the user types are stripped too, so only the style decides where spaces
                // go.
                String formatted = format(s.toString().replace(" ", ""));
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    // Replacing the text triggers this watcher again; the flag set just before
                    // makes that nested call return at once.
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /**
     * The group sizes as digits, e.g. "344"; text past the last group stays in that group.
     */
    public void setFormatStyle(String style) {
        this.formatStyle = style;
        // Setting the text again runs the watcher, so the field is regrouped in the new style at
        // once.
        setText(getRealText());
    }

    public String getRealText() {
        return getText().toString().replace(" ", "");
    }

    public String getPhone() {
        return getRealText();
    }

    /**
     * Trace for "13800138000" with "344": the groups cover 0..3 and 3..7, and the last group takes
     * the rest, giving "138 0013 8000". Empty text gives an empty string.
     */
    private String format(String raw) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < formatStyle.length() && pos < raw.length(); i++) {
            // A group's size is its style digit read as a number ('4' - '0' = 4), cut short at the
            // end of the text; the last group has no limit.
            int end = i == formatStyle.length() - 1 ? raw.length()
                    : Math.min(raw.length(), pos + (formatStyle.charAt(i) - '0'));
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(raw, pos, end);
            pos = end;
        }
        return sb.toString();
    }
}
