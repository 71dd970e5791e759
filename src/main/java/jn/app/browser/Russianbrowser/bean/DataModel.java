/*
 * Pairs a directory name with an optional file name, each exposed through a getter and setter.
 */
package jn.app.browser.Russianbrowser.bean;

public class DataModel {

    String DirName, FileName;

    /**
     * Leaves FileName null, so getFileName returns null until setFileName is called.
     */
    public DataModel(String DirName)
    {
        this.DirName=DirName;
    }
    public DataModel(String DirName, String FileName) {
        this.DirName = DirName;
        this.FileName = FileName;
    }

    public String getDirName() {
        return DirName;
    }

    public void setDirName(String dirName) {
        DirName = dirName;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }
}
