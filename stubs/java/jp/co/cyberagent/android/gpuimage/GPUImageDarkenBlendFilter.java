// Stand-in for GPUImage 1.x's GPUImageDarkenBlendFilter: a two-input blend that only keeps its
// second picture (see GPUImageTwoInputFilter); nothing is rendered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDarkenBlendFilter extends GPUImageTwoInputFilter {
}
