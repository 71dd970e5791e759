// Stand-in for GPUImage 1.x's GPUImagePosterizeFilter: keeps the colour levels, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

    int mColorLevels;

    public GPUImagePosterizeFilter(int colorLevels) {
        mColorLevels = colorLevels;
    }
}
