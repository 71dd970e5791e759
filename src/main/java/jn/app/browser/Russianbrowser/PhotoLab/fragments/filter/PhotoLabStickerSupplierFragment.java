/*
 * Runs the sticker supplier screen: a vertical list of sticker categories, each with a banner, a
 * Free or Done label and a tap action that opens the download panel for that category.
 * onCreateView stores the recycler, two container layouts, a DatabaseAdapter, AppPrefs and the
 * Activity context in static fields, which the static BindData then reads, so onCreateView must
 * run before BindData is called. BindData fills the list from getAllStickerCategory when
 * PhotoLabFinalImageFragment.CategoryName is "Sticker", and from getAllABCCategory otherwise.
 * StickerCategoryAdapter shows a banner from storage when the category already exists there, and
 * loads it with Picasso from the AppPrefs stickers URL when it does not. Tapping a category that
 * is not yet downloaded empties the temp folder, swaps the list for the download panel and calls
 * PhotoLabStickersDownloadFragment.BindStickerDataByCategory.
 */
package jn.app.browser.Russianbrowser.PhotoLab.fragments.filter;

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

public class PhotoLabStickerSupplierFragment extends Fragment {

    /**
     * These statics hold the views and context of the most recently created fragment; BindData and
     * the adapter's click handlers work on whatever they hold.
     */
    static Context mContext;

    static LinearLayoutManager layoutManager;
    static RecyclerView background_category_recycler;

    static ArrayList<StickerCategoryBean> categoryBeans;
    static DatabaseAdapter databaseAdapter;
    public static StickerCategoryAdapter stickerCategoryAdapter;

    /**
     * The supplier list and the download panel's container; a tap on a category hides the first
     * and shows the second.
     */
    public static RelativeLayout RL_SupplierMainFragment;
    public static FrameLayout BackGroundFragment;
    public static AppPrefs appPrefs;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.photolab_fragment_sticker_supplier, container, false);
        // If setup throws, the error is printed and the view is still returned, and the statics
        // keep whatever they held before.
        try {

            getActivity().setTitle("Sticker Supplier");
            TextView txtHeaderName = (TextView) v.findViewById(R.id.txtHeaderName);
            txtHeaderName.setText("Sticker Supplier");

            background_category_recycler = (RecyclerView) v.findViewById(R.id.background_category_recycler);
            RL_SupplierMainFragment = (RelativeLayout) v.findViewById(R.id.RL_SupplierMainFragment);
            BackGroundFragment = (FrameLayout) v.findViewById(R.id.BackGroundFragment);


            LinearLayout LL_Done = (LinearLayout) v.findViewById(R.id.LL_Done);
            // This screen has no Done action, so its button is hidden.
            LL_Done.setVisibility(View.GONE);


            databaseAdapter = new DatabaseAdapter(getActivity());
            appPrefs = new AppPrefs(getActivity());
            mContext = getActivity();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }


    /**
     * Each call builds a fresh layout manager, category list and adapter, so repeated calls
     * replace the rows instead of adding duplicates. It needs onCreateView to have set mContext,
     * databaseAdapter and background_category_recycler first.
     */
    public static void BindData() {
        // The editor's shared category picks the data source: "Sticker" uses the sticker
        // categories, any other value the ABC categories.
        if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());

            categoryBeans = new ArrayList<StickerCategoryBean>();
            categoryBeans.addAll(databaseAdapter.getAllStickerCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categoryBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());

            categoryBeans = new ArrayList<StickerCategoryBean>();
            categoryBeans.addAll(databaseAdapter.getAllABCCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categoryBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        }

    }

    /**
     * Static nested class, but it still reads the outer static appPrefs to build download URLs.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;


        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> data, Context context) {
            this.dataSet = data;
            this.mContext = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public StickerCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_supplier_list, parent, false);
            return new StickerCategoryAdapter.MyViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            try {
                // The category name is also set as the tag of both tappable views, and the click
                // handlers pass that tag to the download panel.
                String countryName = dataSet.get(position).getCategoryName();
                holder.imageView.setTag(dataSet.get(position).getCategoryName() + "");
                holder.RL_TextMore.setTag(dataSet.get(position).getCategoryName() + "");
                holder.txtThemeName.setText(countryName + "");
                // The icon is reset to visible for every recycled holder and hidden again only
                // when the banner is found on storage.
                holder.download_icon.setVisibility(View.VISIBLE);

                if (PhotoLabFinalImageFragment.CategoryName.equals("Sticker")) {
                    // A banner.jpg inside the category folder marks the category as downloaded.
                    // Example: "Love" is checked at <external
                    // storage><StickerSDCardPath>Love/banner.jpg.
                    if (CommonUtilities.isStickersFound(countryName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        // This label also holds the row's state: the click handlers open the
                        // download panel only while it reads "Free".
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        String path = Environment.getExternalStorageDirectory().toString();
                        Uri imageUri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + countryName + "/" + "banner.jpg"));
                        holder.imageView.setImageURI(imageUri);
                    } else {
                        holder.free.setText("Free");
                        holder.txtSimilarThemeMore.setText("Download");
                        // The remote URL is the stickers URL, then "Stickers/", then the name with
                        // spaces turned into %20, then "/banner.jpg". Example: "Love Hearts" gives
                        // …Stickers/Love%20Hearts/banner.jpg. The local path above uses the raw
                        // name.
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + countryName.replaceAll(" ", "%20") + "/" + "banner.jpg").into(holder.imageView);
                        Log.e("prSticks", "SticksPrs" + appPrefs.getStickersURL() + "Stickers/" + countryName.replaceAll(" ", "%20") + "/" + "banner.jpg");
                    }
                } else {
                    // In ABC mode the local folder is "abc/" in lower case, while the remote path
                    // below uses "ABC/".
                    if (CommonUtilities.isStickersFound("abc/" + countryName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        String path = Environment.getExternalStorageDirectory().toString();
                        Uri imageUri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + "abc/" + countryName + "/" + "banner.jpg"));
                        holder.imageView.setImageURI(imageUri);
                    } else {
                        holder.free.setText("Free");
                        holder.txtSimilarThemeMore.setText("Download");
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + countryName.replaceAll(" ", "%20") + "/" + "banner.jpg").into(holder.imageView);
                    }
                }


                // The choice is made from the label at tap time, not from the state at bind time.
                holder.imageView.setOnClickListener((View v) -> {
                    try {
                        if (holder.free.getText().toString().equals("Free")) {

                            String pos = v.getTag().toString();


                            // Only the direct children of the temp folder are deleted, before the
                            // download panel opens for a new category.
                            File dir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");

                            // isDirectory is false when the folder does not exist, so nothing is
                            // deleted in that case.
                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                for (int j = 0; j < children.length; j++) {
                                    new File(dir, children[j]).delete();
                                }
                            }

                            PhotoLabFinalImageFragment.Counter = 10;
                            // The switch happens on the statics set in onCreateView, so it affects
                            // the latest fragment's views.
                            RL_SupplierMainFragment.setVisibility(View.GONE);
                            BackGroundFragment.setVisibility(View.VISIBLE);
                            PhotoLabStickersDownloadFragment.btnDownload.setText("Download");
                            // pos holds the category name from the tag, not a numeric index.
                            PhotoLabStickersDownloadFragment.BindStickerDataByCategory(pos);
                        } else {
                            // For a category that is already downloaded, the tap only shows a
                            // message.
                            Toast.makeText(mContext, dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                });

                // Same behaviour as a tap on the banner, for the text area of the row.
                holder.RL_TextMore.setOnClickListener((View v) -> {
                    try {
                        if (holder.free.getText().toString().equals("Free")) {

                            String pos = v.getTag().toString();


                            File dir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");

                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                for (int j = 0; j < children.length; j++) {
                                    new File(dir, children[j]).delete();
                                }
                            }

                            PhotoLabFinalImageFragment.Counter = 10;
                            RL_SupplierMainFragment.setVisibility(View.GONE);
                            BackGroundFragment.setVisibility(View.VISIBLE);
                            PhotoLabStickersDownloadFragment.btnDownload.setText("Download");
                            PhotoLabStickersDownloadFragment.BindStickerDataByCategory(pos);
                        } else {
                            Toast.makeText(mContext, dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }


        @Override
        public int getItemCount() {
            return dataSet.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView, download_icon;
            TextView txtThemeName;
            TextView free;
            RelativeLayout RL_TextMore, AddContainer;
            TextView txtSimilarThemeMore;

            /**
             * Looks up the views of one xpro_supplier_list item once, when the holder is created.
             */
            public MyViewHolder(View itemView) {
                super(itemView);

                this.imageView = (ImageView) itemView.findViewById(R.id.country_photo);
                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                this.txtThemeName = (TextView) itemView.findViewById(R.id.txtThemeName);
                this.RL_TextMore = (RelativeLayout) itemView.findViewById(R.id.RL_TextMore);
                this.free = (TextView) itemView.findViewById(R.id.free);
                this.AddContainer = (RelativeLayout) itemView.findViewById(R.id.AddContainer);
                this.txtSimilarThemeMore = (TextView) itemView.findViewById(R.id.txtSimilarThemeMore);

            }
        }
    }
}
