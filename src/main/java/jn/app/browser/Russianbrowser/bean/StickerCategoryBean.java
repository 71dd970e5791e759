/*
 * Describes one sticker category by ID, category name, directory name, a text flag and a download
 * flag, and can carry a list of StickerBean entries. Three constructors each fill more fields than
 * the last and leave the rest at their defaults. Getters and setters expose every field.
 */
package jn.app.browser.Russianbrowser.bean;

import java.util.ArrayList;

public class StickerCategoryBean {
    String CategoryName, DirName, DownloadFlag;
    public String ID;
    /**
     * Only the single-argument constructor keeps this default; the other two overwrite it with the
     * caller's value.
     */
    String flag = "false";

    /**
     * Stored by reference: the getter returns this same list, so changes made through it show up
     * here.
     */
    ArrayList<StickerBean> arrayList;

    /**
     * Leaves ID, DirName, DownloadFlag and arrayList null.
     */
    public StickerCategoryBean(String CategoryName) {
        this.CategoryName = CategoryName;
    }


    /**
     * Leaves DownloadFlag and arrayList null.
     */
    public StickerCategoryBean(String ID, String CategoryName, String DirName, String flag) {
        this.ID = ID;
        this.CategoryName = CategoryName;
        this.DirName = DirName;
        this.flag = flag;


    }

    public StickerCategoryBean(String ID, String CategoryName, String DirName, String flag, String DownloadFlag, ArrayList<StickerBean> arrayList) {
        this.ID = ID;
        this.CategoryName = CategoryName;
        this.DirName = DirName;
        this.flag = flag;
        this.DownloadFlag = DownloadFlag;
        this.arrayList = arrayList;


    }

    public String getDownloadFlag() {
        return DownloadFlag;
    }

    public void setDownloadFlag(String downloadFlag) {
        DownloadFlag = downloadFlag;
    }

    public ArrayList<StickerBean> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<StickerBean> arrayList) {
        this.arrayList = arrayList;
    }

    public String getCategoryName() {
        return CategoryName;

    }

    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
    }

    public String getDirName() {
        return DirName;
    }

    public void setDirName(String dirName) {
        DirName = dirName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

}
