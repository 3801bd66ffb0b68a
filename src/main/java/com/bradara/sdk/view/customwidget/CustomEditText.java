/*
 * A compound input row inflated from xy_custom_edittext, with its parts located by name. Methods
 * forward text and hints to the label or the inner EditText, or hide and show the optional parts.
 * No listeners are attached here, so owners such as FindPassword wire the delete icon and eye box
 * themselves through findViewById.
 */
package com.bradara.sdk.view.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradara.sdk.utils.res.ResourceUtil;

/**
 * Labelled input row: label, text field, delete icon (delete_text), eye check box (et_eye),
 * history icon, a prompt line and a bottom line.
 */
public class CustomEditText extends LinearLayout {
    private TextView mLabel;
    private EditText mInput;

    /**
     * Label and input are cached, while the other parts are looked up by name on each call through
     * find.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "xy_custom_edittext"), this, true);
        mLabel = (TextView) find("cet_label");
        mInput = (EditText) find("cet_input");
    }

    /**
     * A name missing from the layout resolves to id 0 and a null view, so the show and hide
     * methods would then throw NullPointerException.
     */
    private View find(String name) {
        return findViewById(ResourceUtil.getId(getContext(), name));
    }

    public void setIconText(String text) {
        mLabel.setText(text);
    }

    /**
     * Writes the label, the same as setIconText. The field's own text is set with setContent.
     */
    public void setText(String text) {
        mLabel.setText(text);
    }

    public void setHint(String hint) {
        mInput.setHint(hint);
    }

    public String getContent() {
        return mInput.getText().toString();
    }

    public void setContent(String content) {
        mInput.setText(content);
    }

    /** showPlain true (eye checked) shows the password, false masks it. */
    public void setContentToPwd(boolean showPlain) {
        mInput.setTransformationMethod(showPlain ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the caret back after the last character once the transformation changes.
        mInput.setSelection(mInput.getText().length());
    }

    public void showEyeCheckBox() {
        find("et_eye").setVisibility(View.VISIBLE);
    }

    public void setLineHide() {
        find("cet_line").setVisibility(View.GONE);
    }

    public void setContentColor(String colour) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing the leading #.
        mInput.setTextColor(Color.parseColor(colour));
    }

    public void hideDelete() {
        find("delete_text").setVisibility(View.GONE);
    }

    public void hideHistoryImageView() {
        find("cet_history").setVisibility(View.GONE);
    }

    public void hidePromptGone() {
        find("cet_prompt").setVisibility(View.GONE);
    }
}
