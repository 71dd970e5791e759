/*
 * Pairs a category name with a sticker name, both set by the constructor and each with a getter
 * and setter. StickerCategoryBean keeps lists of these.
 */
package jn.app.browser.Russianbrowser.bean;

public class StickerBean {
    String CategoryName;
    String StickerName;

    public StickerBean(String CategoryName, String StickerName) {
        this.CategoryName = CategoryName;
        this.StickerName = StickerName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getStickerName() {
        return StickerName;
    }

    public void setStickerName(String stickerName) {
        StickerName = stickerName;
    }

}
