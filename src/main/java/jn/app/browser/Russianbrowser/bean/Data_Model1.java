/*
 * Wraps one int value, set at construction and exposed through a getter and setter.
 */
package jn.app.browser.Russianbrowser.bean;

public class Data_Model1 {
    int Image;

    public Data_Model1(int Image) {
        this.Image = Image;
    }

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        Image = image;
    }
}
