/*
 * A plain Button subclass with no added behaviour; its two constructors cover creation in code and
 * from XML.
 */
package com.dortefen.loginsdk.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 标题栏右侧按钮（title_right_btn），其余用法与Button相同
 */
public class TitleButton extends Button {

    public TitleButton(Context context) {
        super(context);
    }

    public TitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
