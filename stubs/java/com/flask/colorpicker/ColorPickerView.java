// Stand-in for the QuadFlask colour picker's ColorPickerView: only the wheel-type constant the app
// passes to ColorPickerDialogBuilder.wheelType. The stand-in dialog draws plain swatches instead.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
