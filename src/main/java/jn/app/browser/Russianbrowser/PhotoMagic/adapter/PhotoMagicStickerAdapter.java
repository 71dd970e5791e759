/*
 * Shows sticker thumbnails read from external storage and, when one is tapped, decodes the file
 * again and hands the bitmap to PhotoMagicFinalImageFragment.AddStickers. Each file sits at
 * StickerSDCardPath + category + "/256/" + stickerName, with "abc/" put before the category when
 * the static PhotoMagicFinalImageFragment.CategoryName is anything other than "Sticker". The
 * stored text goes through readFileAsBase64String, which removes the AppPrefs text from it, and
 * the result is Base64-decoded into an ARGB_8888 bitmap. CategoryName is read both at bind time
 * and at tap time, so each step follows the value it holds at that moment.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.adapter;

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

import jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter.PhotoMagicFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.bean.StickerBean;

public class PhotoMagicStickerAdapter extends RecyclerView.Adapter<PhotoMagicStickerAdapter.MyViewHolder> {
    /**
     * The caller's list object is kept as is; adapter positions index straight into it and
     * getItemCount reports its size.
     */
    public ArrayList<StickerBean> dataSet;
    private Context mContext;
    /**
     * Supplies the text that readFileAsBase64String removes from every file before decoding.
     */
    AppPrefs appPrefs;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon;
        ImageView download_icon;
        FrameLayout LL_progressBar;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = itemView.findViewById(R.id.imgStickerIcon);
            this.download_icon = itemView.findViewById(R.id.download_icon);
            this.LL_progressBar = itemView.findViewById(R.id.LL_Progress);
        }
    }

    public PhotoMagicStickerAdapter(ArrayList<StickerBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        // Created here because readFileAsBase64String reads from it on every bind and every tap.
        appPrefs = new AppPrefs(mContext);
    }

    @Override
    public PhotoMagicStickerAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.xpro_sticker_card_row, viewGroup, false);

        return new PhotoMagicStickerAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoMagicStickerAdapter.MyViewHolder holder, final int listPosition)
    {
        // Any exception while binding, such as a bad index or text that is not valid Base64, is
        // printed and the rest of the bind, including setting the click listener, is skipped.
        try {
            String category = dataSet.get(listPosition).getCategoryName();
            String stickerName = dataSet.get(listPosition).getStickerName();


            // Trimming keeps stray spaces out of the folder name; for example " Cats " becomes
            // "Cats", giving the folder "Cats/256/".
            category = category.trim();
            category.replaceAll(" ", "%20");
            holder.imageViewIcon.setTag("" + listPosition);

            // A CategoryName of "Sticker" reads from StickerSDCardPath + category + "/256/"; any
            // other value reads from StickerSDCardPath + "abc/" + category + "/256/". For example,
            // category "Cats" and sticker "1.png" resolve to ".../Cats/256/1.png" or
            // ".../abc/Cats/256/1.png".
            if(PhotoMagicFinalImageFragment.CategoryName.equals("Sticker"))
            {
                // When the file is missing, the image is cleared, so a recycled holder does not keep
                // what the previous row showed.
                if (CommonUtilities.isStickersFound(category + "/256/", stickerName) == true) {
                    // The path starts at the external storage root; the file holds text, which
                    // becomes Base64 only after readFileAsBase64String strips the AppPrefs text.
                    String base64 = readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + category + "/256/" + stickerName);
                    // The Base64 text is turned back into encoded image bytes, which BitmapFactory
                    // decodes with ARGB_8888 so the alpha channel is kept; decodeByteArray returns
                    // null for bytes it cannot decode, which leaves the view empty.
                    byte[] data = Base64.decode(base64, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    holder.imageViewIcon.setImageBitmap(bitmap);
                } else {
                    holder.imageViewIcon.setImageBitmap(null);
                }
            }
            else
            {
                // Same steps as the "Sticker" branch, with "abc/" before the category in both the
                // existence check and the file path.
                if (CommonUtilities.isStickersFound("abc/" + category + "/256/", stickerName) == true) {
                    String base64 = readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + category + "/256/" + stickerName);
                    byte[] data = Base64.decode(base64, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    holder.imageViewIcon.setImageBitmap(bitmap);
                } else {
                    holder.imageViewIcon.setImageBitmap(null);
                }
            }

            // The listener keeps the position from this bind and, on tap, reads that row from
            // dataSet again, then reloads and decodes the file instead of reusing the bitmap
            // shown, so each tap passes a new Bitmap. When the file is missing, the tap adds
            // nothing.
            holder.imageViewIcon.setOnClickListener(v -> {
                try {
                    String tappedCategory = dataSet.get(listPosition).getCategoryName();
                    String tappedSticker = dataSet.get(listPosition).getStickerName();


                    tappedCategory = tappedCategory.trim();
                    holder.imageViewIcon.setTag("" + listPosition);

                    if(PhotoMagicFinalImageFragment.CategoryName.equals("Sticker"))
                    {
                        if (CommonUtilities.isStickersFound(tappedCategory + "/256/", tappedSticker) == true) {

                            String base64 = readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + tappedCategory + "/256/" + tappedSticker);
                            byte[] data = Base64.decode(base64, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                            PhotoMagicFinalImageFragment.AddStickers(bitmap);
                        }
                    }
                    else
                    {
                        if (CommonUtilities.isStickersFound("abc/" + tappedCategory + "/256/", tappedSticker) == true) {
                            String base64 = readFileAsBase64String(Environment.getExternalStorageDirectory().toString() + CommonUtilities.StickerSDCardPath + "abc/" + tappedCategory + "/256/" + tappedSticker);
                            byte[] data = Base64.decode(base64, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                            PhotoMagicFinalImageFragment.AddStickers(bitmap);
                        }
                    }

                } catch (Exception e) {
                    // Errors on tap are only printed; no sticker is added.
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the stored sticker text and strips the key inserted into it
    public String readFileAsBase64String(final String path)
    {
        String base64;
        try
        {
            File file = new File(path);

            InputStream inputStream = new FileInputStream(file);

            byte[] bytes = new byte[inputStream.available()];
            //read inputStream and store it in bytes array;
            inputStream.read(bytes);
            inputStream.close();
            // The bytes are read as UTF-8 text so the key can be removed with String.replaceAll
            // before Base64 decoding.
            base64 = new String(bytes, "UTF-8");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            base64 = null;
        }
        // Trimmed, so leading or trailing spaces saved in AppPrefs are not part of what gets
        // removed.
        String ceaserKey = appPrefs.getText().trim();
        // replaceAll treats the key as a regular expression and removes every match; for example,
        // with key "XY" the text "AAXYBBXY" becomes "AABB".
        return base64.replaceAll(ceaserKey,"");
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
