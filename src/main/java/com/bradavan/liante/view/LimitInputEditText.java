/*
 * Extends the AppCompat edit field with a switch between masked and plain text. The switch picks
 * the next mode from the current transformation method.
 */
package com.bradavan.liante.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * Input field of the account screens; disPlayOrHide toggles a password between masked and plain.
 */
public class LimitInputEditText extends AppCompatEditText {

    public LimitInputEditText(Context context) {
        super(context);
    }

    public LimitInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disPlayOrHide() {
        // Any method other than the password one, including none, switches to masked.
        boolean masked = getTransformationMethod() instanceof PasswordTransformationMethod;
        setTransformationMethod(masked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the switch.
        setSelection(length());
    }
}
