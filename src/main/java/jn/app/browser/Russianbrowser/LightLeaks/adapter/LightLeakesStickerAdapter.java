/*
 * Shows stickers stored on external storage as RecyclerView icons and hands a tapped one to the
 * editing fragment. Each bound row builds a file path from the item's trimmed category and sticker
 * name and checks it with CommonUtilities.isStickersFound. The path gets an extra "abc/" folder
 * unless the fragment's static CategoryName is "Sticker". A found file is read as text, stripped
 * of the key stored in AppPrefs, Base64-decoded and turned into a bitmap. A tap repeats that load
 * and passes the bitmap to LightLeakesFinalImageFragment.AddStickers.
 */
package jn.app.browser.Russianbrowser.LightLeaks.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.LightLeaks.fragment.filter.LightLeakesFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.bean.StickerBean;

// on below line we are creating a class for our Adapter
public class LightLeakesStickerAdapter extends RecyclerView.Adapter<LightLeakesStickerAdapter.MyViewHolder> {

    /**
     * Items in display order; binding, the click handler and getItemCount all read it by position,
     * so changes to it need an adapter notification to show.
     */
    public ArrayList<StickerBean> dataSet;
    /**
     * Supplies the key that readFileAsBase64String removes from every file's text before decoding.
     */
    AppPrefs appPrefs;
    private Context mContext;

    /**
     * Caches the row's views, looked up once per inflated row, so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon;
        ImageView download_icon;
        FrameLayout LL_progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.imageViewIcon = itemView.findViewById(R.id.imgStickerIcon);
            this.download_icon = itemView.findViewById(R.id.download_icon);
            LL_progressBar = itemView.findViewById(R.id.LL_Progress);

        }
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show
     * through here.
     */
    public LightLeakesStickerAdapter(ArrayList<StickerBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        appPrefs = new AppPrefs(context);
    }

    @Override
    public LightLeakesStickerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_sticker_card_row, parent, false);
        LightLeakesStickerAdapter.MyViewHolder myViewHolder = new LightLeakesStickerAdapter.MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final LightLeakesStickerAdapter.MyViewHolder holder, final int listPosition) {

        // Any failure while reading or decoding is printed, and the row keeps whatever image and
        // listener it had.
        try {

            String category = dataSet.get(listPosition).getCategoryName();
            String stickerName = dataSet.get(listPosition).getStickerName();
            category = category.trim();
            category.replaceAll(" ", "%20");

            // The row position is stored as a string tag on the icon.
            holder.imageViewIcon.setTag("" + listPosition);

            // The fragment's static CategoryName picks the folder. With category " Love " trimmed
            // to "Love", the "Sticker" branch reads StickerSDCardPath + "Love/256/" + name, and
            // the other branch reads StickerSDCardPath + "abc/Love/256/" + name.
            if (LightLeakesFinalImageFragment.CategoryName.equals("Sticker")) {

                // The file is read only when isStickersFound reports it; otherwise the row's image
                // is cleared, so a recycled row does not keep another sticker.
                if (CommonUtilities.isStickersFound(category + "/256/", stickerName)) {
                    byte[] decodedString = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory()
                            .toString() + CommonUtilities.StickerSDCardPath + category + "/256/" + stickerName), Base64.DEFAULT);

                    // Requests 32-bit ARGB pixels so the sticker's transparency is kept.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap imgbitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                    holder.imageViewIcon.setImageBitmap(imgbitmap);
                } else {
                    holder.imageViewIcon.setImageDrawable(null);
                }

            } else {
                if (CommonUtilities.isStickersFound("abc/" + category + "/256/", stickerName)) {
                    byte[] decodedString = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory()
                            .toString() + CommonUtilities.StickerSDCardPath + "abc/" + category + "/256/" + stickerName), Base64.DEFAULT);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap imgbitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                    holder.imageViewIcon.setImageBitmap(imgbitmap);
                } else {
                    holder.imageViewIcon.setImageDrawable(null);
                }
            }

            // The listener captures listPosition at bind time. On a tap it reloads the file from
            // disk instead of reusing the shown bitmap, and it adds nothing when the file is not
            // found.
            holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        String category = dataSet.get(listPosition).getCategoryName();
                        String stickerName = dataSet.get(listPosition).getStickerName();
                        category = category.trim();

                        holder.imageViewIcon.setTag("" + listPosition);

                        if (LightLeakesFinalImageFragment.CategoryName.equals("Sticker")) {
                            if (CommonUtilities.isStickersFound(category + "/256/", stickerName)) {
                                byte[] decodedString = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory()
                                        .toString() + CommonUtilities.StickerSDCardPath + category + "/256/" + stickerName), Base64.DEFAULT);

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap imgbitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);

                                // The decoded bitmap goes to the fragment through a static method,
                                // so no fragment reference is held here.
                                LightLeakesFinalImageFragment.AddStickers(imgbitmap);
                            }
                        } else {
                            if (CommonUtilities.isStickersFound("abc/" + category + "/256/", stickerName)) {
                                byte[] decodedString = Base64.decode(readFileAsBase64String(Environment.getExternalStorageDirectory()
                                        .toString() + CommonUtilities.StickerSDCardPath + "abc/" + category + "/256/" + stickerName), Base64.DEFAULT);

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap imgbitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                                LightLeakesFinalImageFragment.AddStickers(imgbitmap);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into a buffer sized by available() and treats the bytes as UTF-8 text.
     * It then removes every match of the trimmed AppPrefs key, which replaceAll treats as a
     * regular expression. For example, with key "XY", the text "aGVsXYbG8=" becomes "aGVsbG8=",
     * which is ready for Base64.decode.
     */
    public String readFileAsBase64String(String path) {
        String base64 = null;

        try {
            File file = new File(path);
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            base64 = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException, base64 is still null at this point, so the replaceAll below throws;
        // the caller's catch absorbs that exception.
        String key = appPrefs.getText();
        key = key.trim();
        base64 = base64.replaceAll(key, "");
        return base64;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, giving zero rows for an empty list.
        return dataSet.size();
    }
}
