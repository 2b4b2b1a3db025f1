/*
 * Adds nothing to EditText; its two constructors let it be made in code or from an XML layout.
 */
package com.jallaren.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK screens' text field.
 */
public class JallaRenEditText extends EditText {
    public JallaRenEditText(Context context) {
        super(context);
    }

    public JallaRenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
