// Stand-in for GPUImage 1.x's GPUImageToneCurveFilter: reads a Photoshop .acv curve file and keeps
// its curves; renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    // One array of points per curve in the file, each point (input, output) scaled to 0..1.
    // null until a curve file is read (no change to the picture).
    PointF[][] mCurves;

    /**
     * The .acv file is big-endian shorts: version, curve count, then for each curve a point count
     * followed by that many (output, input) pairs in 0..255. The stream is closed afterwards.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(input));
            in.readShort(); // version
            int curveCount = in.readShort();
            PointF[][] curves = new PointF[curveCount][];
            for (int i = 0; i < curveCount; i++) {
                int pointCount = in.readShort();
                curves[i] = new PointF[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    float output = in.readShort() / 255f;
                    float inputValue = in.readShort() / 255f;
                    curves[i][j] = new PointF(inputValue, output);
                }
            }
            in.close();
            mCurves = curves;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
