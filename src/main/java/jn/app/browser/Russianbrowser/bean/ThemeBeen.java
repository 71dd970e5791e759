/*
 * Holds one theme entry as three strings and a list of PosterizeBeans, all set by the constructor
 * and then read or replaced through getters and setters.
 */
package jn.app.browser.Russianbrowser.bean;

import java.util.ArrayList;

public class ThemeBeen {
    String Sflag;
    String BG;
    String Frame;
    /**
     * Public as well as exposed by the accessors, so callers can reach the list directly.
     */
    public ArrayList<PosterizeBeans> arrayList;

    public ThemeBeen(String sflag, String bg, String frame, ArrayList<PosterizeBeans> arrayList) {
        Sflag = sflag;
        BG = bg;
        Frame = frame;
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // here.
        this.arrayList = arrayList;
    }

    public String getSflag() {
        return Sflag;
    }

    public void setSflag(String sflag) {
        Sflag = sflag;
    }

    public String getBG() {
        return BG;
    }

    public void setBG(String BG) {
        this.BG = BG;
    }

    public String getFrame() {
        return Frame;
    }

    public void setFrame(String frame) {
        Frame = frame;
    }

    public ArrayList<PosterizeBeans> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<PosterizeBeans> arrayList) {
        this.arrayList = arrayList;
    }
}
