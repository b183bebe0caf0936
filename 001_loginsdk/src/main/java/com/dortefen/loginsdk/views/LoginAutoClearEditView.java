/*
 * Provides an EditText that shows a clear icon at its right edge while it holds text, and empties
 * itself when that icon is tapped. A TextWatcher shows or hides the icon after each edit.
 * onTouchEvent counts a press as a tap on the icon when it starts in a square, as wide as the view
 * is tall, at the right end and ends with no more than 10 move events. Every touch event is still
 * passed to EditText afterwards, so normal cursor handling goes on.
 */
package com.dortefen.loginsdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dortefen.loginsdk.R;

public class LoginAutoClearEditView extends EditText {
    private Drawable clearIcon;

    public LoginAutoClearEditView(Context context) {
        super(context);
    }

    public LoginAutoClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one used when inflating from XML, loads the default icon and
        // adds the watcher. A view built with the one-argument constructor has neither.
        clearIcon = getContext().getResources().getDrawable(R.drawable.loginsdk_auto_clear_edit_icon);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Non-empty text shows the icon and empty text removes it. Because this runs
                    // after every change, setText calls included, the icon always tracks the
                    // content.
                    if (s.toString().length() > 0) {
                        showClearIcon(clearIcon);
                    } else {
                        showClearIcon(null);
                    }
                }
            }
        });
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    private boolean touchStarted = false; // 是否触摸开始？点击的时候，在图标上按了手指，松开手势时才有效
    /**
     * Counts ACTION_MOVE events in the current gesture. It is reset on release or cancel.
     */
    private int moveCount;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is a square at the right end whose side equals the view's height. For a
        // 600x100 view it spans x from 500 to 600 and y from 0 to 100, and the bounds are strict,
        // so a touch exactly on an edge misses.
        int left = getWidth() - getHeight();
        int right = getWidth();
        int top = 0;
        int bottom = getHeight();
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float x = event.getX();
            float y = event.getY();
            touchStarted = false;
            if (x > left && x < right && y > top && y < bottom) {
                touchStarted = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            moveCount++;
            // More than 10 move events turn the press into a drag, so releasing afterwards leaves
            // the text alone.
            if (moveCount > 10) {
                touchStarted = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            moveCount = 0;
            if (touchStarted) {
                clearText();
                touchStarted = false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            moveCount = 0;
            touchStarted = false;
            break;
        }
 
        return super.onTouchEvent(event);
    }
    
    /**
     * 清空文本域
     */
    private void clearText() {
        setText(""); 
        showClearIcon(null);
    }
    
    /**
     * 显示清空文本域的图标
     * 
     * @param icon 图标，为空时隐藏
     */
    private void showClearIcon(Drawable icon) {
        if (icon != null) {
            // setCompoundDrawables needs bounds on the drawable, so the icon is sized to its
            // intrinsic width and height. The call below also sets the left, top and bottom slots
            // to null, which removes any drawable there.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        setCompoundDrawables(null, null, icon, null);
    }
    
    /**
     * set clear button
     *
     * @param button
     */
    public void setClearButton(Drawable button){
        // Replaces the icon for later text changes. An icon already shown stays until the next
        // edit.
        this.clearIcon = button;
    }
}
