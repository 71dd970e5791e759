/*
 * Maps an integer slider position onto the value range of one GPUImage adjustment filter. A
 * FilterAdjuster wraps the filter once, and adjust is called on every slider change to push the
 * new value into it.
 */
package jn.app.browser.Russianbrowser;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class GPUImageFilterTools {

    /**
     * Drives one adjustment filter of the final editors from a 0-100 slider value. Contrast and
     * saturation go 0..2 and brightness -1..1, so 50 leaves the picture unchanged; the vignette
     * start is percent / 100 (75 gives 0.75).
     */
    public static class FilterAdjuster {
        /**
         * Only the concrete type is inspected, on each adjust call, to pick the setter and its
         * range.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Filters of other types are left unchanged. Percent is not clamped, so 120 on contrast
         * gives 0 + 2 * 120 / 100 = 2.4.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0.0f, 1.0f));
            }
        }

        private static float range(int percent, float start, float end) {
            // Linear interpolation. For brightness at 25: -1 + (1 - -1) * 25 / 100 = -0.5.
            return start + (end - start) * percent / 100.0f;
        }
    }
}
