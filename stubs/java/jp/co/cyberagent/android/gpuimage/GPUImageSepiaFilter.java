// Stand-in for GPUImage 1.x's GPUImageSepiaFilter: keeps the intensity, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    float mIntensity;

    public GPUImageSepiaFilter(float intensity) {
        mIntensity = intensity;
    }
}
