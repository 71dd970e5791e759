package jn.app.browser.Russianbrowser.BokehEffect.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The focus-mask editor of cropimage: the user paints opaque strokes on a transparent ground;
 * eraser strokes make the pixels transparent again. Every finished stroke is kept, with its own
 * Paint, in the static paths list (undone ones in undonePaths), and all of them are drawn into an
 * offscreen layer that is then drawn onto the view, so the parent's drawing cache holds exactly
 * the mask.
 */
public class DrawingView extends ImageView {

    public static ArrayList<new_path> paths = new ArrayList<>();
    public static ArrayList<new_path> undonePaths = new ArrayList<>();

    // Pixels the painted point moves up from the finger per step of the offset slider; the
    // slider's guide image moves by the same amount.
    private static final int BRUSH_MOVE_STEP = 9;

    /** Offset slider value: the painted point lies brushMove steps above the finger. */
    public int brushMove;

    private boolean touchable;
    private boolean eraser;
    private float brushSize = 40;

    // The stroke under the finger, or null.
    private Path currentPath;
    private Paint currentPaint;
    private float lastX, lastY;

    private Bitmap layer;
    private Canvas layerCanvas;

    public DrawingView(Context context) {
        super(context);
    }

    /** Starts without a stroke in progress, in brush mode, showing the strokes already kept. */
    public void touch_up3() {
        currentPath = null;
        currentPaint = null;
        eraser = false;
        invalidate();
    }

    /** Keeps the stroke in progress, if there is one, as a finished stroke. */
    public void touch_up2() {
        if (currentPath != null) {
            currentPath.lineTo(lastX, lastY);
            finishStroke();
        }
    }

    /** Turns drawing on (with the brush) or off. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        eraser = false;
    }

    /** Turns drawing on with the eraser (or off). */
    public void setTouchableeraser(boolean touchableEraser) {
        touchable = touchableEraser;
        eraser = touchableEraser;
    }

    /** Stroke width in pixels for the strokes drawn from now on, brush and eraser alike. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void onClickUndo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void onClickRedo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer == null) {
            return;
        }
        layer.eraseColor(Color.TRANSPARENT);
        for (new_path stroke : paths) {
            layerCanvas.drawPath(stroke.path, stroke.p);
        }
        if (currentPath != null) {
            layerCanvas.drawPath(currentPath, currentPaint);
        }
        canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - brushMove * BRUSH_MOVE_STEP;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPaint = newPaint();
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    finishStroke();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void finishStroke() {
        paths.add(new new_path(currentPath, currentPaint));
        undonePaths.clear();
        currentPath = null;
        currentPaint = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize);
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        }
        return paint;
    }
}
