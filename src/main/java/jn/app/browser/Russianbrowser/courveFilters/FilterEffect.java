package jn.app.browser.Russianbrowser.courveFilters;

/**
 * One tone curve: a Photoshop .acv file in res/raw.
 */
public class FilterEffect {

    private final int filterfileRaw;

    public FilterEffect(int filterfileRaw) {
        this.filterfileRaw = filterfileRaw;
    }

    public int getFilterfileRaw() {
        return filterfileRaw;
    }
}
