/*
 * Holds a directory name, category name, ID and a text flag, built by one of two constructors and
 * exposed through getters and setters. The flag is kept as a String, not a boolean.
 */
package jn.app.browser.Russianbrowser.bean;

public class PhotoFrameBeans1 {

    String DirName;
    String CategoryName;
    public String ID;
    /**
     * Both constructors assign flag, so this initial text is always replaced by whatever the
     * caller passes, null included.
     */
    String flag = "false";

    /**
     * Leaves CategoryName and ID null, so their getters return null until the setters are called.
     */
    public PhotoFrameBeans1(String DirName, String flag) {
        this.DirName = DirName;
        this.flag=flag;
    }

    public PhotoFrameBeans1(String CategoryName, String DirName, String flag, String ID) {
        this.CategoryName = CategoryName;
        this.DirName = DirName;
        this.flag = flag;
        this.ID = ID;


    }

    public String getDirName() {
        return DirName;
    }

    public  String getCategoryName() {
        return CategoryName;

    }

    public void setDirName(String dirName) {
        DirName = dirName;
    }

    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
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
