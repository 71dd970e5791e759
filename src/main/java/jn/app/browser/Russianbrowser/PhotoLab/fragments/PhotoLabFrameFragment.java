/*
 * Lists the photo-frame packs of the category stored in AppPrefs as a two-column grid, fetches
 * missing packs one at a time through DownloadManager, and hands a pack already unpacked on
 * storage to PhotoLabPreviewActivity. onCreateView copies the database rows into GridAdapter and
 * tries banner networks in turn. A tap on a cell either opens the gallery picker, when the pack
 * folder holds bg.txt and m1.txt, or appends the cell's position to stack. The head of stack is
 * downloaded, the completion broadcast unzips it into the category folder, and nextDownload starts
 * the following entry. Progress shows on each queued cell and in the progress_dialog overlay,
 * whose close icon is hidden when a download starts and shown again when one ends.
 */
package jn.app.browser.Russianbrowser.PhotoLab.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.PhotoLab.activities.PhotoLabPreviewActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.ConnectionDetector;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.adsconfig.AdsConfig;
import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

public class PhotoLabFrameFragment extends Fragment implements View.OnClickListener {
    String CatName = "";
    /**
     * Banner container: loadBannerAd adds views to it, onStop empties it, and it is hidden when
     * there is no connection at creation or when building a banner throws.
     */
    private RelativeLayout adView;
    RecyclerView mainPip;
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * Static, and set to the hosting activity in onCreateView before any banner is requested,
     * because the banner builders receive it; inside GridAdapter the adapter's own mContext field
     * hides this one.
     */
    public static Context mContext;
    GridLayoutManager gridLayoutManager;
    ArrayList<PhotoFrameBeans1> arrayList;
    DatabaseAdapter databaseAdapter;
    AppPrefs appPrefs;
    /**
     * Set to 1 when a download starts and back to 0 when imgClose dismisses the overlay; being
     * static, it can be read without a fragment instance.
     */
    public static int DialogCounter;
    /**
     * Overlay that flyinQualityDialog shows when the first queued download starts and
     * flyOutQualityDialog hides from imgClose.
     */
    RelativeLayout progress_dialog;
    ImageView imgClose, fl_adplaceholder1, imageview;
    public static Bundle bundle;
    DownloadManager downloadManager;
    /**
     * downloadId, request and zipName (with downloadManager) describe the single download in
     * flight; the receiver reads them to find its row and its zip file, so they must not be
     * overwritten while a download is pending, which currentDownloadingFlag enforces.
     */
    long downloadId;
    DownloadManager.Request request;
    String encodedZipName;
    ProgressBar progressBar2;
    TextView txtMessage, txtClose;
    TextView AppName, AddAppName;
    String zipName;
    /**
     * Positions waiting for a download, used first in, first out: index 0 is the running one, taps
     * append at the end and nextDownload removes index 0. Duplicates are kept out, so a cell
     * tapped twice is fetched once. On each bind, a cell whose position is in the list shows its
     * LL_Progress spinner.
     */
    ArrayList<Integer> stack;
    LinearLayout LL_MainAddArea;
    /**
     * Builds the grid from a database snapshot taken once here: rows for appPrefs.getPipName() are
     * copied into arrayList, which the adapter holds by reference, so later changes to that list
     * need a notifyDataSetChanged. A banner is tried only if ConnectivityChangeReceiver reports a
     * connection at this moment; otherwise the container is hidden and this method does not try
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photolab_fragment_pip, container, false);
        mainPip = rootView.findViewById(R.id.mainPip);
        mContext = getActivity();
        TextView txtHeaderName = rootView.findViewById(R.id.txtHeaderName);
        txtHeaderName.setText("Photo Lab");
        // Two columns; onBindViewHolder sizes each cell image to half the screen width so that it
        // fills one column.
        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        mainPip.setLayoutManager(gridLayoutManager);
        arrayList = new ArrayList<>();
        appPrefs = new AppPrefs(getActivity());
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));
        gridAdapter = new GridAdapter(getActivity(),arrayList);
        mainPip.setAdapter(gridAdapter);
        stack = new ArrayList<>();
        progress_dialog = rootView.findViewById(R.id.progress_dialog);
        LL_MainAddArea = rootView.findViewById(R.id.LL_MainAddArea);
        imgClose = rootView.findViewById(R.id.imgClose);
        fl_adplaceholder1 = rootView.findViewById(R.id.fl_adplaceholder1);
        imageview = rootView.findViewById(R.id.imageview);
        progressBar2 = rootView.findViewById(R.id.progressBar2);
        txtMessage = rootView.findViewById(R.id.txtMessage);
        txtClose = rootView.findViewById(R.id.txtClose);
        AppName = rootView.findViewById(R.id.AppName);
        AddAppName = rootView.findViewById(R.id.AddAppName);
        // progress_dialog is routed to onClick as well, but onClick has no case for it, so a tap
        // on the overlay runs nothing.
        imgClose.setOnClickListener(this);
        progress_dialog.setOnClickListener(this);
        adView = rootView.findViewById(R.id.adView);
        if (ConnectivityChangeReceiver.isConnected()) {
            loadBannerAd(true, false, false);
        }else {
            adView.setVisibility(View.GONE);
        }

        return rootView;
    }
    /**
     * Drops the banner views each time the fragment stops; any exception raised here is swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            adView.removeAllViews();
        }catch (Exception e){}
    }
    /**
     * Tries one network per call, chosen by the first true flag, and falls through on failure.
     * Facebook's onError calls back with the AdMob flag, AdMob's onAdFailedToLoad calls back with
     * the StartApp flag, and StartApp has no further fallback. A call with (true, false, false)
     * can therefore add up to three views to adView over time. An exception thrown while building
     * or adding any banner hides the whole container.
     */
    private void loadBannerAd(boolean isFbLoad, boolean isAdmobBanner,boolean isStartAppBanner) {
        try {
            if(isFbLoad) {
                adView.addView(AdsConfig.setFbBanner(mContext, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false, true, false);
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }));
            }else if(isAdmobBanner) {
                adView.addView(AdsConfig.setAdmobBanner(mContext, new com.google.android.gms.ads.AdListener(){
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd( false, false,true);
                    }
                }));
            }else  if(isStartAppBanner) {
                adView.addView(AdsConfig.setStartAppBanner(getActivity()));
            }
        }catch (Exception e){
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Only imgClose is handled: it resets DialogCounter and animates the overlay out. The receiver
     * makes imgClose visible again once a download succeeds or fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgClose:
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;
        }
    }

    /**
     * The fragment's single adapter instance; nextDownload refreshes the grid through this field.
     */
    public GridAdapter gridAdapter;
    /**
     * Binds arrayList plus one extra trailing cell. The screen width is read once in the
     * constructor and drives every cell and icon size. Download state is shared by every cell's
     * tap handler: the queue in the fragment's stack and currentDownloadingFlag here. Because of
     * that, a new request is only enqueued when none is running or when nextDownload moves to the
     * next one.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

        private Context mContext ;
        private ArrayList<PhotoFrameBeans1> arrayList;
        private Activity activity;
        Display display;
        int height,width,w;
        private ConnectionDetector connectionDetector;
        /**
         * Holds one cell's views. Its constructor reads width from the enclosing adapter, which
         * the adapter constructor sets before any holder exists.
         */
        public  class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView,download_icon,lock;
            FrameLayout LL_Progress;
            CardView card_view;
            RelativeLayout adViewContainer;
            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = itemView.findViewById(R.id.download_icon);
                lock = itemView.findViewById(R.id.lock);
                LL_Progress =itemView.findViewById(R.id.LL_Progress);
                card_view =itemView.findViewById(R.id.card_view);
                adViewContainer = itemView.findViewById(R.id.adViewContainer);

                // Icons are sized as a share of the screen width using integer division. On a
                // screen 1080 pixels wide, the download icon is 1080*3/100 = 32 px square and the
                // lock 1080*4/100 = 43 px. Both get 10 px left, top and right margins and no
                // bottom margin.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((width*3)/100, (width*3)/100);
                layoutParams.setMargins((width*1)/100,(width*1)/100,(width*1)/100,0);
                download_icon.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((width*4)/100, (width*4)/100);
                layoutParams1.setMargins((width*1)/100,(width*1)/100,(width*1)/100,0);
                lock.setLayoutParams(layoutParams1);
            }
        }

        /**
         * The context must be an Activity, since it is cast here and used later for the window
         * manager, the download service and receiver registration; any other context makes the
         * cast throw ClassCastException.
         */
        public GridAdapter(Context mContext,ArrayList<PhotoFrameBeans1> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            activity = (Activity) mContext;
            this.display = this.activity.getWindowManager().getDefaultDisplay();
            this.height = display.getHeight();
            this.width = display.getWidth();
            w = (width*28)/100;
            connectionDetector = new ConnectionDetector(mContext);
        }

        /**
         * Each position is its own view type, so RecyclerView only reuses a holder for the same
         * position and never rebinds a cell's views for another entry.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        /**
         * Ids mirror positions, like the view types.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * One more than the row count; the extra cell at index arrayList.size() is bound by the
         * arrayList.size() == position branch. With an empty list the count is 1, and that cell's
         * get(2) throws into the outer catch after its sizes and download icon have been set.
         */
        @Override
        public int getItemCount() {
            return arrayList.size()+1;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            View layoutView;
            layoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.photo_lab_sub_adapter_layout, viewGroup, false);

            ViewHolder vh = new ViewHolder(layoutView);
            // Replaces the adapter's context with the RecyclerView's context, which Picasso loads
            // with in onBindViewHolder.
            mContext = viewGroup.getContext();
            return vh;
        }
        /**
         * Three branches run the same steps: one for position 2, one for the trailing extra cell,
         * and one for every other row. Each branch checks whether the pack is unpacked (bg.txt and
         * m1.txt present in its folder) to pick either the local preview jpg or the remote one
         * from getPhotoLabURL. It then shows the spinner if the position is queued and installs
         * the tap handler. Exceptions are printed, and the cell stays as far as it got.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                if (position == 2) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    String filePath = Environment.getExternalStorageDirectory().toString();
                    // The pack folder is the category name with spaces written as %20, then the
                    // dir name without ".zip". For example, category "Photo Lab" and dir "Frame
                    // 1.zip" give SDCardPath + frames + "Photo%20Lab/Frame 1". The category part
                    // is the same folder the receiver unzips into.
                    String dir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                    try {
                        if (CommonUtilities.isFileFound(dir, "bg.txt") && CommonUtilities.isFileFound(dir, "m1.txt")) {
                            holder.download_icon.setVisibility(View.GONE);
                            // The pack is present, so the download icon goes away and the preview
                            // comes from storage: external root + pack folder + the dir name with
                            // .jpg, e.g. ".../Photo%20Lab/Frame 1/Frame 1.jpg".
                            Uri myUri = Uri.fromFile(new File(filePath + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                            holder.imageView.setImageURI(myUri);
                        } else {
                            Log.e("PhotoLabs", appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                            // The pack is absent: the preview is fetched from getPhotoLabURL() +
                            // Previews + "Frame 1.jpg", and the download icon stays visible.
                            Picasso.with(mContext)
                                    .load(appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                        }
                        // The spinner follows membership in the queue, so the rebinds that
                        // Download and nextDownload trigger turn it on or off.
                        if (stack.contains(position)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }
                        // The tag carries the row index into the handler; in this branch p read
                        // from the tag equals position.
                        holder.imageView.setTag(position + "");
                        // The pack folder is checked again at tap time rather than taken from the
                        // bind, so a pack that finished unpacking since the bind opens the picker
                        // instead of being queued again.
                        holder.imageView.setOnClickListener(view -> {
                            try {
                                int p = Integer.parseInt(view.getTag().toString());
                                String pipid = arrayList.get(p).getDirName();
                                String category_name = arrayList.get(position).getCategoryName();
                                pipid = pipid.trim();
                                String dir1 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(dir1, "bg.txt") && CommonUtilities.isFileFound(dir1, "m1.txt")) {
                                    // Pack present: stores "PhotoLab" as the pip name and the
                                    // trimmed dir name as the pip id, sets the preview activity's
                                    // static counter and Cat to 1, then calls its static
                                    // pickFromGallery, in that order.
                                    appPrefs.setPipName("PhotoLab");
                                    appPrefs.setPipId(pipid);
                                    PhotoLabPreviewActivity.counter = 1;
                                    PhotoLabPreviewActivity.Cat = 1;
                                    PhotoLabPreviewActivity.pickFromGallery();
                                } else {
                                    // Offline with nothing running: the tap is ignored and nothing
                                    // is queued. While a download runs, the tap is queued even
                                    // when offline, because the next start comes from
                                    // nextDownload.
                                    if (!currentDownloadingFlag && !connectionDetector.isConnectingToInternet()) {
                                        return;
                                    }
                                    if (!stack.contains(p)) {
                                        stack.add(p);
                                    }
                                    // Only a tap that finds no download running starts one and
                                    // opens the overlay; later taps only queue and show their cell
                                    // spinner. For example, tapping cell 4 and then cell 7 starts
                                    // 4 and leaves stack as [4, 7]. When 4 ends, nextDownload
                                    // removes it and starts 7.
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        if (connectionDetector.isConnectingToInternet()) {
                                            Download(p);
                                            try {
                                                DialogCounter = 1;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                            // The close icon is hidden while the first download
                                            // runs; the receiver shows it again on success or
                                            // failure.
                                            imgClose.setVisibility(View.INVISIBLE);
                                            progressBar2.setVisibility(View.VISIBLE);
                                            AppName.setText("Downloading...");
                                        }
                                    }
                                    // Shows the spinner on this holder at once instead of waiting
                                    // for a rebind.
                                    holder.LL_Progress.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (arrayList.size() == position) {

                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    String filePath = Environment.getExternalStorageDirectory().toString();
                    String dir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(2).getDirName().replaceAll(".zip", "");
                    try {
                        if (CommonUtilities.isFileFound(dir, "bg.txt") && CommonUtilities.isFileFound(dir, "m1.txt")) {
                            holder.download_icon.setVisibility(View.GONE);
                            Uri myUri = Uri.fromFile(new File(filePath + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(2).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(2).getDirName().replaceAll(".zip", ".jpg")));
                            holder.imageView.setImageURI(myUri);
                        } else {
                            Log.e("PhotoLabs", appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(2).getDirName().replaceAll(".zip", ".jpg"));
                            Picasso.with(mContext)
                                    .load(appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(2).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                        }
                        if (stack.contains(2)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }
                        // The tag is fixed at 2, so the handler queues position 2, and the spinner
                        // shows on both cells that display entry 2.
                        holder.imageView.setTag(2 + "");
                        holder.imageView.setOnClickListener(view -> {
                            try {
                                int p = Integer.parseInt(view.getTag().toString());
                                String pipid = arrayList.get(p).getDirName();
                                String category_name = arrayList.get(2).getCategoryName();
                                pipid = pipid.trim();
                                String dir1 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(2).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(dir1, "bg.txt") && CommonUtilities.isFileFound(dir1, "m1.txt")) {
                                    appPrefs.setPipName("PhotoLab");
                                    appPrefs.setPipId(pipid);
                                    PhotoLabPreviewActivity.counter = 1;
                                    PhotoLabPreviewActivity.Cat = 1;
                                    PhotoLabPreviewActivity.pickFromGallery();
                                } else {
                                    if (!currentDownloadingFlag && !connectionDetector.isConnectingToInternet()) {
                                        return;
                                    }
                                    if (!stack.contains(p)) {
                                        stack.add(p);
                                    }
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        if (connectionDetector.isConnectingToInternet()) {
                                            Download(p);
                                            try {
                                                DialogCounter = 1;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                            imgClose.setVisibility(View.INVISIBLE);
                                            progressBar2.setVisibility(View.VISIBLE);
                                            AppName.setText("Downloading...");
                                        }
                                    }
                                    holder.LL_Progress.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    String filePath = Environment.getExternalStorageDirectory().toString();
                    String dir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                    try {
                        if (CommonUtilities.isFileFound(dir, "bg.txt") && CommonUtilities.isFileFound(dir, "m1.txt")) {
                            holder.download_icon.setVisibility(View.GONE);
                            Uri myUri = Uri.fromFile(new File(filePath + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                            holder.imageView.setImageURI(myUri);
                        } else {
                            Log.e("PhotoLabs",appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                            Picasso.with(mContext)
                                    .load(appPrefs.getPhotoLabURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                        }
                        if (stack.contains(position)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }
                        holder.imageView.setTag(position + "");
                        holder.imageView.setOnClickListener(view -> {
                            try {
                                int p = Integer.parseInt(view.getTag().toString());
                                String pipid = arrayList.get(p).getDirName();
                                String category_name = arrayList.get(position).getCategoryName();
                                pipid = pipid.trim();
                                String dir1 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(dir1, "bg.txt") && CommonUtilities.isFileFound(dir1, "m1.txt")) {
                                    appPrefs.setPipName("PhotoLab");
                                    appPrefs.setPipId(pipid);
                                    PhotoLabPreviewActivity.counter = 1;
                                    PhotoLabPreviewActivity.Cat = 1;
                                    PhotoLabPreviewActivity.pickFromGallery();
                                } else {
                                    if (!currentDownloadingFlag && !connectionDetector.isConnectingToInternet()) {
                                        return;
                                    }
                                    if (!stack.contains(p)) {
                                        stack.add(p);
                                    }
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        if (connectionDetector.isConnectingToInternet()) {
                                            Download(p);
                                            try {
                                                DialogCounter = 1;
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                            imgClose.setVisibility(View.INVISIBLE);
                                            progressBar2.setVisibility(View.VISIBLE);
                                            AppName.setText("Downloading...");
                                        }
                                    }
                                    holder.LL_Progress.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * True from the tap that starts a download until nextDownload finds the queue empty. Taps
         * check it, so a new download is only started when no other is in flight.
         */
        boolean currentDownloadingFlag = false;
        /**
         * Makes sure the temp folder exists, then enqueues the zip for arrayList[position], to be
         * saved under the trimmed dir name in the temp folder, over Wi-Fi or mobile but not while
         * roaming. It stores downloadId, request and zipName for the receiver, registers the
         * receiver for download-complete broadcasts, and refreshes the grid so the queued spinners
         * appear. nextDownload unregisters the receiver before its next call here registers it
         * again.
         */
        private void Download(int position) {
            File MyDir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames+"temp/");

            if (!MyDir.exists()) {
                MyDir.mkdirs();
            }
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            encodedZipName =   arrayList.get(position).getDirName().trim();
            encodedZipName = encodedZipName.replaceAll(" ", "%20");
            zipName = arrayList.get(position).getDirName();
            zipName = zipName.trim();

            CatName = arrayList.get(position).getCategoryName().replace(" ", "");
            // Source URL is getPhotoLabURL() + PhotoFrames + the dir name exactly as stored, e.g.
            // ending in "Frame 1.zip".
            Uri uri = Uri.parse(appPrefs.getPhotoLabURL() + CommonUtilities.PhotoFrames + arrayList.get(position).getDirName());
            Log.e("Down uri", "Doenload Uri" + uri);
            request = new DownloadManager.Request(uri);

            // The destination is relative to the external public root and built from the same
            // parts as the sourcePath that the receiver rebuilds with zipName.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/", zipName);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The id returned here is the one the receiver filters its query by.
            downloadId = downloadManager.enqueue(request);
            IntentFilter filter = new IntentFilter((DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            activity.registerReceiver(downloadReceiver, filter);

            notifyDataSetChanged();
        }

        /**
         * Uses the stored downloadId rather than the broadcast's extras, and acts only when that
         * row reports success or failure. Any other status, or no row at all, leaves the queue
         * untouched. Success unzips the temp file into the category folder, deletes the zip and
         * shows "Completed"; failure shows "Error". Both paths make the close icon visible again
         * and call nextDownload.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query reqQuery = new DownloadManager.Query();
                reqQuery.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(reqQuery);
                // No matching row means nothing is updated; the cursor is still closed below.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            String sourcePath = "";
                            request.setDescription("Please Wait ...");
                            // Rebuilt from the same parts as Download's destination, e.g. external
                            // root + SDCardPath + frames + "temp/Frame 1.zip".
                            sourcePath = Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/" + zipName;
                            File sourceLocation = new File(sourcePath);
                            // Target is the category folder, with spaces written as %20; it is the
                            // folder that onBindViewHolder and the tap handler search for bg.txt
                            // and m1.txt.
                            CommonUtilities.unzip(sourceLocation, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20"));
                            // The delete result only changes the text of the stored request; the
                            // flow continues either way.
                            boolean deleted = sourceLocation.delete();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Completed");
                            imgClose.setVisibility(View.VISIBLE);
                            if (!deleted)
                                request.setDescription("Download Complete");
                            // Called after the overlay shows "Completed", so the next queued pack
                            // starts behind that message.
                            nextDownload();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An archive that can't be unpacked ends like a failed download.
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();
                    }
                }
                cursor.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: stops listening and starts
         * the next queued one, whose Download call listens again. An empty queue makes remove(0)
         * throw, and the catch swallows it.
         */
        private void nextDownload() {
            try {
                // start the next queued download, if any
                activity.unregisterReceiver(downloadReceiver);
                // Drops the finished head. If another position is waiting it is started, otherwise
                // the flag clears so that the next tap can start a download.
                stack.remove(0);
                if (stack.size() != 0) {
                    Download(stack.get(0));
                } else {
                    currentDownloadingFlag = false;
                }
            } catch (Exception e) {

            } finally {
                // Runs in finally, so every cell is rebound even if the try threw; spinners and
                // download icons then match the new queue and the unpacked folders.
                gridAdapter.notifyDataSetChanged();
            }
        }
    }
}
