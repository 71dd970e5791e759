// Stand-in for GPUImage 1.x's GPUImageView: the Robolectric host cannot run OpenGL, so this view
// draws the picture given to setImage (fitted and centred) and keeps the filter without applying it.
// capture() returns a bitmap of what the view shows.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {

    private volatile Bitmap mImage;
    GPUImageFilter mFilter;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
        postInvalidate();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void requestRender() {
        postInvalidate();
    }

    /**
     * A bitmap of the view's size holding what it shows. Before the view has a size, the picture
     * given to setImage is returned as it is. Works on any thread, the UI thread included.
     */
    public Bitmap capture() throws InterruptedException {
        Bitmap image = mImage;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return image;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (image != null) {
            drawImage(new Canvas(result), image, width, height);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap image = mImage;
        if (image != null) {
            drawImage(canvas, image, getWidth(), getHeight());
        }
    }

    private void drawImage(Canvas canvas, Bitmap image, int width, int height) {
        float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        canvas.drawBitmap(image, null, new RectF(left, top, left + w, top + h), mPaint);
    }
}
