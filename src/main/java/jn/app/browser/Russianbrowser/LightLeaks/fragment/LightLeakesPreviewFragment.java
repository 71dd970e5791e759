/*
 * Shows a two-column grid of light-leak items read from the database for the category name kept in
 * AppPrefs, with each cell previewing either a locally unpacked image or a remote preview loaded
 * by Picasso. Tapping an unpacked item stores its id and hands off to LightLeakesPreviewActivity;
 * tapping any other item queues its position and starts a DownloadManager download into a temp
 * folder. A broadcast receiver unzips each finished archive into the category folder, updates the
 * fragment's progress panel and calls nextDownload, which starts the next queued position or
 * unregisters. The adapter's stack, currentDownloadingFlag, downloadId and zipName, plus the
 * fragment's panel views, are the state shared by taps, downloads and the receiver.
 */
package jn.app.browser.Russianbrowser.LightLeaks.fragment;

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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jn.app.browser.Russianbrowser.LightLeaks.activity.LightLeakesPreviewActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.ConnectionDetector;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;

/**
 * Listens to clicks on its own close icon and progress panel. Setting a listener makes the panel
 * clickable, so taps on it are consumed rather than reaching the grid beneath, while onClick acts
 * only on the close icon.
 */
public class LightLeakesPreviewFragment extends Fragment implements View.OnClickListener{


    RecyclerView AppAddRecyclerView;
    RelativeLayout progress_dialog;
    /**
     * Static, and set to the hosting activity each time the view is created. Inside PosterAdapter
     * its own mContext field shadows this one.
     */
    public static Context mContext;
    /**
     * Created in findControls and filled once in onCreateView; the same list instance is passed to
     * the adapter, so both see the same items.
     */
    ArrayList<PhotoFrameBeans1> arrayList;
    ImageView imgClose;
    /**
     * Static flag set to 1 when the download panel flies in and reset to 0 when the close icon is
     * tapped.
     */
    public static int DialogCounter = 0;
    TextView txtMessage,txtClose;
    DatabaseAdapter databaseAdapter;
    AppPrefs appPrefs;
    LinearLayout LL_MainAddArea;
    /**
     * imageview and fl_adplaceholder1 are looked up in findControls alongside the panel views.
     */
    ImageView fl_adplaceholder1, imageview;
    /**
     * Spinner of the progress panel: shown when a download starts, hidden by the receiver on
     * success, unzip error or failure.
     */
    ProgressBar progressBar2;
    /**
     * AppName is the panel's status text, moving from "Downloading..." to "Completed" or "Error"
     * as the receiver handles the result.
     */
    TextView AppName,AddAppName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_frame layout holds both the grid and the progress panel that the adapter
        // drives.
        View view = inflater.inflate(R.layout.fragment_frame, container, false);
        mContext=getActivity();
        // findControls also creates arrayList, appPrefs and databaseAdapter, so it has to run
        // before the list is filled below. An exception inside it is only printed, and any field
        // not yet assigned stays null.
        try {
            findControls(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two columns; each cell image is 45% of the screen width, so two of them fit across a
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        AppAddRecyclerView.setLayoutManager(gridLayoutManager);
        // Items come from the database for the category name returned by appPrefs.getPipName().
        // That same name, with spaces turned into %20, names the folder that downloads are
        // unpacked into.
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));
        // The adapter is given the activity because its constructor casts the context to Activity
        // to read the display size and to register receivers.
        AppAddRecyclerView.setAdapter(new PosterAdapter(getActivity(), arrayList));


        return view;
    }

    /**
     * Binds the views, creates the helper objects and wires the click listeners. onCreateView
     * relies on it for arrayList, appPrefs and databaseAdapter.
     */
    private void findControls(View view){
        AppAddRecyclerView = view.findViewById(R.id.AppAddRecyclerView);

        TextView txtHeaderName = view.findViewById(R.id.txtHeaderName);
        // The header text is fixed rather than taken from the category name.
        txtHeaderName.setText("Light Leaks");


        arrayList = new ArrayList<PhotoFrameBeans1>();
        appPrefs = new AppPrefs(getActivity());
        databaseAdapter = new DatabaseAdapter(getActivity());
        progress_dialog = view.findViewById(R.id.progress_dialog);
        LL_MainAddArea = view.findViewById(R.id.LL_MainAddArea);
        imgClose = view.findViewById(R.id.imgClose);
        fl_adplaceholder1 = view.findViewById(R.id.fl_adplaceholder1);
        imageview = view.findViewById(R.id.imageview);
        progressBar2 = view.findViewById(R.id.progressBar2);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtClose = view.findViewById(R.id.txtClose);
        AppName = view.findViewById(R.id.AppName);
        AddAppName = view.findViewById(R.id.AddAppName);
        // Only imgClose gets a real action in onClick; the panel's listener exists so that the
        // panel takes the taps.
        imgClose.setOnClickListener(this);
        progress_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only imgClose is handled; any other id, including the panel itself, falls through with
        // no effect.
        switch (view.getId()){
            case R.id.imgClose:
                // The receiver makes imgClose visible only once a download completes or fails, so
                // the panel can be closed and DialogCounter reset only after that point.
                DialogCounter = 0;
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;
        }
    }


    /**
     * Inner (non-static) class, so it can reach the fragment's progress panel views and the static
     * DialogCounter directly.
     */
    public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {

        public Context mContext;
        ArrayList<PhotoFrameBeans1> arrayList;
        AppPrefs appPrefs;
        /**
         * Queue of adapter positions waiting to download. Index 0 is the position currently
         * downloading, the add in the click handlers skips positions already present, and every
         * queued position shows the LL_Progress overlay.
         */
        ArrayList<Integer> stack;
        DatabaseAdapter databaseAdapter;
        ConnectionDetector connectionDetector;

        /**
         * True from the first enqueue until nextDownload finds the queue empty. While true, taps
         * only add to stack and never start a second download.
         */
        boolean currentDownloadingFlag = false;
        private Activity activity;
        Display display;
        int height,width;
        int w,h;
        DownloadManager.Request request;
        /**
         * getItemViewType returns these two values; onCreateViewHolder inflates the same layout
         * for both, and onBindViewHolder compares the position itself with TYPE_CELL.
         */
        static final int TYPE_HEADER = 0;
        static final int TYPE_CELL = 1;
        DownloadManager downloadManager;
        public Bundle bundle;
        String encodedDirName;
        String zipName;
        /**
         * Id of the most recent enqueue. The receiver queries only this id, so only the latest
         * started download is checked when a completion broadcast arrives.
         */
        long downloadId;


        /**
         * Reads the screen width once here; cell sizes do not follow later rotation or resizing.
         */
        public PosterAdapter(Context context, ArrayList<PhotoFrameBeans1> arrayList) {
            this.activity = (Activity) context;
            this.mContext = context;
            this.arrayList = arrayList;
            this.appPrefs = new AppPrefs(context);
            this.stack = new ArrayList<>();
            this.databaseAdapter = new DatabaseAdapter(mContext);
            this.connectionDetector = new ConnectionDetector(mContext);

            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // Both cell dimensions derive from the width: on a 1080-pixel-wide screen w = 1080 *
            // 45 / 100 = 486 and h = 1080 * 70 / 100 = 756. The integer arithmetic truncates any
            // remainder.
            w = width * 45 / 100;
            h = width * 70 / 100;
        }

        /**
         * Holds the preview image, download and lock icons, the progress overlay, the card and an
         * ad container, all looked up from bokeh_list_item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            protected ImageView imageView;
            protected ImageView download_icon,img_lock;
            FrameLayout LL_Progress;
            CardView card_view;
            RelativeLayout adViewContainer;

            public ViewHolder(View view) {
                super(view);
                imageView = itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = itemView.findViewById(R.id.download_icon);
                img_lock = itemView.findViewById(R.id.img_lock);
                LL_Progress = itemView.findViewById(R.id.LL_Progress);
                card_view = itemView.findViewById(R.id.card_view);
                adViewContainer = itemView.findViewById(R.id.adViewContainer);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every viewType gets the same bokeh_list_item layout.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bokeh_list_item, viewGroup, false);
            return new ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Compares the adapter position with TYPE_CELL, so this branch runs only for
                // position 1. Its body is the same as the final else branch.
                if (position == TYPE_CELL) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    String sdcard = Environment.getExternalStorageDirectory().toString();

                    // Path of the item's unpacked folder, relative to external storage: SDCardPath
                    // + frames + category (spaces as %20) + "/" + dir name with ".zip" removed.
                    // For example, "leaks1.zip" gives ".../leaks1". The item counts as unpacked
                    // when CommonUtilities.isFileFound reports def.json under this path.
                    String PrimaryPath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                    // The download icon is shown by default and hidden only for an unpacked item;
                    // since holders are recycled, it has to be reset on each bind.
                    holder.download_icon.setVisibility(View.VISIBLE);
                    if (CommonUtilities.isFileFound(PrimaryPath, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        // The local preview sits inside the unpacked folder under the same base
                        // name: "leaks1.zip" maps to ".../leaks1/leaks1.jpg", prefixed with the
                        // external storage root.
                        Uri myUri = Uri.fromFile(new File(sdcard + "" + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" +  arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);
                    } else {
                        Log.e("Bokhe",appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                        // Items not yet unpacked load a remote preview: getLightLikesURL() +
                        // Previews + "leaks1.jpg" for "leaks1.zip".
                        Picasso.with(mContext)
                                .load(appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"))
                                .into(holder.imageView);
                    }
                    // A recycled holder may still show another item's overlay, so visibility is
                    // set in both directions according to whether this position is queued.
                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }
                    // The click handler reads the position back from this tag rather than from the
                    // holder.
                    holder.imageView.setTag(position + "");

                    holder.imageView.setOnClickListener(v -> {
                        try {
                            // filePos comes from the tag set at bind time and selects both the id
                            // to store and the position to queue.
                            int filePos = Integer.parseInt(v.getTag().toString());
                            String id = arrayList.get(filePos).getDirName().trim();

                            // Rebuilt at click time, so an item unpacked after this cell was bound
                            // opens straight away instead of downloading again.
                            String PrimaryPath2 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                            // An unpacked item is chosen by saving its id (the trimmed dir name)
                            // and handing off to the activity's gallery picker.
                            if (CommonUtilities.isFileFound(PrimaryPath2, "def.json")) {
                                appPrefs.setPipId(id);
                                // These static fields on the activity are set before
                                // pickFromGallery runs.
                                LightLeakesPreviewActivity.counter = 2;
                                LightLeakesPreviewActivity.Cat = 1;
                                LightLeakesPreviewActivity.pickFromGallery();
                            } else {

                                // Positions already queued are not added twice, so repeated taps
                                // on a waiting cell leave the queue unchanged.
                                if (!stack.contains(filePos))
                                    stack.add(filePos);
                                // Only one download runs at a time. Later taps just join stack and
                                // are started by the receiver when the current one ends.
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(filePos);


                                    try {
                                        DialogCounter = 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Slides in the progress panel. imgClose is hidden here so the
                                    // panel can't be dismissed until the receiver shows the icon
                                    // again.
                                    CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                    imgClose.setVisibility(View.INVISIBLE);
                                    progressBar2.setVisibility(View.VISIBLE);
                                    AppName.setText("Downloading...");
                                }
                                // The overlay appears on the tapped cell even when its download
                                // only waits in the queue behind another one.
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
                else if (arrayList.size() == position) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    String sdcard = Environment.getExternalStorageDirectory().toString();

                    String PrimaryPath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                    holder.download_icon.setVisibility(View.VISIBLE);
                    if (CommonUtilities.isFileFound(PrimaryPath, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        Uri myUri = Uri.fromFile(new File(sdcard + "" + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" +  arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);
                    } else {
                        Log.e("Bokhe",appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(1).getDirName().replaceAll(".zip", ".jpg"));
                        Picasso.with(mContext)
                                .load(appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(1).getDirName().replaceAll(".zip", ".jpg"))
                                .into(holder.imageView);
                    }
                    if (stack.contains(1)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }
                    holder.imageView.setTag(1 + "");

                    holder.imageView.setOnClickListener(v -> {
                        try {
                            int filePos = Integer.parseInt(v.getTag().toString());
                            String id = arrayList.get(filePos).getDirName().trim();

                            String PrimaryPath2 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(1).getDirName().replaceAll(".zip", "");

                            if (CommonUtilities.isFileFound(PrimaryPath2, "def.json")) {
                                appPrefs.setPipId(id);
                                LightLeakesPreviewActivity.counter = 2;
                                LightLeakesPreviewActivity.Cat = 1;
                                LightLeakesPreviewActivity.pickFromGallery();
                            } else {

                                if (!stack.contains(filePos))
                                    stack.add(filePos);
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(filePos);


                                    try {
                                        DialogCounter = 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                    imgClose.setVisibility(View.INVISIBLE);
                                    progressBar2.setVisibility(View.VISIBLE);
                                    AppName.setText("Downloading...");
                                }
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
                else  {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    holder.download_icon.setVisibility(View.VISIBLE);
                    String sdcard = Environment.getExternalStorageDirectory().toString();

                    String PrimaryPath = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                    holder.download_icon.setVisibility(View.VISIBLE);
                    if (CommonUtilities.isFileFound(PrimaryPath, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        Uri myUri = Uri.fromFile(new File(sdcard + "" + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" +  arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);
                    } else {
                        Log.e("Bokhe",appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                        Picasso.with(mContext)
                                .load(appPrefs.getLightLikesURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"))
                                .into(holder.imageView);
                    }
                    // The overlay state comes from stack, which nextDownload shrinks and then
                    // rebinds through notifyDataSetChanged.
                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }
                    holder.imageView.setTag(position + "");

                    holder.imageView.setOnClickListener(v -> {
                        try {
                            int filePos = Integer.parseInt(v.getTag().toString());
                            String id = arrayList.get(filePos).getDirName().trim();

                            String PrimaryPath2 = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");

                            if (CommonUtilities.isFileFound(PrimaryPath2, "def.json")) {
                                appPrefs.setPipId(id);
                                LightLeakesPreviewActivity.counter = 2;
                                LightLeakesPreviewActivity.Cat = 1;
                                LightLeakesPreviewActivity.pickFromGallery();
                            } else {

                                if (!stack.contains(filePos))
                                    stack.add(filePos);
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(filePos);


                                    try {
                                        DialogCounter = 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                    imgClose.setVisibility(View.INVISIBLE);
                                    progressBar2.setVisibility(View.VISIBLE);
                                    AppName.setText("Downloading...");
                                }
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One cell per database item.
            return arrayList.size();
        }

        /**
         * Enqueues one archive through the system DownloadManager and listens for its completion.
         * It is called for the first tapped item and then by nextDownload for each queued position
         * in turn.
         */
        private void Download(int filePos) {
            // Temp folder where DownloadManager saves archives before they are unzipped; mkdirs
            // also creates any missing parent folders, and its result is not checked.
            File tempDir=new File(Environment.getExternalStorageDirectory()+CommonUtilities.SDCardPath+CommonUtilities.frames + "temp/");
            if(!tempDir.exists()){
                tempDir.mkdirs();
            }

            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            encodedDirName = arrayList.get(filePos).getDirName().trim().replaceAll(" ", "%20");
            // The trimmed dir name is also the temp file name. The receiver rebuilds the zip path
            // from zipName, so it must not change before that download completes.
            zipName = arrayList.get(filePos).getDirName();

            zipName = zipName.trim();
            // The URL is getLightLikesURL() + PhotoFrames + the dir name as stored, untrimmed,
            // while the destination file uses the trimmed zipName.
            Uri Download_Uri = Uri.parse(appPrefs.getLightLikesURL() + CommonUtilities.PhotoFrames + arrayList.get(filePos).getDirName());
            Log.e("Down uri","Download Uri"+Download_Uri);
            request = new DownloadManager.Request(Download_Uri);
            // Downloads over Wi-Fi or mobile data but not while roaming. The title and description
            // appear in the system notification, and the file goes to the temp folder in public
            // external storage under zipName.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/", zipName);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            // enqueue returns the id that the receiver filters on; it replaces the id of any
            // earlier download.
            downloadId = downloadManager.enqueue(request);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered on every Download call. It is unregistered only when the queue empties.
            activity.registerReceiver(downloadReceiver, filter);
        }

        /**
         * ACTION_DOWNLOAD_COMPLETE is broadcast for downloads of any app. Filtering the query by
         * downloadId limits the handling to this adapter's request.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The query is limited to downloadId, the download started last by Download.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);


                // With no matching row, nothing is updated and only the cursor is closed.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);


                    // Paused, pending and running states are ignored; only success and failure
                    // update the panel and advance the queue.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            try {
                                request.setDescription("Please Wait ...");

                                // Rebuilds the archive path from the same temp folder and zipName
                                // that Download set as the destination.
                                File sourceLocation = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/" + zipName);
                                // Unpacks into the category folder, the parent of the per-item
                                // folders that onBindViewHolder checks for def.json. unzip can
                                // throw IOException, which is handled by the catch below.
                                CommonUtilities.unzip(sourceLocation, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames +  appPrefs.getPipName().replace(" ", "%20"));

                                // deleted is false when the zip could not be removed from temp.
                                boolean deleted = sourceLocation.delete();

                                // The panel now shows "Completed" and the close icon returns, so
                                // the user can dismiss it even while queued downloads continue.
                                progressBar2.setVisibility(View.GONE);


                                AppName.setText("Completed");
                                imgClose.setVisibility(View.VISIBLE);

                                if (!deleted) {
                                    request.setDescription("Download Complete");
                                }
                                // Called only after unpacking, so the rebind in nextDownload sees
                                // the new files and swaps the remote preview for the local one.
                                nextDownload();
                            } catch (IOException e) {
                                // A zip that cannot be unpacked ends like a failed download.
                                e.printStackTrace();
                                progressBar2.setVisibility(View.GONE);
                                AppName.setText("Error");
                                imgClose.setVisibility(View.VISIBLE);
                                nextDownload();
                            }
                            break;
                        case DownloadManager.STATUS_PAUSED:

                            break;
                        case DownloadManager.STATUS_PENDING:

                            break;
                        case DownloadManager.STATUS_RUNNING:

                            break;
                        case DownloadManager.STATUS_FAILED:

                            // A failed download skips unzipping and updates the panel the same way
                            // as an unpack error, then still advances the queue.
                            progressBar2.setVisibility(View.GONE);

                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);

                            request.setDescription("Download failed");
                            nextDownload();
                            break;
                    }
                }
                // Closed after every handled or ignored status, so each broadcast leaves no open
                // cursor.
                cursor.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: starts the next queued one,
         * or stops listening once the queue is empty. An empty queue makes remove(0) throw, and
         * the catch swallows it.
         */
        private void nextDownload() {
            // Start the next queued download, or stop listening once the queue is empty
            try {
                // remove(0) takes an index, so it drops the head position whose download just
                // ended. For example, a stack of [3, 5] becomes [5], and position 5 is downloaded
                // next.
                stack.remove(0);
                if (stack.size() != 0) {
                    // currentDownloadingFlag stays true, so taps made meanwhile still only join
                    // the queue.
                    Download(stack.get(0));
                } else {
                    currentDownloadingFlag = false;
                    // Undoes the registration made by Download once nothing is left to download.
                    activity.unregisterReceiver(downloadReceiver);
                }
            } catch (Exception e) {

            } finally {
                // Runs in finally, so overlays and download icons refresh even when remove(0)
                // throws on an empty queue.
                notifyDataSetChanged();

            }
        }


        @Override
        public long getItemId(int i) {
            // Returns the position itself as the item id.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets TYPE_HEADER and every other position gets TYPE_CELL.
            return position == TYPE_HEADER ? TYPE_HEADER : TYPE_CELL;
        }

    }
}
