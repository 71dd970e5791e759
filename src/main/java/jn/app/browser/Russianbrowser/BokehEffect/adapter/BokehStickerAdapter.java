/*
 * Fills a RecyclerView with sticker thumbnails read from files on external storage. Tapping a
 * thumbnail passes the decoded sticker to BokehFinalImageFragment.AddStickers.
 * readFileAsBase64String reads a whole file as UTF-8 text, replaceString removes the text held in
 * AppPrefs, and the rest is Base64-decoded and turned into an ARGB_8888 bitmap. The static
 * BokehFinalImageFragment.CategoryName picks the folder: "Sticker" reads category/256/name under
 * StickerSDCardPath, and any other value adds an "abc/" level first. The same lookup and decode
 * runs once for the thumbnail in onBindViewHolder and again in the click handler.
 */
package jn.app.browser.Russianbrowser.BokehEffect.adapter;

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

import jn.app.browser.Russianbrowser.BokehEffect.fragment.filter.BokehFinalImageFragment;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.bean.StickerBean;

public class BokehStickerAdapter extends RecyclerView.Adapter<BokehStickerAdapter.MyViewHolder> {


/**
 * Source of the text that replaceString strips from each file; it is built in the constructor, so
 * it exists before any bind.
 */
AppPrefs appPrefs;
    /**
     * Holds the icon, download icon and progress frame of one row; only imageViewIcon is used by
     * this adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {

        ImageView imageViewIcon, download_icon;
        FrameLayout LL_progressBar;


        public MyViewHolder(View view) {
            super(view);

            this.imageViewIcon = (ImageView) view.findViewById(R.id.imgStickerIcon);
            this.download_icon = (ImageView) view.findViewById(R.id.download_icon);
            this.LL_progressBar = (FrameLayout) view.findViewById(R.id.LL_Progress);

        }
    }

    /**
     * Read by position in both bind and click; the adapter keeps the caller's list reference, so
     * getItemCount follows that list's size.
     */
    public ArrayList<StickerBean> dataSet;
    private Context mContext;


    public BokehStickerAdapter(ArrayList<StickerBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        appPrefs=new AppPrefs(context);


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xpro_sticker_card_row, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        try {

            // The category name is trimmed before it goes into the path, while the sticker name is
            // used exactly as stored.
            final String CategoryName = dataSet.get(listPosition).getCategoryName();
            final String StickerName = dataSet.get(listPosition).getStickerName();

            final String CaName = CategoryName.trim();
            // result is discarded, CaName keeps its spaces
            CaName.replaceAll(" ", "%20");

            // Tags the icon with its position as text, for example "3"; nothing in this adapter
            // reads the tag back.
            holder.imageViewIcon.setTag("" + listPosition);
            // Example: CategoryName "Sticker", category "Animals " and name "a.png" give external
            // root + StickerSDCardPath + "Animals/256/a.png".
            if (BokehFinalImageFragment.CategoryName.equals("Sticker")) {
                String stickerPath;
                // Checks that the file exists before reading; a missing sticker clears the row's
                // image, which may hold another position's sticker.
                if (CommonUtilities.isStickersFound(CaName + "/256/", StickerName)) {

                    stickerPath =Environment.getExternalStorageDirectory().toString()+CommonUtilities.StickerSDCardPath + CaName + "/256/" + StickerName;

                       // The Base64 text left after replaceString becomes raw image bytes, which
                       // BitmapFactory decodes with 32-bit ARGB pixels.
                       byte[] decodedBytes = Base64.decode(readFileAsBase64String(stickerPath), Base64.DEFAULT);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap sticker = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length,opts);


                    holder.imageViewIcon.setImageBitmap(sticker);
                } else {
                    holder.imageViewIcon.setImageBitmap(null);
                }
            } else {
                String stickerPath;
                // Any other category reads from an "abc/" subfolder, for example StickerSDCardPath
                // + "abc/Animals/256/a.png"; a missing file clears the image as in the branch
                // above.
                if (CommonUtilities.isStickersFound("abc/" + CaName + "/256/", StickerName)) {
                    stickerPath = Environment.getExternalStorageDirectory().toString()+CommonUtilities.StickerSDCardPath+"abc/" + CaName + "/256/" + StickerName;
                    byte[] decodedBytes = Base64.decode(readFileAsBase64String(stickerPath), Base64.DEFAULT);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap sticker = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length,opts);


                    holder.imageViewIcon.setImageBitmap(sticker);
                } else {
                    holder.imageViewIcon.setImageBitmap(null);
                }
            }


            // The listener captures this bind's listPosition and re-reads the row at tap time. It
            // decodes the file again rather than reusing the thumbnail bitmap.
            holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    try {
                        final String CategoryName = dataSet.get(listPosition).getCategoryName();
                        final String StickerName = dataSet.get(listPosition).getStickerName();
                        final String CaName = CategoryName.trim();
                        holder.imageViewIcon.setTag("" + listPosition);
                        if (BokehFinalImageFragment.CategoryName.equals("Sticker")) {
                            String stickerPath;
                            if (CommonUtilities.isStickersFound(CaName + "/256/", StickerName)) {
                                stickerPath = Environment.getExternalStorageDirectory().toString()+CommonUtilities.StickerSDCardPath + CaName + "/256/" + StickerName;
                                byte[] decodedBytes = Base64.decode(readFileAsBase64String(stickerPath), Base64.DEFAULT);
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap sticker = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length,opts);

                                // Hands a freshly decoded bitmap to the fragment's static method;
                                // if the file is not found, the tap does nothing.
                                BokehFinalImageFragment.AddStickers(sticker);
                            }
                        } else {
                            String stickerPath;
                            if (CommonUtilities.isStickersFound("abc/" + CaName + "/256/", StickerName)) {
                                stickerPath = Environment.getExternalStorageDirectory().toString()+CommonUtilities.StickerSDCardPath + "abc/" + CaName + "/256/" + StickerName;

                                byte[] decodedBytes = Base64.decode(readFileAsBase64String(stickerPath), Base64.DEFAULT);
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap sticker = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length,opts);

                                BokehFinalImageFragment.AddStickers(sticker);



                            }
                        }


                    }catch (Exception e){
                        // Any failure while reading or decoding is printed, and the tap adds
                        // nothing.
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            // A failure during bind is printed, and the reused holder keeps whatever image and
            // listener it already had.
            e.printStackTrace();
        }
    }

    // reads the file as text and strips the stored prefs text out of it
    public String readFileAsBase64String(String path){

        // Stays null when an IOException is caught, and is then passed to replaceString unchanged.
        String result = null;

        try
        {

        File file = new File(path);
            InputStream inputStream = new FileInputStream(file);

            // Sizes the buffer from available(), reads once into it, and takes those bytes as
            // UTF-8 text.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer,"UTF-8");

        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
        return replaceString(result);
    }

    private String replaceString(String text)
    {
        // The trimmed stored text is used as a replaceAll pattern, so every match is removed; for
        // example, a key "xy" turns "AxyBxy" into "AB".
        String key = appPrefs.getText().trim();
        return text.replaceAll(key, "");
    }
    @Override
    public int getItemCount() {
        return dataSet.size();
    }


}
