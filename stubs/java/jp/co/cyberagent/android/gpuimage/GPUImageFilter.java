// Stand-in for GPUImage 1.x's GPUImageFilter: the base type of every filter. The Robolectric host
// cannot run OpenGL, so filters here only keep their parameters and render nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
