/*
 * Shows a vertical list of sticker categories read from the database, choosing the sticker set or
 * the ABC set by LightLeakesFinalImageFragment.CategoryName. Each row shows a banner from local
 * storage when that category's banner.jpg is already on disk, or else loads it from the remote
 * base URL. Tapping a row that is not yet downloaded empties the temp folder, hides the list,
 * shows the download container and hands the category name to LightLeakesStickersDownloadFragment.
 * Views and helpers live in static fields set by onCreateView, so BindData and the adapter only
 * work after this fragment's view has been created.
 */
package jn.app.browser.Russianbrowser.LightLeaks.fragment.filter;

import android.annotation.SuppressLint;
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

/**
 * The static fields let other screens call BindData and switch this screen's two containers
 * without holding a reference to the fragment instance.
 */
public class LightLeakesStickerSupplierFragment extends Fragment
{
    static RecyclerView background_category_recycler;
    static LinearLayoutManager linearLayoutManager;
    /**
     * Container that is made visible when a category is opened for download, while
     * RL_SupplierMainFragment (the list) is hidden.
     */
    @SuppressLint("StaticFieldLeak")
    public static FrameLayout BackGroundFragment;
    static Context mContext;
    static ArrayList<StickerCategoryBean> backgroundGroupBeans;
    static DatabaseAdapter databaseAdapter;
    public static RelativeLayout RL_SupplierMainFragment;
    /**
     * Replaced by a new adapter on every BindData call.
     */
    public static StickerCategoryAdapter stickerCategoryAdapter;
    /**
     * Supplies the base URL that the adapter prefixes to remote banner paths.
     */
    public static AppPrefs appPrefs;

    public LightLeakesStickerSupplierFragment()
    {
        // Required empty public constructor
    }


    /**
     * Only finds views and creates helpers; the list stays empty until BindData is called. Any
     * exception is printed and the inflated view is still returned, so a failure part-way leaves
     * the later static fields unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.photofilter_fragment_sticker_supplier, container, false);

        try
        {
            getActivity().setTitle("Sticker Supplier");
            TextView txtHeaderName = v.findViewById(R.id.txtHeaderName);
            txtHeaderName.setText("Sticker Supplier");
            background_category_recycler = v.findViewById(R.id.background_category_recycler);

            RL_SupplierMainFragment = v.findViewById(R.id.RL_SupplierMainFragment);
            BackGroundFragment = v.findViewById(R.id.BackGroundFragment);
            LinearLayout LL_Done = v.findViewById(R.id.LL_Done);

            // The Done button is not used on this screen.
            LL_Done.setVisibility(View.GONE);

            databaseAdapter = new DatabaseAdapter(getActivity());
            appPrefs = new AppPrefs(getActivity());

            // Kept for BindData, which is static and builds the layout manager and adapter from
            // this context.
            mContext = getActivity();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * CategoryName must be non-null here, because equals is called on it. "Sticker" loads
     * getAllStickerCategory; any other value loads getAllABCCategory; both branches are otherwise
     * identical.
     */
    public static void BindData() {
        if (LightLeakesFinalImageFragment.CategoryName.equals("Sticker")) {
            // Each call builds a new manager and adapter, so the list is fully rebound rather
            // than updated.
            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(linearLayoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());

            // The query result is copied into a fresh list, which the new adapter then uses as its
            // data set.
            backgroundGroupBeans = new ArrayList<>();
            backgroundGroupBeans.addAll(databaseAdapter.getAllStickerCategory());

            stickerCategoryAdapter = new StickerCategoryAdapter(backgroundGroupBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        } else {
            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(linearLayoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());

            backgroundGroupBeans = new ArrayList<>();
            backgroundGroupBeans.addAll(databaseAdapter.getAllABCCategory());

            stickerCategoryAdapter = new StickerCategoryAdapter(backgroundGroupBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        }

    }

    /**
     * Binds one category per row. The "Free" or "Done" text written into each row during binding
     * is what the click handlers later read to decide whether to open the download screen.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {

        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        /**
         * Holds the row views found once per inflated row, so binding does not search the layout
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView txtThemeName;
            RelativeLayout RL_TextMore;
            TextView free;
            TextView txtSimilarThemeMore;
            RelativeLayout AddContainer;
            ImageView  download_icon,imageView;
            public MyViewHolder(View v) {
                super(v);

                imageView = v.findViewById(R.id.country_photo);
                download_icon = v.findViewById(R.id.download_icon);
                txtThemeName = v.findViewById(R.id.txtThemeName);
                RL_TextMore = v.findViewById(R.id.RL_TextMore);
                free = v.findViewById(R.id.free);
                AddContainer = v.findViewById(R.id.AddContainer);
                txtSimilarThemeMore = v.findViewById(R.id.txtSimilarThemeMore);

            }
        }

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> myDataSet,Context context) {
            dataSet = myDataSet;
            this.mContext = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_supplier_list, parent, false);

            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        /**
         * The category name is stored as the tag of both clickable views, so a click handler reads
         * the category from the view it receives rather than from the position.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            try
            {
                String catName = dataSet.get(position).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(position).getCategoryName());
                holder.RL_TextMore.setTag("" + dataSet.get(position).getCategoryName());

                holder.txtThemeName.setText("" + catName);
                // Rows are recycled, so the download icon is first made visible and then hidden
                // again only for a downloaded category.
                holder.download_icon.setVisibility(View.VISIBLE);

                if (LightLeakesFinalImageFragment.CategoryName.equals("Sticker"))
                {
                    // A category counts as downloaded when banner.jpg exists in its local folder,
                    // built as external storage + StickerSDCardPath + category name +
                    // "/banner.jpg".
                    if (CommonUtilities.isStickersFound(catName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");

                        String path = Environment.getExternalStorageDirectory().toString();
                        Uri mImageUri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + catName + "/banner.jpg"));
                        // A remote banner still loading for the row's earlier category must not
                        // land on this one.
                        Picasso.with(mContext).cancelRequest(holder.imageView);
                        holder.imageView.setImageURI(mImageUri);
                    }
                    else
                   {
                        holder.free.setText("Free");
                        holder.txtSimilarThemeMore.setText("Download");
                        // Spaces are replaced with %20 for the URL; a category "Love Birds" loads
                        // base URL + "Stickers/Love%20Birds/banner.jpg".
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + catName.replaceAll(" ", "%20") + "/banner.jpg").into(holder.imageView);
                        Log.e("prSticks","SticksPrs"+appPrefs.getStickersURL() + "Stickers/" + catName.replaceAll(" ", "%20") + "/banner.jpg");

                    }
                }
                else
                {
                    // ABC categories sit in an "abc/" subfolder locally, but the remote path below
                    // uses "ABC/".
                    if (CommonUtilities.isStickersFound("abc/" + catName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");

                        String path = Environment.getExternalStorageDirectory().toString();
                        Uri mImageUri = Uri.fromFile(new File(path + CommonUtilities.StickerSDCardPath + "abc/" + catName + "/banner.jpg"));
                        Picasso.with(mContext).cancelRequest(holder.imageView);
                        holder.imageView.setImageURI(mImageUri);
                    }
                    else
                    {
                        holder.free.setText("Free");
                        holder.txtSimilarThemeMore.setText("Download");
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + catName.replaceAll(" ", "%20") + "/banner.jpg").into(holder.imageView);
                    }
                }

                // The decision uses the row's label text as set during binding, not a fresh check
                // of the files on disk.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (holder.free.getText().toString().equals("Free")) {
                                String category = v.getTag().toString();

                                // Only the direct children of the temp folder are deleted; the
                                // folder itself is kept.
                                File directory = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");
                                if (directory.isDirectory()) {
                                    for (String child : directory.list()) {
                                        new File(directory, child).delete();
                                    }
                                }

                                // Sets the shared Counter of LightLeakesFinalImageFragment to 10
                                // at the moment the download container replaces the list.
                                LightLeakesFinalImageFragment.Counter = 10;
                                RL_SupplierMainFragment.setVisibility(View.GONE);
                                BackGroundFragment.setVisibility(View.VISIBLE);
                                // The download button text is reset before the new category is
                                // bound, so it does not keep the label left from an earlier
                                // category.
                                LightLeakesStickersDownloadFragment.btnDownload.setText("Download");
                                LightLeakesStickersDownloadFragment.BindStickerDataByCategory(category);
                            } else {
                                // An already downloaded category only produces a toast naming it.
                                Toast.makeText(mContext, dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });


                // Repeats the image click handler; the two must be kept in step when either one
                // changes.
                holder.RL_TextMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (holder.free.getText().toString().equals("Free")) {
                                String category = v.getTag().toString();


                                File directory = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");

                                if (directory.isDirectory()) {
                                    for (String child : directory.list()) {
                                        new File(directory, child).delete();
                                    }
                                }

                                LightLeakesFinalImageFragment.Counter = 10;
                                RL_SupplierMainFragment.setVisibility(View.GONE);
                                BackGroundFragment.setVisibility(View.VISIBLE);
                                LightLeakesStickersDownloadFragment.btnDownload.setText("Download");
                                LightLeakesStickersDownloadFragment.BindStickerDataByCategory(category);
                            } else {
                                Toast.makeText(mContext, dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });


            }
           catch (Exception e) {
                // A failure during binding leaves the row with whatever was set before the
                // exception, and no click handlers when it happens earlier.
                e.printStackTrace();
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // dataSet must be non-null; an empty list shows no rows.
            return dataSet.size();
        }
    }


}
