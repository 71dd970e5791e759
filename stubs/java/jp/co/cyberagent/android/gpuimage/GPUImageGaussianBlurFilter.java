// Stand-in for GPUImage 1.x's GPUImageGaussianBlurFilter: keeps the blur size, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    float mBlurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        mBlurSize = blurSize;
    }
}
