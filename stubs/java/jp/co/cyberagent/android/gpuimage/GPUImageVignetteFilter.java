// Stand-in for GPUImage 1.x's GPUImageVignetteFilter: keeps centre, colour, start and end,
// renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Unlike GPUImage, this stub offers only setVignetteStart as a setter, and its values never reach
 * a shader.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    PointF mVignetteCenter;
    float[] mVignetteColor;
    float mVignetteStart;
    float mVignetteEnd;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
    }
}
