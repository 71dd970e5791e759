/*
 * Lists sticker categories, or ABC categories, from DatabaseAdapter and lets the user open one for
 * download. onCreateView stores the views, context, database adapter and AppPrefs in static fields
 * and the static BindData reads them, so BindData works only after onCreateView has run. The
 * static PhotoMagicFinalImageFragment.CategoryName picks the category list, the local folder
 * ("abc/" prefix or none) and the remote path ("ABC/" or "Stickers/"). Each row shows its banner
 * from disk when the category is downloaded, otherwise from the AppPrefs URL through Picasso.
 * Tapping a row not yet downloaded empties the temp folder, swaps RL_SupplierMainFragment for
 * BackGroundFragment and has PhotoMagicStickersDownloadFragment bind that category.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.feagment.filter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.bean.StickerCategoryBean;

public class PhotoMagicStickerSupplierFragment extends Fragment {

    /**
     * Replaced by a new list on every BindData call, so the list held by an earlier adapter is not
     * changed.
     */
    static ArrayList<StickerCategoryBean> categories;
    /**
     * The category list container; a tap on a "Free" row hides it and shows BackGroundFragment in
     * its place.
     */
    public static RelativeLayout RL_SupplierMainFragment;
    public static FrameLayout BackGroundFragment;
    public static StickerCategoryAdapter stickerCategoryAdapter;
    static LinearLayoutManager layoutManager;
    static RecyclerView background_category_recycler;
    /**
     * Set from getActivity() in onCreateView; BindData passes it to the layout manager and the
     * adapter.
     */
    static Context mContext;
    static DatabaseAdapter databaseAdapter;
    /**
     * Public and static because StickerCategoryAdapter, a static nested class, reads
     * getStickersURL from it while binding rows.
     */
    public static AppPrefs appPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photomegic_fragment_sticker_supplier, container, false);
        // A failure while setting up is only printed; the inflated view is still returned, and
        // static fields not yet reached keep their earlier values.
        try {
            getActivity().setTitle("Sticker Supplier");
            TextView txtHeaderName = view.findViewById(R.id.txtHeaderName);
            txtHeaderName.setText("Sticker Supplier");

            background_category_recycler = view.findViewById(R.id.background_category_recycler);
            RL_SupplierMainFragment = view.findViewById(R.id.RL_SupplierMainFragment);
            BackGroundFragment = view.findViewById(R.id.BackGroundFragment);

            LinearLayout LL_Done = view.findViewById(R.id.LL_Done);
            LL_Done.setVisibility(View.GONE);

            // Created on each onCreateView; BindData queries it for the category lists.
            databaseAdapter = new DatabaseAdapter(getActivity());

            appPrefs=new AppPrefs(getActivity());

            mContext = getActivity();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Must run after onCreateView, because it uses background_category_recycler, mContext and
     * databaseAdapter set there. Each call builds a new layout manager, list and adapter and
     * replaces the previous ones. A CategoryName of "Sticker" loads getAllStickerCategory; any
     * other value loads getAllABCCategory.
     */
    public static void BindData() {
        if(PhotoMagicFinalImageFragment.CategoryName.equals("Sticker"))
        {
            layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());
            categories = new ArrayList<>();
            categories.addAll(databaseAdapter.getAllStickerCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categories, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        }
        else
        {
            layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());
            categories = new ArrayList<>();
            categories.addAll(databaseAdapter.getAllABCCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categories, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        }

    }

    /**
     * Static nested, so BindData can build it without a fragment instance; its own mContext field
     * shadows the fragment's static one, while appPrefs still comes from the fragment's static
     * field.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView, download_icon;
            TextView txtThemeName, free, txtSimilarThemeMore;
            RelativeLayout AddContainer, RL_TextMore;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.country_photo);
                this.download_icon = itemView.findViewById(R.id.download_icon);

                this.txtThemeName = itemView.findViewById(R.id.txtThemeName);
                this.AddContainer = itemView.findViewById(R.id.AddContainer);
                this.RL_TextMore = itemView.findViewById(R.id.RL_TextMore);
                this.free = itemView.findViewById(R.id.free);
                this.txtSimilarThemeMore = itemView.findViewById(R.id.txtSimilarThemeMore);
            }
        }

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.xpro_supplier_list, viewGroup, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
            try {
                String categoryName = dataSet.get(listPosition).getCategoryName();

                // The category name, spaces included, is stored as the tag on both tap targets,
                // and the listeners read it back from the tapped view.
                holder.imageView.setTag("" + dataSet.get(listPosition).getCategoryName());
                holder.RL_TextMore.setTag("" + dataSet.get(listPosition).getCategoryName());


                holder.txtThemeName.setText("" + categoryName);
                // The icon and labels are reset on every bind because holders are recycled, and
                // they change again only for downloaded categories.
                holder.download_icon.setVisibility(View.VISIBLE);
                holder.free.setText("Free");
                holder.txtSimilarThemeMore.setText("Download");
                if(PhotoMagicFinalImageFragment.CategoryName.equals("Sticker"))
                {
                    // A category counts as downloaded when banner.jpg exists in its local folder,
                    // named without spaces as the pack unpacks. The row then shows "Done" and
                    // loads the banner from disk, cancelling a remote load left from an earlier
                    // bind of the holder. Otherwise the
                    // banner comes from getStickersURL with spaces replaced by %20. For example,
                    // "Cute Cats" loads URL + "Stickers/Cute%20Cats/banner.jpg".
                    if (CommonUtilities.isStickersFound(categoryName.replace(" ", ""), "banner.jpg") == true) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        // The local banner path is the external storage root + StickerSDCardPath +
                        // the space-free name + "/banner.jpg", built from the same space-free name
                        // passed to isStickersFound.
                        String path=android.os.Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + categoryName.replace(" ", "") + "/" + "banner.jpg"));
                        Picasso.with(mContext).cancelRequest(holder.imageView);
                        holder.imageView.setImageURI(uri);
                    } else {
                        Picasso.with(mContext)
                                .load(appPrefs.getStickersURL() + "Stickers/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg")
                                .into(holder.imageView);
                        // Logs the full remote banner URL at error level.
                        Log.e("prSticks","SticksPrs"+appPrefs.getStickersURL() + "Stickers/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg");
                    }
                }
                else
                {
                    // Matches the sticker branch with two path changes: locally "abc/" comes
                    // before the space-free name, and remotely "ABC/" replaces "Stickers/". For
                    // example, "Big Letters" checks "abc/BigLetters/banner.jpg" and otherwise
                    // loads URL + "ABC/Big%20Letters/banner.jpg".
                    if (CommonUtilities.isStickersFound("abc/"+categoryName.replace(" ", ""), "banner.jpg") == true) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        String path=android.os.Environment.getExternalStorageDirectory().toString();
                        Uri uri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + "abc/"+categoryName.replace(" ", "") + "/" + "banner.jpg"));
                        Picasso.with(mContext).cancelRequest(holder.imageView);
                        holder.imageView.setImageURI(uri);
                    } else {
                        Picasso.with(mContext)
                                .load(appPrefs.getStickersURL() + "ABC/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg")
                                .into(holder.imageView);
                    }
                }



                // Whether the row counts as downloaded is read at tap time from the free label,
                // which this bind set to "Free" or "Done". A "Free" row opens the category for
                // download; a "Done" row only shows a toast.
                holder.imageView.setOnClickListener(v -> {
                    try {
                        if (holder.free.getText().toString().equals("Free")) {
                            // The tag holds the category name with its spaces, which is passed
                            // unchanged to BindStickerDataByCategory.
                            String category = v.getTag().toString();

                            // The isDirectory check guards the loop, since File.list returns null
                            // when the path is not a directory; each entry directly inside temp is
                            // then deleted before the new category is opened.
                            File dir = new File(android.os.Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");
                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                for (String aChildren : children) {
                                    new File(dir, aChildren).delete();
                                }
                            }
                            PhotoMagicFinalImageFragment.Counter = 10;
                            // Hides the category list and shows BackGroundFragment in its place.
                            PhotoMagicStickerSupplierFragment.RL_SupplierMainFragment.setVisibility(View.GONE);
                            PhotoMagicStickerSupplierFragment.BackGroundFragment.setVisibility(View.VISIBLE);

                            // The button label is reset to "Download" before the new category's
                            // stickers are bound.
                            PhotoMagicStickersDownloadFragment.btnDownload.setText("Download");

                            PhotoMagicStickersDownloadFragment.BindStickerDataByCategory(category);

                        } else {
                            // The toast takes the name from dataSet at the bound position, not
                            // from the view tag.
                            Toast.makeText(mContext, dataSet.get(listPosition).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // The text area does the same as a tap on the image, so both parts of the row open
                // the same category.
                holder.RL_TextMore.setOnClickListener(v -> {
                    try {
                        if (holder.free.getText().toString().equals("Free")) {
                            String category = v.getTag().toString();
                            File dir = new File(android.os.Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");
                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                for (String aChildren : children) {
                                    new File(dir, aChildren).delete();
                                }
                            }
                            PhotoMagicFinalImageFragment.Counter = 10;
                            PhotoMagicStickerSupplierFragment.RL_SupplierMainFragment.setVisibility(View.GONE);
                            PhotoMagicStickerSupplierFragment.BackGroundFragment.setVisibility(View.VISIBLE);
                            PhotoMagicStickersDownloadFragment.btnDownload.setText("Download");
                            PhotoMagicStickersDownloadFragment.BindStickerDataByCategory(category);
                        } else {
                            Toast.makeText(mContext, dataSet.get(listPosition).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                // A failure during binding is printed and the rest of the bind, including both
                // listeners, is skipped.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }
    }
}
