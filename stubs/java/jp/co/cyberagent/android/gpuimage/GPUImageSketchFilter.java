// Stand-in for GPUImage 1.x's GPUImageSketchFilter: no parameters, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {
}
