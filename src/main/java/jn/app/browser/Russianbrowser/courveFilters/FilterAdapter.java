/*
 * Supplies a list widget with one framed view per FilterEffect, each showing the same thumbnail
 * scaled once from the given bitmap, and remembers which position is selected. setSelectFilter
 * stores a position and makes the widget rebind its views; getView then colours only that
 * position's frame.
 */
package jn.app.browser.Russianbrowser.courveFilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * One thumbnail of the editor's picture per tone curve, for the horizontal curve list. The
 * selected entry gets a coloured frame. The curves themselves are applied by the GPU view.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final List<FilterEffect> filters;
    private final Bitmap thumbnail;
    private final int thumbnailSize;
    private final int framePadding;
    /**
     * -1 matches no position, so no frame is coloured until a selection is set.
     */
    private int selectFilter = -1;

    public FilterAdapter(Context context, List<FilterEffect> filters, Bitmap bitmap) {
        this.context = context;
        this.filters = filters;
        float density = context.getResources().getDisplayMetrics().density;
        // 64 dp and 3 dp in pixels; at density 2.0 these are 128 and 6.
        thumbnailSize = (int) (64 * density);
        framePadding = (int) (3 * density);
        // One small copy serves every entry; the full picture is much larger than a thumbnail.
        float scale = Math.min((float) thumbnailSize / bitmap.getWidth(), (float) thumbnailSize / bitmap.getHeight());
        // For a 1080x1920 picture and 128 px, scale is min(0.119, 0.067) = 0.067, giving 72x128;
        // the max(1, ...) keeps a very thin picture from rounding to a zero size, which
        // createScaledBitmap refuses.
        thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public int getSelectFilter() {
        return selectFilter;
    }

    public void setSelectFilter(int selectFilter) {
        this.selectFilter = selectFilter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views were all built below and already hold the thumbnail, so only the frame
        // colour is refreshed.
        FrameLayout item = (FrameLayout) convertView;
        if (item == null) {
            item = new FrameLayout(context);
            item.setPadding(framePadding, framePadding, framePadding, framePadding);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(thumbnail);
            item.addView(image, new FrameLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
        item.setBackgroundColor(position == selectFilter ? Color.rgb(0xFF, 0x98, 0x00) : Color.TRANSPARENT);
        return item;
    }
}
