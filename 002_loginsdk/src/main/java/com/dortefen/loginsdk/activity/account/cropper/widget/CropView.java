/*
 * Shows a bitmap scaled to fit and lets the user move or resize a crop frame over it. Two
 * coordinate systems meet here: crop is kept in bitmap pixels, while scale and offsetX/offsetY,
 * set by layoutImage, map those to view pixels for drawing, and onTouchEvent maps touches back the
 * other way. pickMode chooses between moving and resizing on touch-down, and moveCrop and
 * resizeCrop keep the frame inside the bitmap. setCircleCrop and setSaving only change how the
 * frame is shaped, drawn and touched.
 */
package com.dortefen.loginsdk.activity.account.cropper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪视图：图片按比例居中显示，上面有一个可拖动的裁剪框，拖动框内移动，拖动四角缩放。
 * 裁剪框以原图像素坐标保存，getCropRect()直接返回原图上的区域。
 */
public class CropView extends View {
    /**
     * Smallest frame side in dp; resizeCrop converts it to bitmap pixels.
     */
    private static final float MIN_CROP_DP = 48f;
    /**
     * Corner grab distance in dp; pickMode converts it to bitmap pixels.
     */
    private static final float HANDLE_DP = 24f;
    private static final float INITIAL_CROP_RATIO = 0.8f;
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    private final Matrix imageMatrix = new Matrix();
    /**
     * View pixels per bitmap pixel, so view = offset + bitmap * scale.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    /** 裁剪框，原图坐标 */
    private final RectF crop = new RectF();
    /** 裁剪框、图片的屏幕坐标，仅绘制时使用 */
    private final RectF displayCrop = new RectF();
    private final RectF displayImage = new RectF();
    private boolean circleCrop;
    private boolean saving;

    private int mode = MODE_NONE;
    /**
     * Which corner is being dragged; set in pickMode and read by resizeCrop.
     */
    private boolean dragLeft;
    private boolean dragTop;
    /**
     * The last touch in bitmap coordinates; each move applies only the delta since it.
     */
    private float lastX;
    private float lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint();
    private final Path dimPath = new Path();
    private float density;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        dimPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        // EVEN_ODD makes the area covered by both the image rect and the crop shape count as
        // outside the path, so only the area around the frame is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * 设置要裁剪的图片，裁剪框重置为居中、边长为短边80%的正方形
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        mode = MODE_NONE;
        if (bitmap != null) {
            // Example: a 1000x600 bitmap gives side 480 and a frame from (260, 60) to (740, 540).
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * INITIAL_CROP_RATIO;
            float left = (bitmap.getWidth() - side) / 2f;
            float top = (bitmap.getHeight() - side) / 2f;
            crop.set(left, top, left + side, top + side);
        } else {
            crop.setEmpty();
        }
        // Recomputes the fit for the new bitmap; before the view has a size this returns early,
        // and onSizeChanged does it later.
        layoutImage();
        invalidate();
    }

    /**
     * 圆形裁剪：裁剪框保持正方形，并画成圆
     */
    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        if (circleCrop && bitmap != null && !crop.isEmpty()) {
            float side = Math.min(crop.width(), crop.height());
            float cx = crop.centerX();
            float cy = crop.centerY();
            // Shrinks to the shorter side about the same centre, so a 300x200 frame becomes
            // 200x200.
            crop.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
        }
        invalidate();
    }

    /**
     * 保存中不再响应拖动，也不画缩放手柄
     */
    public void setSaving(boolean saving) {
        this.saving = saving;
        mode = MODE_NONE;
        invalidate();
    }

    /**
     * @return 裁剪框在原图上的像素区域；没有图片时为空Rect
     */
    public Rect getCropRect() {
        Rect rect = new Rect();
        if (bitmap == null) {
            return rect;
        }
        // Rounding can push an edge past the bitmap by a fraction; intersect clamps it to the
        // bitmap bounds.
        rect.set(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the bitmap inside the padded view, centred, keeping its aspect ratio.
     */
    private void layoutImage() {
        int availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || availWidth <= 0 || availHeight <= 0) {
            return;
        }
        // Example: a 1000x600 bitmap in an unpadded 1080x1200 view gets scale min(1.08, 2.0) =
        // 1.08, offsetX 0 and offsetY (1200 - 648) / 2 = 276.
        scale = Math.min((float) availWidth / bitmap.getWidth(), (float) availHeight / bitmap.getHeight());
        offsetX = getPaddingLeft() + (availWidth - bitmap.getWidth() * scale) / 2f;
        offsetY = getPaddingTop() + (availHeight - bitmap.getHeight() * scale) / 2f;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(offsetX, offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

        displayImage.set(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        // Maps bitmap coordinates to view pixels with the same scale and offsets as imageMatrix.
        displayCrop.set(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);

        // 裁剪框外的部分压暗
        dimPath.reset();
        dimPath.addRect(displayImage, Path.Direction.CW);
        if (circleCrop) {
            dimPath.addCircle(displayCrop.centerX(), displayCrop.centerY(), displayCrop.width() / 2f, Path.Direction.CW);
        } else {
            dimPath.addRect(displayCrop, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);

        if (circleCrop) {
            canvas.drawCircle(displayCrop.centerX(), displayCrop.centerY(), displayCrop.width() / 2f, framePaint);
        }
        // In circle mode the square frame is also drawn around the circle.
        canvas.drawRect(displayCrop, framePaint);

        if (!saving) {
            // Each handle is an 8dp square centred on its corner.
            float half = 4 * density;
            drawHandle(canvas, displayCrop.left, displayCrop.top, half);
            drawHandle(canvas, displayCrop.right, displayCrop.top, half);
            drawHandle(canvas, displayCrop.left, displayCrop.bottom, half);
            drawHandle(canvas, displayCrop.right, displayCrop.bottom, half);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, float half) {
        canvas.drawRect(x - half, y - half, x + half, y + half, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale check keeps the division below from using zero.
        if (saving || bitmap == null || scale <= 0) {
            return false;
        }
        // 触摸点换算成原图坐标
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = pickMode(x, y);
                lastX = x;
                lastY = y;
                if (mode != MODE_NONE && getParent() != null) {
                    // Stops a scrolling parent from taking the gesture once the frame is grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false when nothing was grabbed means this view receives no further
                // events of that gesture.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    moveCrop(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    resizeCrop(x - lastX, y - lastY);
                }
                // Updated even when the move was clamped, so after hitting an edge the next move
                // applies only fresh motion.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch within the handle distance of a corner resizes from that corner; a touch inside
     * the frame moves it.
     */
    private int pickMode(float x, float y) {
        // The tolerance is in bitmap pixels: at density 3 and scale 1.08 it is 24 * 3 / 1.08 ≈
        // 66.7.
        float tolerance = HANDLE_DP * density / scale;
        boolean nearLeft = Math.abs(x - crop.left) < tolerance;
        boolean nearRight = Math.abs(x - crop.right) < tolerance;
        boolean nearTop = Math.abs(y - crop.top) < tolerance;
        boolean nearBottom = Math.abs(y - crop.bottom) < tolerance;
        // Corners are checked before the interior, so a touch inside the frame near a corner
        // resizes rather than moves.
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
            // On a frame narrower than twice the tolerance both edges can match; the nearer one
            // wins, with ties going to left, and to top on the next line.
            dragLeft = nearLeft && (!nearRight || Math.abs(x - crop.left) <= Math.abs(x - crop.right));
            dragTop = nearTop && (!nearBottom || Math.abs(y - crop.top) <= Math.abs(y - crop.bottom));
            return MODE_RESIZE;
        }
        if (crop.contains(x, y)) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    private void moveCrop(float dx, float dy) {
        // 移动时不越出图片边界
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    private void resizeCrop(float dx, float dy) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The minimum never exceeds the bitmap's shorter side, so a small bitmap still allows a
        // frame.
        float minSize = Math.min(MIN_CROP_DP * density / scale, Math.min(width, height));
        // The corner opposite the dragged one stays where it is.
        float anchorX = dragLeft ? crop.right : crop.left;
        float anchorY = dragTop ? crop.bottom : crop.top;
        float newWidth = crop.width() + (dragLeft ? -dx : dx);
        float newHeight = crop.height() + (dragTop ? -dy : dy);
        // The room from the fixed corner to the bitmap edge on the dragged side.
        float maxWidth = dragLeft ? anchorX : width - anchorX;
        float maxHeight = dragTop ? anchorY : height - anchorY;
        if (circleCrop) {
            float maxSide = Math.min(maxWidth, maxHeight);
            float side = Math.max(newWidth, newHeight);
            // Takes the larger proposed side, so either axis can grow the square, capped by the
            // smaller room so it fits both ways; it is raised to minSize unless the room is
            // smaller still.
            side = Math.max(Math.min(minSize, maxSide), Math.min(side, maxSide));
            newWidth = side;
            newHeight = side;
        } else {
            // Clamps into [minSize, maxWidth], with maxWidth winning when it is smaller. Example:
            // a bitmap 1000 wide, a fixed left edge at 200, width 300 and dx 600 give 900, which
            // is cut to maxWidth 800.
            newWidth = Math.max(Math.min(minSize, maxWidth), Math.min(newWidth, maxWidth));
            newHeight = Math.max(Math.min(minSize, maxHeight), Math.min(newHeight, maxHeight));
        }
        float left = dragLeft ? anchorX - newWidth : anchorX;
        float top = dragTop ? anchorY - newHeight : anchorY;
        crop.set(left, top, left + newWidth, top + newHeight);
    }
}
