/*
 * Shows a vertical list of downloadable sticker categories and hands the chosen category to the
 * download screen. onCreateView stores views and helpers in static fields, and the static BindData
 * later reads them to fill the list, so BindData needs onCreateView to have run first.
 * BokehFinalImageFragment.CategoryName decides whether the rows come from the sticker categories
 * or the ABC categories, and where their banners are looked up. Each row shows a banner from
 * external storage when it is there, otherwise loads it from the remote stickers URL. Tapping a
 * row that is not yet downloaded clears the temp folder, swaps the visible container and asks
 * BokheStickersDownloadFragment to bind that category.
 */
package jn.app.browser.Russianbrowser.BokehEffect.fragment.filter;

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

public class BokheStickerSupplierFragment extends Fragment {
    /**
     * All these fields are static, so they are shared by every instance and each new onCreateView
     * overwrites the ones held here; BindData and the adapter's click handlers read them directly.
     */
    static RecyclerView background_category_recycler;
    static Context mContext;
    /**
     * Hidden when a category is opened, while BackGroundFragment is shown, switching the screen
     * from the category list to the download view.
     */
    public static RelativeLayout RL_SupplierMainFragment;
    public static FrameLayout BackGroundFragment;
    static LinearLayoutManager layoutManager;
    static DatabaseAdapter databaseAdapter;
    static ArrayList<StickerCategoryBean> categoryBeans;
    /**
     * Supplies the base URL for remote banners; the adapter reads this static field while binding
     * rows, so it must be set before any row binds.
     */
    public static AppPrefs appPrefs;
    /**
     * Replaced on every BindData call, so this always points at the adapter of the latest binding.
     */
    public static StickerCategoryAdapter stickerCategoryAdapter;

    public BokheStickerSupplierFragment() {
        // Required empty public constructor
    }

    /**
     * Any exception while finding views or creating helpers is printed and swallowed; the inflated
     * view is still returned, and static fields not yet reached keep their earlier value or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.xpro_fragment_sticker_supplier, container, false);

        try {
            getActivity().setTitle("Sticker Supplier");
            TextView txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);
            txtHeaderName.setText("Sticker Supplier");
            background_category_recycler = (RecyclerView) view.findViewById(R.id.background_category_recycler);
            RL_SupplierMainFragment = (RelativeLayout) view.findViewById(R.id.RL_SupplierMainFragment);
            BackGroundFragment = (FrameLayout) view.findViewById(R.id.BackGroundFragment);
            LinearLayout LL_Done = (LinearLayout) view.findViewById(R.id.LL_Done);
            // The Done bar from the shared layout is hidden on this screen.
            LL_Done.setVisibility(View.GONE);
            databaseAdapter = new DatabaseAdapter(getActivity());
            appPrefs = new AppPrefs(getActivity());
            // Stored so the static BindData can build its layout manager and adapter without a
            // fragment instance.
            mContext = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Both branches build the same vertical list and differ only in the query: sticker categories
     * when CategoryName equals "Sticker", ABC categories for any other value. A null CategoryName
     * or a call before onCreateView has set the static fields throws a NullPointerException.
     */
    public static void BindData() {
        if (BokehFinalImageFragment.CategoryName.equals("Sticker")) {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());
            // A fresh list on each call, so binding again does not add to rows from an earlier
            // call.
            categoryBeans = new ArrayList<>();
            categoryBeans.addAll(databaseAdapter.getAllStickerCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categoryBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            background_category_recycler.setLayoutManager(layoutManager);
            background_category_recycler.setItemAnimator(new DefaultItemAnimator());
            categoryBeans = new ArrayList<>();
            categoryBeans.addAll(databaseAdapter.getAllABCCategory());
            stickerCategoryAdapter = new StickerCategoryAdapter(categoryBeans, mContext);
            background_category_recycler.setAdapter(stickerCategoryAdapter);
        }
    }

    /**
     * Binds one row per StickerCategoryBean; the row's look and its click result depend on whether
     * the category banner already exists on storage.
     */
    public static class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.MyViewHolder> {
        public ArrayList<StickerCategoryBean> dataSet;
        private Context mContext;

        public StickerCategoryAdapter(ArrayList<StickerCategoryBean> dataSet, Context mContext) {
            this.dataSet = dataSet;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpro_supplier_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                // The category name is stored as a tag on both tappable views so the click
                // handlers read it from the clicked view; the "" + prefix turns a null name into
                // the text "null" instead of throwing.
                final String categoryName = dataSet.get(position).getCategoryName();
                holder.imageView.setTag("" + dataSet.get(position).getCategoryName());
                holder.RL_TextMore.setTag("" + dataSet.get(position).getCategoryName());
                holder.txtThemeName.setText("" + categoryName);
                // The download icon and the "Free" label are shown by default and changed only
                // when the banner is found on storage.
                holder.download_icon.setVisibility(View.VISIBLE);
                holder.free.setText("Free");
                holder.txtSimilarThemeMore.setText("Download");


                // Sticker categories live directly under StickerSDCardPath and under "Stickers/"
                // remotely, while ABC categories use an "abc/" subfolder locally and "ABC/"
                // remotely.
                if (BokehFinalImageFragment.CategoryName.equals("Sticker")) {
                    // A banner on storage is taken to mean the category is downloaded, which
                    // switches the label from "Free" to "Done" and disables the download path in
                    // the click handlers.
                    if (CommonUtilities.isStickersFound(categoryName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        String SDCARD = Environment.getExternalStorageDirectory().toString();
                        Uri bannerUri = Uri.fromFile(new File(SDCARD + CommonUtilities.StickerSDCardPath + categoryName + "/banner.jpg"));
                        holder.imageView.setImageURI(bannerUri);
                    } else {
                        // Only spaces are encoded, as %20: with the "Sticker" mode a category
                        // "Love Frames" loads base URL + "Stickers/Love%20Frames/banner.jpg";
                        // other characters are passed as they are.
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "Stickers/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg").into(holder.imageView);
                        Log.e("prSticks", "SticksPrs" + appPrefs.getStickersURL() + "Stickers/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg");
                    }
                } else {
                    if (CommonUtilities.isStickersFound("abc/" + categoryName, "banner.jpg")) {
                        holder.download_icon.setVisibility(View.GONE);
                        holder.free.setText("Done");
                        holder.txtSimilarThemeMore.setText("Downloaded");
                        String SDCARD = Environment.getExternalStorageDirectory().toString();
                        Uri bannerUri = Uri.fromFile(new File(SDCARD + CommonUtilities.StickerSDCardPath + "abc/" + categoryName + "/banner.jpg"));
                        holder.imageView.setImageURI(bannerUri);
                    } else {
                        Picasso.with(mContext).load(appPrefs.getStickersURL() + "ABC/" + categoryName.replaceAll(" ", "%20") + "/banner.jpg").into(holder.imageView);
                    }
                }
                // The click decision reads the label text rather than storage, so a row is treated
                // as downloaded only if it was bound while the banner existed.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (holder.free.getText().toString().equals("Free")) {
                                String CatName = v.getTag().toString();
                                // Clearing the temp folder first keeps files from a previously
                                // opened category out of the new download; only direct entries are
                                // deleted, and File.delete fails on a subfolder that is not empty.
                                File dir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");
                                if (dir.isDirectory()) {
                                    String[] children = dir.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(dir, children[i]).delete();
                                    }
                                }
                                BokehFinalImageFragment.Counter = 10;
                                // The list is hidden and the download container shown before the
                                // download fragment's button is reset and the category bound, all
                                // through static fields of the other fragment.
                                RL_SupplierMainFragment.setVisibility(View.GONE);
                                BackGroundFragment.setVisibility(View.VISIBLE);
                                BokheStickersDownloadFragment.btnDownload.setText("Download");
                                BokheStickersDownloadFragment.BindStickerDataByCategory(CatName);
                            } else {
                                // Categories already on storage are not opened again; the user
                                // only gets a short notice.
                                Toast.makeText(mContext, "" + dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Same handler as the banner's, so tapping the image or the text area of a row
                // acts alike; a change to one should be made to the other.
                holder.RL_TextMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (holder.free.getText().toString().equals("Free")) {
                                String CatName = v.getTag().toString();
                                File dir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.StickerSDCardPath + "temp");
                                if (dir.isDirectory()) {
                                    String[] children = dir.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(dir, children[i]).delete();
                                    }
                                }
                                BokehFinalImageFragment.Counter = 10;
                                RL_SupplierMainFragment.setVisibility(View.GONE);
                                BackGroundFragment.setVisibility(View.VISIBLE);
                                BokheStickersDownloadFragment.btnDownload.setText("Download");
                                BokheStickersDownloadFragment.BindStickerDataByCategory(CatName);
                            } else {
                                Toast.makeText(mContext, "" + dataSet.get(position).getCategoryName() + " Downloaded", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while binding is printed and the row stays as far as it got, possibly
                // still showing values from a recycled row.
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Follows the list given to the constructor; BindData builds a new adapter rather than
            // changing this list.
            return dataSet.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding a recycled row does not search
         * the layout again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, download_icon;
            TextView txtThemeName;
            RelativeLayout RL_TextMore;
            TextView free;
            RelativeLayout AddContainer;
            TextView txtSimilarThemeMore;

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
