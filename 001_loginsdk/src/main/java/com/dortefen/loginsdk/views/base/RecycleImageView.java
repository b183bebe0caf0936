package com.dortefen.loginsdk.views.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose bitmap may be recycled by its owner while it is still set (the captcha image
 * of PassportPwdDialog). A recycled bitmap is skipped instead of crashing the draw.
 */
public class RecycleImageView extends ImageView {

    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable exposes its bitmap. Other drawables always go straight to super.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // 已回收的图片不再绘制
            if (bitmap != null && bitmap.isRecycled()) {
                // Drawing a recycled bitmap throws inside Canvas, so the frame is skipped instead.
                return;
            }
        }
        super.onDraw(canvas);
    }
}
