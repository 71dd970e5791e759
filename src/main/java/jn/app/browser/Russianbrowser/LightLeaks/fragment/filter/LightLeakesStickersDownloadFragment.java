package jn.app.browser.Russianbrowser.LightLeaks.fragment.filter;

import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicStickersDownloadFragment;

/**
 * Sticker / ABC download pane of the LightLeaks editor: the shared download fragment, choosing
 * between stickers and letters by LightLeakesFinalImageFragment.CategoryName.
 */
public class LightLeakesStickersDownloadFragment extends PhotoMagicStickersDownloadFragment {

    @Override
    protected String editorCategoryName() {
        return LightLeakesFinalImageFragment.CategoryName;
    }
}
