/*
 * Keeps an ordered list of bitmaps, each placed by its own matrix from bitmap pixels to view
 * coordinates, and draws them in that order. A down that hits a sticker makes it current; moves
 * then translate it, and once a second finger lands they scale it about its centre, until the last
 * finger lifts.
 */
package jn.app.browser.Russianbrowser.stickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the added stickers in onDraw, so they are part of the parent's drawing cache. One finger
 * drags a sticker, two fingers scale it. Touches that miss every sticker are not taken, so views
 * below still get them.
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

    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Stays set after the gesture ends; only the next down replaces it.
     */
    private Sticker current;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Distance between pointers 0 and 1 at the last pinch step.
     */
    private float lastSpan;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the sticker at the centre of the view, fitted into half of the view's smaller side.
     */
    public void addSticker(Bitmap bitmap) {
        Sticker sticker = new Sticker(bitmap);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, so the sticker keeps an identity matrix and shows at full
        // size at the top-left. In a 1080x1600 view a 400x200 bitmap gets side 540, scale 1.35,
        // size 540x270 and offset (270, 665).
        if (w > 0 && h > 0) {
            float side = Math.min(w, h) / 2f;
            float scale = Math.min(side / bitmap.getWidth(), side / bitmap.getHeight());
            sticker.matrix.postScale(scale, scale);
            sticker.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f,
                    (h - bitmap.getHeight() * scale) / 2f);
        }
        stickers.add(sticker);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later stickers draw on top, which is why stickerAt searches from the end.
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                current = stickerAt(x, y);
                if (current == null) {
                    mode = MODE_NONE;
                    // Refusing the down means no further events of this gesture reach this view.
                    return false;
                }
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third changes nothing.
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
                    // A zero span is skipped to avoid dividing by zero; 200 px growing to 220 px
                    // scales by 1.1.
                    if (lastSpan > 0f && span > 0f) {
                        float scale = span / lastSpan;
                        RectF bounds = bounds(current);
                        // Scaling about the current bounds' centre keeps the sticker in place
                        // while it grows.
                        current.matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                    }
                    lastSpan = span;
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down drags again from where it is now.
                if (mode == MODE_PINCH) {
                    // The lifting pointer is still in this event, so the other of the first two is
                    // index 1 when index 0 lifts.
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
            // A matrix that cannot be inverted, such as one scaled to zero, is never hit.
            if (sticker.matrix.invert(inverse)) {
                inverse.mapPoints(point);
                // Edges count as inside.
                if (point[0] >= 0 && point[1] >= 0
                        && point[0] <= sticker.bitmap.getWidth() && point[1] <= sticker.bitmap.getHeight()) {
                    return sticker;
                }
            }
        }
        return null;
    }

    private static RectF bounds(Sticker sticker) {
        RectF rect = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
        // Only scale and translation are ever applied, so the mapped box fits the sticker exactly.
        sticker.matrix.mapRect(rect);
        return rect;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
