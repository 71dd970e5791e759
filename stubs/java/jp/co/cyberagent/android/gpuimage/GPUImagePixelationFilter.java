// Stand-in for GPUImage 1.x's GPUImagePixelationFilter: keeps the pixel size, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

    float mPixel;

    public void setPixel(float pixel) {
        mPixel = pixel;
    }
}
