package jn.app.browser.Russianbrowser.stickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the added stickers in onDraw, so they are part of the parent's drawing cache. One finger
 * drags a sticker, two fingers or the round handle at its bottom-right corner scale it.
 * The frame and handle of the chosen sticker are only drawn on a hardware-accelerated (screen)
 * canvas, so a software drawing cache taken for saving holds the stickers alone.
 * Touches that miss every sticker are not taken, so views below still get them.
 */
public class StickerView extends View {

    private static class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;

    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Sticker current;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float lastSpan;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    /**
     * Adds the sticker at the centre of the view, fitted into half of the view's smaller side,
     * and makes it the chosen one.
     */
    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(bitmap);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            float side = Math.min(w, h) / 2f;
            float scale = Math.min(side / bitmap.getWidth(), side / bitmap.getHeight());
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f,
                    (h - bitmap.getHeight() * scale) / 2f);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, bitmapPaint);
        }
        if (current != null && canvas.isHardwareAccelerated()) {
            RectF bounds = bounds(current);
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.right, bounds.bottom, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if (current != null && onHandle(current, x, y)) {
                    mode = MODE_HANDLE;
                } else {
                    current = stickerAt(x, y);
                    if (current == null) {
                        mode = MODE_NONE;
                        invalidate();
                        return false;
                    }
                    mode = MODE_DRAG;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastSpan = span(event);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return true;
                }
                if (mode == MODE_DRAG) {
                    current.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0f && span > 0f) {
                        float scale = span / lastSpan;
                        RectF bounds = bounds(current);
                        current.matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                    }
                    lastSpan = span;
                } else if (mode == MODE_HANDLE) {
                    // Scales about the sticker's centre by how much farther from it the finger is.
                    RectF bounds = bounds(current);
                    float cx = bounds.centerX();
                    float cy = bounds.centerY();
                    float oldDistance = (float) Math.hypot(lastX - cx, lastY - cy);
                    float newDistance = (float) Math.hypot(event.getX() - cx, event.getY() - cy);
                    if (oldDistance > 0f && newDistance > 0f) {
                        float scale = newDistance / oldDistance;
                        current.matrix.postScale(scale, scale, cx, cy);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down drags again from where it is now.
                if (mode == MODE_PINCH) {
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    mode = MODE_DRAG;
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The topmost sticker under the point, or null. */
    private Sticker stickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = new float[2];
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            point[0] = x;
            point[1] = y;
            if (sticker.matrix.invert(inverse)) {
                inverse.mapPoints(point);
                if (point[0] >= 0 && point[1] >= 0
                        && point[0] <= sticker.bitmap.getWidth() && point[1] <= sticker.bitmap.getHeight()) {
                    return sticker;
                }
            }
        }
        return null;
    }

    private boolean onHandle(Sticker sticker, float x, float y) {
        RectF bounds = bounds(sticker);
        return Math.hypot(x - bounds.right, y - bounds.bottom) <= handleRadius * 2;
    }

    private static RectF bounds(Sticker sticker) {
        RectF rect = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
        sticker.matrix.mapRect(rect);
        return rect;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
