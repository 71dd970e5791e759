/*
 * Holds one theme mask's effect settings as plain strings: the mask name, single effects such as
 * blur, pixelation and posterize, a curve file, and for each blend mode a status, an opacity and a
 * default file. Setters store exactly what they get, with no parsing, trimming or range check.
 * Getters hand back that same reference, so numbers stay text until a caller converts them, and a
 * field never set reads as null. The class has nothing but a constructor and these accessors.
 */
package jn.app.browser.Russianbrowser.bean;

/**
 * One mask of a theme, as read from the theme JSON: the mask image name and the settings of each
 * effect applied through it. Status values are "ON" when the effect is used; unset values are null.
 */
public class PosterizeBeans {

    /**
     * The only public field, so callers may read or assign it directly; setMaskName writes the
     * same slot, and either route overwrites the other.
     */
    public String MaskName;
    /**
     * The blur status and BlurValue are stored separately and nothing ties them, so a value can be
     * set while the status is null or anything other than "ON".
     */
    private String BlurStatus;
    private String BlurValue;
    /**
     * Pixelation follows the blur pattern: a status plus a separate text value, each set on its
     * own.
     */
    private String PixelationStatus;
    private String PixelationValue;
    /**
     * Sepia, grayscale, monochrome and sketch carry only a status, with no value field beside
     * them.
     */
    private String SepiaStatus;
    private String GrayscaleStatus;
    private String MonochromeStatus;
    private String SketchStatus;
    /**
     * Posterize pairs a status with PosterizeValue, again kept as text.
     */
    private String PosterizeStatus;
    private String PosterizeValue;
    /**
     * The curve settings hold a status and a default file name but no strength value.
     */
    private String CurveStatus;
    private String CurveDefaultFile;
    /**
     * From here to the end of the fields, each blend mode has three strings (a status, an opacity
     * and a default file), twenty-one modes in all; opacity stays text and is never converted
     * here.
     */
    private String BlendDifferenceStatus;
    private String BlendDifferenceOpacity;
    private String BlendDifferenceDefaultFile;
    private String BlendColorBurnStatus;
    private String BlendColorBurnOpacity;
    private String BlendColorBurnDefaultFile;
    private String BlendDodgeStatus;
    private String BlendDodgeOpacity;
    private String BlendDodgeDefaultFile;
    private String BlendDarkenStatus;
    private String BlendDarkenOpacity;
    private String BlendDarkenDefaultFile;
    private String BlendDisolveStatus;
    private String BlendDisolveOpacity;
    private String BlendDisolveDefaultFile;
    private String BlendExclusionStatus;
    private String BlendExclusionOpacity;
    private String BlendExclusionDefaultFile;
    private String BlendHeardLightStatus;
    private String BlendHeardLightOpacity;
    private String BlendHeardLightDefaultFile;
    private String BlendLightenStatus;
    private String BlendLightenOpacity;
    private String BlendLightenDefaultFile;
    private String BlendAddStatus;
    private String BlendAddOpacity;
    private String BlendAddDefaultFile;
    private String BlendDivideStatus;
    private String BlendDivideOpacity;
    private String BlendDivideDefaultFile;
    private String BlendMultiplyStatus;
    private String BlendMultiplyOpacity;
    private String BlendMultiplyDefaultFile;
    private String BlendOverlayStatus;
    private String BlendOverlayOpacity;
    private String BlendOverlayDefaultFile;
    private String BlendScreenStatus;
    private String BlendScreenOpacity;
    private String BlendScreenDefaultFile;
    private String BlendAlphaStatus;
    private String BlendAlphaOpacity;
    private String BlendAlphaDefaultFile;
    private String BlendColorStatus;
    private String BlendColorOpacity;
    private String BlendColorDefaultFile;
    private String BlendHueStatus;
    private String BlendHueOpacity;
    private String BlendHueDefaultFile;
    private String BlendSaturationStatus;
    private String BlendSaturationOpacity;
    private String BlendSaturationDefaultFile;
    private String BlendLuminosityStatus;
    private String BlendLuminosityOpacity;
    private String BlendLuminosityDefaultFile;
    private String BlendLinearBurnStatus;
    private String BlendLinearBurnOpacity;
    private String BlendLinearBurnDefaultFile;
    private String BlendSoftLightStatus;
    private String BlendSoftLightOpacity;
    private String BlendSoftLightDefaultFile;
    private String BlendSubtractStatus;
    private String BlendSubtractOpacity;
    private String BlendSubtractDefaultFile;

    /**
     * Leaves every field null, so a new bean reports no effect as "ON" until its setters run.
     */
    public PosterizeBeans() {
    }

    /**
     * Assigns the public field directly; null is accepted and clears it.
     */
    public void setMaskName(String maskName) {
        MaskName = maskName;
    }

    /**
     * Null until setBlurStatus runs, so writing the test as "ON".equals(getBlurStatus()) avoids a
     * NullPointerException on an unset status.
     */
    public String getBlurStatus() {
        return BlurStatus;
    }

    /**
     * Stores the argument as given, with no trimming or case change, so "on" or " ON" stay
     * distinct from "ON".
     */
    public void setBlurStatus(String blurStatus) {
        this.BlurStatus = blurStatus;
    }

    /**
     * Returns the raw text; a caller turning it into a number, for example Integer.parseInt("25")
     * giving 25, must handle null and non-numeric text itself.
     */
    public String getBlurValue() {
        return BlurValue;
    }

    /**
     * A later call replaces the earlier value; nothing keeps a history or merges settings.
     */
    public void setBlurValue(String blurValue) {
        this.BlurValue = blurValue;
    }

    /**
     * Same null rule as getBlurStatus: an unset status reads as null, not as an empty string.
     */
    public String getPixelationStatus() {
        return PixelationStatus;
    }

    public void setPixelationStatus(String pixelationStatus) {
        this.PixelationStatus = pixelationStatus;
    }

    /**
     * Raw pixelation text; any conversion or range check is left to the caller.
     */
    public String getPixelationValue() {
        return PixelationValue;
    }

    public void setPixelationValue(String pixelationValue) {
        this.PixelationValue = pixelationValue;
    }

    /**
     * Sepia has only this status; there is no strength setting for it in this bean.
     */
    public String getSepiaStatus() {
        return SepiaStatus;
    }

    public void setSepiaStatus(String sepiaStatus) {
        this.SepiaStatus = sepiaStatus;
    }

    /**
     * Grayscale likewise exposes only a status, null when never set.
     */
    public String getGrayscaleStatus() {
        return GrayscaleStatus;
    }

    public void setGrayscaleStatus(String grayscaleStatus) {
        this.GrayscaleStatus = grayscaleStatus;
    }

    /**
     * Accepts any string, null included, as the other setters do.
     */
    public void setMonochromeStatus(String monochromeStatus) {
        this.MonochromeStatus = monochromeStatus;
    }

    /**
     * Sketch, like sepia, has a status only.
     */
    public String getSketchStatus() {
        return SketchStatus;
    }

    public void setSketchStatus(String sketchStatus) {
        this.SketchStatus = sketchStatus;
    }

    /**
     * Posterize status, independent of PosterizeValue below.
     */
    public String getPosterizeStatus() {
        return PosterizeStatus;
    }

    public void setPosterizeStatus(String posterizeStatus) {
        this.PosterizeStatus = posterizeStatus;
    }

    /**
     * Posterize level as text; a caller reading "4" must parse it to get the integer 4, and must
     * handle null when the theme gives no level.
     */
    public String getPosterizeValue() {
        return PosterizeValue;
    }

    public void setPosterizeValue(String posterizeValue) {
        this.PosterizeValue = posterizeValue;
    }

    /**
     * Stores the curve status; the curve default file is set by its own call, so either can be
     * present without the other.
     */
    public void setCurveStatus(String curveStatus) {
        this.CurveStatus = curveStatus;
    }

    public void setCurveDefaultFile(String curveDefaultFile) {
        this.CurveDefaultFile = curveDefaultFile;
    }

    /**
     * First of the blend getters; each returns its stored string or null, with no default.
     */
    public String getBlendDifferenceStatus() {
        return BlendDifferenceStatus;
    }

    public void setBlendDifferenceStatus(String blendDifferenceStatus) {
        this.BlendDifferenceStatus = blendDifferenceStatus;
    }

    /**
     * Opacity as the theme gave it, still text; turning it into a number and deciding its range is
     * up to the caller.
     */
    public String getBlendDifferenceOpacity() {
        return BlendDifferenceOpacity;
    }

    public void setBlendDifferenceOpacity(String blendDifferenceOpacity) {
        this.BlendDifferenceOpacity = blendDifferenceOpacity;
    }

    /**
     * Name of the default file for this blend, returned without any path added to it.
     */
    public String getBlendDifferenceDefaultFile() {
        return BlendDifferenceDefaultFile;
    }

    public void setBlendDifferenceDefaultFile(String blendDifferenceDefaultFile) {
        this.BlendDifferenceDefaultFile = blendDifferenceDefaultFile;
    }

    /**
     * Color burn follows the same three-field pattern as difference: status, opacity, default
     * file.
     */
    public String getBlendColorBurnStatus() {
        return BlendColorBurnStatus;
    }

    public void setBlendColorBurnStatus(String blendColorBurnStatus) {
        this.BlendColorBurnStatus = blendColorBurnStatus;
    }

    public String getBlendColorBurnOpacity() {
        return BlendColorBurnOpacity;
    }

    public void setBlendColorBurnOpacity(String blendColorBurnOpacity) {
        this.BlendColorBurnOpacity = blendColorBurnOpacity;
    }

    /**
     * Returned exactly as stored; no check that the named file exists is made here.
     */
    public String getBlendColorBurnDefaultFile() {
        return BlendColorBurnDefaultFile;
    }

    public void setBlendColorBurnDefaultFile(String blendColorBurnDefaultFile) {
        this.BlendColorBurnDefaultFile = blendColorBurnDefaultFile;
    }

    /**
     * Dodge status; null when the theme left it out.
     */
    public String getBlendDodgeStatus() {
        return BlendDodgeStatus;
    }

    /**
     * Overwrites the dodge status; passing null clears it.
     */
    public void setBlendDodgeStatus(String blendDodgeStatus) {
        this.BlendDodgeStatus = blendDodgeStatus;
    }

    public String getBlendDodgeOpacity() {
        return BlendDodgeOpacity;
    }

    public void setBlendDodgeOpacity(String blendDodgeOpacity) {
        this.BlendDodgeOpacity = blendDodgeOpacity;
    }

    public String getBlendDodgeDefaultFile() {
        return BlendDodgeDefaultFile;
    }

    public void setBlendDodgeDefaultFile(String blendDodgeDefaultFile) {
        this.BlendDodgeDefaultFile = blendDodgeDefaultFile;
    }

    /**
     * Darken status; it is a string, not a boolean, so "true" and "ON" are different values.
     */
    public String getBlendDarkenStatus() {
        return BlendDarkenStatus;
    }

    public void setBlendDarkenStatus(String blendDarkenStatus) {
        this.BlendDarkenStatus = blendDarkenStatus;
    }

    public String getBlendDarkenOpacity() {
        return BlendDarkenOpacity;
    }

    public void setBlendDarkenOpacity(String blendDarkenOpacity) {
        this.BlendDarkenOpacity = blendDarkenOpacity;
    }

    public String getBlendDarkenDefaultFile() {
        return BlendDarkenDefaultFile;
    }

    public void setBlendDarkenDefaultFile(String blendDarkenDefaultFile) {
        this.BlendDarkenDefaultFile = blendDarkenDefaultFile;
    }

    /**
     * Returns the stored status reference itself; String is immutable, so a caller cannot change
     * the bean through it.
     */
    public String getBlendDisolveStatus() {
        return BlendDisolveStatus;
    }

    public void setBlendDisolveStatus(String blendDisolveStatus) {
        this.BlendDisolveStatus = blendDisolveStatus;
    }

    public String getBlendDisolveOpacity() {
        return BlendDisolveOpacity;
    }

    public void setBlendDisolveOpacity(String blendDisolveOpacity) {
        this.BlendDisolveOpacity = blendDisolveOpacity;
    }

    public String getBlendDisolveDefaultFile() {
        return BlendDisolveDefaultFile;
    }

    public void setBlendDisolveDefaultFile(String blendDisolveDefaultFile) {
        this.BlendDisolveDefaultFile = blendDisolveDefaultFile;
    }

    /**
     * Exclusion status, stored and returned unchanged.
     */
    public String getBlendExclusionStatus() {
        return BlendExclusionStatus;
    }

    public void setBlendExclusionStatus(String blendExclusionStatus) {
        this.BlendExclusionStatus = blendExclusionStatus;
    }

    public String getBlendExclusionOpacity() {
        return BlendExclusionOpacity;
    }

    public void setBlendExclusionOpacity(String blendExclusionOpacity) {
        this.BlendExclusionOpacity = blendExclusionOpacity;
    }

    public String getBlendExclusionDefaultFile() {
        return BlendExclusionDefaultFile;
    }

    public void setBlendExclusionDefaultFile(String blendExclusionDefaultFile) {
        this.BlendExclusionDefaultFile = blendExclusionDefaultFile;
    }

    /**
     * The HeardLight accessors read and write the three HeardLight fields declared above, in the
     * same order as the other blend groups.
     */
    public String getBlendHeardLightStatus() {
        return BlendHeardLightStatus;
    }

    public void setBlendHeardLightStatus(String blendHeardLightStatus) {
        this.BlendHeardLightStatus = blendHeardLightStatus;
    }

    public String getBlendHeardLightOpacity() {
        return BlendHeardLightOpacity;
    }

    public void setBlendHeardLightOpacity(String blendHeardLightOpacity) {
        this.BlendHeardLightOpacity = blendHeardLightOpacity;
    }

    public String getBlendHeardLightDefaultFile() {
        return BlendHeardLightDefaultFile;
    }

    public void setBlendHeardLightDefaultFile(String blendHeardLightDefaultFile) {
        this.BlendHeardLightDefaultFile = blendHeardLightDefaultFile;
    }

    /**
     * Lighten status; setting it does not clear or change Darken or any other mode, so a bean may
     * mark several blends "ON" at once.
     */
    public String getBlendLightenStatus() {
        return BlendLightenStatus;
    }

    public void setBlendLightenStatus(String blendLightenStatus) {
        this.BlendLightenStatus = blendLightenStatus;
    }

    public String getBlendLightenOpacity() {
        return BlendLightenOpacity;
    }

    public void setBlendLightenOpacity(String blendLightenOpacity) {
        this.BlendLightenOpacity = blendLightenOpacity;
    }

    public String getBlendLightenDefaultFile() {
        return BlendLightenDefaultFile;
    }

    public void setBlendLightenDefaultFile(String blendLightenDefaultFile) {
        this.BlendLightenDefaultFile = blendLightenDefaultFile;
    }

    /**
     * Add, divide, multiply and the modes below repeat the same getter and setter shape; adding a
     * new mode means a field triple plus six accessors.
     */
    public String getBlendAddStatus() {
        return BlendAddStatus;
    }

    public void setBlendAddStatus(String blendAddStatus) {
        this.BlendAddStatus = blendAddStatus;
    }

    public String getBlendAddOpacity() {
        return BlendAddOpacity;
    }

    public void setBlendAddOpacity(String blendAddOpacity) {
        this.BlendAddOpacity = blendAddOpacity;
    }

    public String getBlendAddDefaultFile() {
        return BlendAddDefaultFile;
    }

    public void setBlendAddDefaultFile(String blendAddDefaultFile) {
        this.BlendAddDefaultFile = blendAddDefaultFile;
    }

    /**
     * Divide status, returned as stored, with no mapping to a boolean.
     */
    public String getBlendDivideStatus() {
        return BlendDivideStatus;
    }

    public void setBlendDivideStatus(String blendDivideStatus) {
        this.BlendDivideStatus = blendDivideStatus;
    }

    public String getBlendDivideOpacity() {
        return BlendDivideOpacity;
    }

    public void setBlendDivideOpacity(String blendDivideOpacity) {
        this.BlendDivideOpacity = blendDivideOpacity;
    }

    public String getBlendDivideDefaultFile() {
        return BlendDivideDefaultFile;
    }

    public void setBlendDivideDefaultFile(String blendDivideDefaultFile) {
        this.BlendDivideDefaultFile = blendDivideDefaultFile;
    }

    /**
     * Multiply status; as with every field here, null is a valid stored value and is returned as
     * is.
     */
    public String getBlendMultiplyStatus() {
        return BlendMultiplyStatus;
    }

    public void setBlendMultiplyStatus(String blendMultiplyStatus) {
        this.BlendMultiplyStatus = blendMultiplyStatus;
    }

    public String getBlendMultiplyOpacity() {
        return BlendMultiplyOpacity;
    }

    public void setBlendMultiplyOpacity(String blendMultiplyOpacity) {
        this.BlendMultiplyOpacity = blendMultiplyOpacity;
    }

    public String getBlendMultiplyDefaultFile() {
        return BlendMultiplyDefaultFile;
    }

    public void setBlendMultiplyDefaultFile(String blendMultiplyDefaultFile) {
        this.BlendMultiplyDefaultFile = blendMultiplyDefaultFile;
    }

    /**
     * Overlay status, independent of its opacity: an opacity can be set while the status is null.
     */
    public String getBlendOverlayStatus() {
        return BlendOverlayStatus;
    }

    public void setBlendOverlayStatus(String blendOverlayStatus) {
        this.BlendOverlayStatus = blendOverlayStatus;
    }

    public String getBlendOverlayOpacity() {
        return BlendOverlayOpacity;
    }

    public void setBlendOverlayOpacity(String blendOverlayOpacity) {
        this.BlendOverlayOpacity = blendOverlayOpacity;
    }

    public String getBlendOverlayDefaultFile() {
        return BlendOverlayDefaultFile;
    }

    public void setBlendOverlayDefaultFile(String blendOverlayDefaultFile) {
        this.BlendOverlayDefaultFile = blendOverlayDefaultFile;
    }

    /**
     * Screen status; the same null and case rules as the other statuses apply.
     */
    public String getBlendScreenStatus() {
        return BlendScreenStatus;
    }

    public void setBlendScreenStatus(String blendScreenStatus) {
        this.BlendScreenStatus = blendScreenStatus;
    }

    public String getBlendScreenOpacity() {
        return BlendScreenOpacity;
    }

    public void setBlendScreenOpacity(String blendScreenOpacity) {
        this.BlendScreenOpacity = blendScreenOpacity;
    }

    public String getBlendScreenDefaultFile() {
        return BlendScreenDefaultFile;
    }

    public void setBlendScreenDefaultFile(String blendScreenDefaultFile) {
        this.BlendScreenDefaultFile = blendScreenDefaultFile;
    }

    /**
     * Stores the alpha status; the alpha opacity and default file below are set by separate calls.
     */
    public void setBlendAlphaStatus(String blendAlphaStatus) {
        this.BlendAlphaStatus = blendAlphaStatus;
    }

    public void setBlendAlphaOpacity(String blendAlphaOpacity) {
        this.BlendAlphaOpacity = blendAlphaOpacity;
    }

    public void setBlendAlphaDefaultFile(String blendAlphaDefaultFile) {
        this.BlendAlphaDefaultFile = blendAlphaDefaultFile;
    }

    /**
     * Color status, followed by hue, saturation and luminosity groups of the same shape.
     */
    public String getBlendColorStatus() {
        return BlendColorStatus;
    }

    public void setBlendColorStatus(String blendColorStatus) {
        this.BlendColorStatus = blendColorStatus;
    }

    public String getBlendColorOpacity() {
        return BlendColorOpacity;
    }

    public void setBlendColorOpacity(String blendColorOpacity) {
        this.BlendColorOpacity = blendColorOpacity;
    }

    public String getBlendColorDefaultFile() {
        return BlendColorDefaultFile;
    }

    public void setBlendColorDefaultFile(String blendColorDefaultFile) {
        this.BlendColorDefaultFile = blendColorDefaultFile;
    }

    /**
     * Hue status, stored as given.
     */
    public String getBlendHueStatus() {
        return BlendHueStatus;
    }

    public void setBlendHueStatus(String blendHueStatus) {
        this.BlendHueStatus = blendHueStatus;
    }

    public String getBlendHueOpacity() {
        return BlendHueOpacity;
    }

    public void setBlendHueOpacity(String blendHueOpacity) {
        this.BlendHueOpacity = blendHueOpacity;
    }

    public String getBlendHueDefaultFile() {
        return BlendHueDefaultFile;
    }

    public void setBlendHueDefaultFile(String blendHueDefaultFile) {
        this.BlendHueDefaultFile = blendHueDefaultFile;
    }

    /**
     * Saturation status, returned without any parsing, so "ON" must match in case.
     */
    public String getBlendSaturationStatus() {
        return BlendSaturationStatus;
    }

    public void setBlendSaturationStatus(String blendSaturationStatus) {
        this.BlendSaturationStatus = blendSaturationStatus;
    }

    public String getBlendSaturationOpacity() {
        return BlendSaturationOpacity;
    }

    public void setBlendSaturationOpacity(String blendSaturationOpacity) {
        this.BlendSaturationOpacity = blendSaturationOpacity;
    }

    public String getBlendSaturationDefaultFile() {
        return BlendSaturationDefaultFile;
    }

    public void setBlendSaturationDefaultFile(String blendSaturationDefaultFile) {
        this.BlendSaturationDefaultFile = blendSaturationDefaultFile;
    }

    /**
     * Luminosity status; the opacity and default file beside it are independent fields.
     */
    public String getBlendLuminosityStatus() {
        return BlendLuminosityStatus;
    }

    public void setBlendLuminosityStatus(String blendLuminosityStatus) {
        this.BlendLuminosityStatus = blendLuminosityStatus;
    }

    public String getBlendLuminosityOpacity() {
        return BlendLuminosityOpacity;
    }

    public void setBlendLuminosityOpacity(String blendLuminosityOpacity) {
        this.BlendLuminosityOpacity = blendLuminosityOpacity;
    }

    public String getBlendLuminosityDefaultFile() {
        return BlendLuminosityDefaultFile;
    }

    public void setBlendLuminosityDefaultFile(String blendLuminosityDefaultFile) {
        this.BlendLuminosityDefaultFile = blendLuminosityDefaultFile;
    }

    /**
     * Linear burn status, separate from the color burn fields earlier in the class.
     */
    public String getBlendLinearBurnStatus() {
        return BlendLinearBurnStatus;
    }

    public void setBlendLinearBurnStatus(String blendLinearBurnStatus) {
        this.BlendLinearBurnStatus = blendLinearBurnStatus;
    }

    public String getBlendLinearBurnOpacity() {
        return BlendLinearBurnOpacity;
    }

    public void setBlendLinearBurnOpacity(String blendLinearBurnOpacity) {
        this.BlendLinearBurnOpacity = blendLinearBurnOpacity;
    }

    public String getBlendLinearBurnDefaultFile() {
        return BlendLinearBurnDefaultFile;
    }

    public void setBlendLinearBurnDefaultFile(String blendLinearBurnDefaultFile) {
        this.BlendLinearBurnDefaultFile = blendLinearBurnDefaultFile;
    }

    /**
     * Soft light status; null when never set.
     */
    public String getBlendSoftLightStatus() {
        return BlendSoftLightStatus;
    }

    public void setBlendSoftLightStatus(String blendSoftLightStatus) {
        this.BlendSoftLightStatus = blendSoftLightStatus;
    }

    public String getBlendSoftLightOpacity() {
        return BlendSoftLightOpacity;
    }

    public void setBlendSoftLightOpacity(String blendSoftLightOpacity) {
        this.BlendSoftLightOpacity = blendSoftLightOpacity;
    }

    /**
     * Soft light default file, null when the theme names none.
     */
    public String getBlendSoftLightDefaultFile() {
        return BlendSoftLightDefaultFile;
    }

    public void setBlendSoftLightDefaultFile(String blendSoftLightDefaultFile) {
        this.BlendSoftLightDefaultFile = blendSoftLightDefaultFile;
    }

    /**
     * Subtract is the last blend group; its three accessor pairs close the class.
     */
    public String getBlendSubtractStatus() {
        return BlendSubtractStatus;
    }

    public void setBlendSubtractStatus(String blendSubtractStatus) {
        this.BlendSubtractStatus = blendSubtractStatus;
    }

    public String getBlendSubtractOpacity() {
        return BlendSubtractOpacity;
    }

    public void setBlendSubtractOpacity(String blendSubtractOpacity) {
        this.BlendSubtractOpacity = blendSubtractOpacity;
    }

    /**
     * Last accessor: returns the subtract default file name or null, with no fallback to any other
     * mode's file.
     */
    public String getBlendSubtractDefaultFile() {
        return BlendSubtractDefaultFile;
    }

    public void setBlendSubtractDefaultFile(String blendSubtractDefaultFile) {
        this.BlendSubtractDefaultFile = blendSubtractDefaultFile;
    }
}
