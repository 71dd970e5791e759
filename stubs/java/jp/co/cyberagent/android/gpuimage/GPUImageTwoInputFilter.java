// Stand-in for GPUImage 1.x's GPUImageTwoInputFilter: base of the blend filters; it keeps the
// second input picture given to setBitmap (no rendering).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
