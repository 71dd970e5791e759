/*
 * Shows the stickers of the current category as a list of thumbnails read from external storage,
 * and hands the decoded bitmap to PhotoLabFinalImageFragment.AddStickers when one is tapped. For
 * each row, onBindViewHolder builds a path from CommonUtilities.StickerSDCardPath, the category
 * name and a "/256/" folder. It adds an "abc/" prefix unless the shared
 * PhotoLabFinalImageFragment.CategoryName is "Sticker". readFileAsBase64String reads that file as
 * text and strips the text stored in AppPrefs; the result is then Base64-decoded and turned into
 * an ARGB_8888 bitmap. The tap handler repeats the whole lookup instead of reusing the bound
 * bitmap.
 */
package jn.app.browser.Russianbrowser.PhotoLab.adapter;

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

import jn.app.browser.Russianbrowser.PhotoLab.fragments.filter.PhotoLabFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.bean.StickerBean;

public class PhotoLabStickerAdapter extends RecyclerView.Adapter<PhotoLabStickerAdapter.MyViewHolder> {
    /**
     * Kept by reference, not copied; the position passed to onBindViewHolder indexes straight into
     * it, so changes to the list need a notify call on this adapter.
     */
    public ArrayList<StickerBean> dataSet;
    private Context mContext;
    AppPrefs appPrefs;


    public PhotoLabStickerAdapter(ArrayList<StickerBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        // Supplies the text that readFileAsBase64String removes from every sticker file before it
        // is decoded.
        appPrefs = new AppPrefs(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PhotoLabStickerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_sticker_card_row, parent, false);
        return new PhotoLabStickerAdapter.MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Any failure here, such as a missing file or bad Base64, is printed and leaves the row as
        // far as it had been bound.
        try {
            String CategoryName = dataSet.get(position).getCategoryName();
            String StickerName = dataSet.get(position).getStickerName();

            CategoryName = CategoryName.trim();
            CategoryName.replaceAll(" ", "%20");
            holder.imageViewIcon.setTag(position + "");

            // The category name is trimmed before use. Example: in "Sticker" mode, category
            // "Animals " and sticker "a1.png" give <external
            // storage><StickerSDCardPath>Animals/256/a1.png; in any other mode the path has "abc/"
            // before "Animals".
            if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
                // The image view is emptied when the file is absent.
                if (CommonUtilities.isStickersFound(CategoryName + "/256/", StickerName)) {
                    Bitmap imgBitmap;
                    String strBitmapSticker = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + CategoryName + "/256/" + StickerName;
                    String encoded = readFileAsBase64String(strBitmapSticker);
                    // The sticker file holds Base64 text rather than raw image bytes, so it must
                    // be decoded before BitmapFactory can read it.
                    byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // decodeByteArray returns null when the bytes are not an image, and the row
                    // then shows nothing.
                    imgBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);


                    holder.imageViewIcon.setImageBitmap(imgBitmap);
                } else {
                    // Holders are recycled, so the image must be cleared here or the sticker from
                    // an earlier row would stay visible.
                    holder.imageViewIcon.setImageBitmap(null);
                }
            } else {
                // Same lookup as above, but under the "abc/" subfolder used whenever the editor's
                // category is not "Sticker".
                if (CommonUtilities.isStickersFound("abc/" + CategoryName + "/256/", StickerName)) {
                    Bitmap imgBitmap;
                    String strBitmapSticker = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName + "/256/" + StickerName;
                    String encoded = readFileAsBase64String(strBitmapSticker);
                    byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    imgBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);


                    holder.imageViewIcon.setImageBitmap(imgBitmap);
                } else {
                    holder.imageViewIcon.setImageBitmap(null);
                }

            }


            // The lambda captures this bind's position. Rebinding the holder replaces the
            // listener, so a tap uses the index from the latest bind.
            holder.imageViewIcon.setOnClickListener((View v) -> {

                try {


                    String CategoryName1 = dataSet.get(position).getCategoryName();
                    String StickerName1 = dataSet.get(position).getStickerName();

                    CategoryName1 = CategoryName1.trim();
                    holder.imageViewIcon.setTag(position + "");


                    // CategoryName is read again at tap time, so if the editor's mode changed
                    // after binding, the other folder is searched.
                    if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
                        if (CommonUtilities.isStickersFound(CategoryName1 + "/256/", StickerName1)) {
                            Bitmap imgBitmap;

                            String strBitmapSticker = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + CategoryName1 + "/256/" + StickerName1;
                            String encoded = readFileAsBase64String(strBitmapSticker);
                            byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);


                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            imgBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);


                            // The sticker is added only when its file exists; otherwise the tap
                            // does nothing.
                            PhotoLabFinalImageFragment.AddStickers(imgBitmap);
                        }
                    } else {
                        if (CommonUtilities.isStickersFound("abc/" + CategoryName1 + "/256/", StickerName1)) {
                            Bitmap imgBitmap;

                            String strBitmapSticker = Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + CategoryName1 + "/256/" + StickerName1;
                            String encoded = readFileAsBase64String(strBitmapSticker);
                            byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);


                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            imgBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);


                            PhotoLabFinalImageFragment.AddStickers(imgBitmap);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* Android read text file code Start here*/
    public String readFileAsBase64String(String path) {
        // If reading fails, content stays null and the replaceAll call at the end throws
        // NullPointerException, which the try blocks in onBindViewHolder and the click handler
        // catch.
        String content = null;
        try {
            File file = new File(path);
            InputStream is = new FileInputStream(file);

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // The bytes are read as UTF-8 text because the file holds Base64 characters, and the
            // marker text must be removed before decoding.
            content = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The stored text is trimmed and every match of it is removed. replaceAll treats it as a
        // regular expression, so characters such as '.' or '+' in it act as patterns.
        String appendText = appPrefs.getText().trim();
        String newLine = "\n";
        new StringBuilder().append(newLine).append(appendText + "\r\n");
        return content.replaceAll(appendText, "");
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Non-static inner class; caches the views of one xpro_sticker_card_row item, looked up once
     * per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon, download_icon;
        FrameLayout LL_progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgStickerIcon);
            this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            this.LL_progressBar = (FrameLayout) itemView.findViewById(R.id.LL_Progress);

        }
    }
}
