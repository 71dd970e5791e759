/*
 * Pairs a Path with the Paint it is drawn with; both fields are public and mutable.
 */
package jn.app.browser.Russianbrowser.BokehEffect.activity;

import android.graphics.Paint;
import android.graphics.Path;

public class new_path {
    public Path path;
    public Paint p;

    public new_path(Path path, Paint p) {
        this.path = path;
        this.p = p;
    }
}
