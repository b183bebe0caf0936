/*
 * Draws the image as a circle inscribed in the padded content area, with the bitmap scaled so its
 * shorter side fills the diameter, centered, and nothing painted outside the circle. onDraw never
 * calls the ImageView drawing, so scaleType and the normal image rendering play no part. It gets a
 * bitmap from getBitmap, builds a scale-then-translate matrix for a clamped BitmapShader, and
 * fills one circle with that shader. getBitmap uses a BitmapDrawable's bitmap directly and renders
 * any other drawable once into an ARGB_8888 bitmap, which is reused while getDrawable returns the
 * same object.
 */
package com.dortefen.loginsdk.fragment.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按中心裁剪缩放后画在内切圆里，圆外透明。
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    // 非位图drawable转换后的缓存，drawable不变时复用
    private Drawable convertedDrawable;
    /**
     * Set together with convertedDrawable, so the cached bitmap always belongs to that exact
     * drawable instance.
     */
    private Bitmap convertedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A missing bitmap or zero content size draws nothing, not even a background.
        if (bitmap == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Example: a 200x100 content box with no padding gives diameter 100, left 50, top 0, so
        // the circle sits centered horizontally.
        float diameter = Math.min(contentWidth, contentHeight);
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;

        // Center-crop: scale the shorter side of the bitmap to the diameter.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 400x200 bitmap into diameter 100 gives scale 0.5, a 200x100 image, dx = left
        // - 50 and dy = top, so the overflow is split evenly on both sides and the circle crops
        // it.
        float dx = left + (diameter - bitmap.getWidth() * scale) / 2f;
        float dy = top + (diameter - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);

        // Because the shorter side exactly fills the diameter, the circle stays inside the scaled
        // image and CLAMP edge stretching is not visible.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        // A new shader replaces the previous one on the shared paint at every draw.
        bitmapPaint.setShader(shader);
        float radius = diameter / 2f;
        canvas.drawCircle(left + radius, top + radius, radius, bitmapPaint);
    }

    /**
     * BitmapDrawable直接取图，其他drawable（如xml图形、颜色）先画到一张位图上
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }
        // The cache check is by identity, so a new drawable object always triggers a fresh render.
        if (drawable == convertedDrawable && convertedBitmap != null) {
            return convertedBitmap;
        }
        // Drawables without an intrinsic size, such as a ColorDrawable that reports -1, take the
        // view size; before layout that is 0 and the method returns null.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's own bounds with the bitmap size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // The cache is not invalidated when the view is resized, so a size-dependent render keeps
        // its first size.
        convertedDrawable = drawable;
        convertedBitmap = bitmap;
        return bitmap;
    }
}
