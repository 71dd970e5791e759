package jn.app.browser.Russianbrowser.BokehEffect.fragment.filter;

import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickersDownloadFragment;

/**
 * Sticker / ABC download pane of the Bokeh editor: the shared download fragment, choosing between
 * stickers and letters by BokehFinalImageFragment.CategoryName.
 */
public class BokheStickersDownloadFragment extends PhotoMagicStickersDownloadFragment {

    @Override
    protected String editorCategoryName() {
        return BokehFinalImageFragment.CategoryName;
    }
}
