/*
 * Mirrors the text of a hidden EditText into four TextView boxes, one character each. It reports
 * to a listener when the input shrinks or reaches four characters. Views are found by name through
 * ResourceUtil, so the xy_security_code layout must hold tv_code1 to tv_code4 and et_code.
 */
package com.bradara.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradara.sdk.utils.res.ResourceUtil;

/**
 * Four boxes for a 4-character code, fed by a transparent EditText lying over them.
 */
public class SecurityCodeView extends RelativeLayout {

    public interface InputCompleteListener {
        void inputComplete(String code);

        void deleteContent(boolean isDelete);
    }

    private final TextView[] mBoxes = new TextView[4];
    private EditText mInput;
    private InputCompleteListener mListener;
    /**
     * Length after the previous change, used to tell a deletion from typing.
     */
    private int mLastLength;

    public SecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "xy_security_code"), this, true);
        for (int i = 0; i < 4; i++) {
            mBoxes[i] = findViewById(ResourceUtil.getId(context, "tv_code" + (i + 1)));
        }
        mInput = findViewById(ResourceUtil.getId(context, "et_code"));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < 4; i++) {
                    // Boxes past the typed length are cleared, and characters after the fourth are
                    // never shown, e.g. "12345" fills the boxes with 1 to 4.
                    mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                boolean shorter = code.length() < mLastLength;
                // Updated before the listener check, so deletion detection stays correct even
                // while no listener is set.
                mLastLength = code.length();
                if (mListener == null) {
                    return;
                }
                // Deletion takes priority, so going from 5 to 4 characters reports deleteContent,
                // not inputComplete. Any non-shrinking edit that leaves exactly 4 characters fires
                // inputComplete again.
                if (shorter) {
                    mListener.deleteContent(true);
                } else if (code.length() == 4) {
                    mListener.inputComplete(code);
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }
}
