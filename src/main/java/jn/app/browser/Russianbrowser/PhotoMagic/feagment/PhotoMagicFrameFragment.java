/*
 * Shows a two-column grid of archive entries read from the local database for the current pip
 * name, and downloads, unpacks and opens them. Each cell shows a local .webp preview when the
 * unpacked folder has one, and otherwise loads a remote .jpg preview with Picasso. Tapping an
 * unpacked cell stores its pip id in AppPrefs, sets static fields on PhotoMagicPreviewActivity and
 * calls its pickFromGallery. Tapping a cell not yet on disk appends its position to downloadQueue
 * and, when nothing is in flight, starts Download and shows the progress overlay. Download
 * enqueues a DownloadManager request into a temp folder and registers downloadReceiver, which
 * unzips the finished archive into the pip folder and calls nextDownload to start the next queued
 * position. The fields zipName, request and downloadId are shared by Download and the receiver and
 * always describe the latest download, so currentDownloadingFlag keeps downloads running one at a
 * time.
 */
package jn.app.browser.Russianbrowser.PhotoMagic.feagment;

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

import jn.app.browser.Russianbrowser.PhotoMagic.activity.PhotoMagicPreviewActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.Utils.ConnectionDetector;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;

/**
 * Also handles taps on the progress overlay's close icon, which hide the overlay that the adapter
 * shows when a download starts.
 */
public class PhotoMagicFrameFragment extends Fragment implements View.OnClickListener {
    public static Bundle bundle;
    /**
     * Static, so it is shared by every instance: set to 1 when the overlay flies in for a new
     * download and back to 0 when the close icon is tapped.
     */
    public static int DialogCounter;
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * nextDownload refreshes the grid through this field rather than through its own adapter
     * instance, so it must be assigned before any download can finish.
     */
    public GridAdapter gridAdapter;
    String CategoryName;
    DatabaseAdapter databaseAdapter;
    GridLayoutManager gridLayoutManager;
    RecyclerView mainPip;
    RelativeLayout progress_dialog;
    /**
     * Filled once in onCreateView; the adapter keeps this same list object, so its positions are
     * the indexes used by downloadQueue.
     */
    ArrayList<PhotoFrameBeans1> arrayList;
    LinearLayout LL_MainAddArea;
    /**
     * Every path and URL in the adapter is built from getPipName and getPhotoMagicURL read through
     * this object at the moment of use.
     */
    AppPrefs appPrefs;
    ProgressBar progressBar2;
    /**
     * Holds adapter positions in tap order. Index 0 is the download in flight, and the receiver
     * removes it when it ends before starting the next.
     */
    ArrayList<Integer> downloadQueue;
    /**
     * Trimmed entry name of the latest download. Download writes it and the receiver reads it to
     * find the temp archive, so it must not change between enqueue and completion.
     */
    String zipName;
    TextView txtMessage;
    TextView txtClose;
    TextView AppName;
    ImageView imgClose;
    ImageView imageview;
    ImageView fl_adplaceholder1;
    TextView AddAppName;
    String CatName = "";
    /**
     * The request built by the latest Download call; the receiver only updates its description
     * text.
     */
    DownloadManager.Request request;
    /**
     * Looked up in Download, so the receiver can only query after at least one Download call,
     * which is also where the receiver is registered.
     */
    DownloadManager downloadManager;
    /**
     * Id returned by the latest enqueue; the receiver queries only this id, not the id carried by
     * the broadcast.
     */
    long downloadId;

    public PhotoMagicFrameFragment() {
    }

    /**
     * Builds the grid and looks up the overlay views before returning; the adapter's click
     * handlers and the receiver use these fields, so they must be set before any tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.photolab_fragment_pip, container, false);

        mainPip = rootView.findViewById(R.id.mainPip);
        TextView headerName = rootView.findViewById(R.id.txtHeaderName);
        headerName.setText("Photo Magic");

        // Two columns, with each cell sized by the adapter from the display width rather than by
        // the layout.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mainPip.setLayoutManager(gridLayoutManager);
        arrayList = new ArrayList<>();

        appPrefs = new AppPrefs(getActivity());
        databaseAdapter = new DatabaseAdapter(getActivity());
        // The current pip name selects which category rows are loaded; the list is read only here,
        // so later data changes need a new view.
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));

        gridAdapter = new GridAdapter(getActivity(), arrayList);
        mainPip.setAdapter(gridAdapter);

        //arraylist for hold position of that category which is downloading
        downloadQueue = new ArrayList<>();

        // These views form the download overlay shared by all cells: the adapter shows it, the
        // receiver writes the result into AppName and reveals imgClose.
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

        imgClose.setOnClickListener(this);
        // Setting a listener makes the overlay clickable, and onClick has no branch for its id, so
        // taps on it end there instead of reaching the grid.
        progress_dialog.setOnClickListener(this);

        return rootView;
    }

    /**
     * Only the close icon does anything: it resets DialogCounter and animates the overlay out, and
     * a running download continues.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgClose) {
            DialogCounter = 0;
            CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
        }
    }

    /**
     * Binds each entry to a cell and runs the download queue. Positions in downloadQueue index
     * this adapter's list, and the head of the queue is the download whose id is in downloadId.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

        /**
         * Set true when a download starts, and false only when the receiver finds the queue empty.
         */
        boolean currentDownloadingFlag = false;
        private Context mContext;
        private ArrayList<PhotoFrameBeans1> arrayList;
        private Activity activity;
        Display display;
        int height;
        /**
         * Cell size derived in the constructor from the display width, used for every preview
         * image.
         */
        int width, w, h;

        /**
         * Registered in Download on the activity without a handler, so onReceive runs on the main
         * thread and can update the overlay views directly.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // The status is read for the stored downloadId only; an empty cursor or a status
                // other than successful or failed leaves the queue and the overlay unchanged.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        try {
                            request.setDescription("Please Wait ...");
                            // This must match the destination set in Download: the temp folder
                            // plus zipName, the trimmed entry name. Each Download call overwrites
                            // zipName, so this reads the latest one.
                            String zipPath = Environment.getExternalStorageDirectory()
                                    + CommonUtilities.SDCardPath + CommonUtilities.frames
                                    + "temp/" + zipName;
                            File f = new File(zipPath);
                            boolean deleteOrignalfile;
                            // Unpacks into the frames folder of the current pip name with spaces
                            // written as %20, e.g. "Love Frames" becomes "Love%20Frames", the same
                            // folder the bind checks look in for the .webp preview.
                            CommonUtilities.unzip(f, Environment.getExternalStorageDirectory()
                                    + CommonUtilities.SDCardPath
                                    + CommonUtilities.frames +
                                    appPrefs.getPipName().replace(" ", "%20"));
                            // The temp archive is removed after unpacking; a failed delete only
                            // changes the request description and does not stop the queue.
                            deleteOrignalfile = f.delete();

                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Completed...");
                            imgClose.setVisibility(View.VISIBLE);

                            if (!deleteOrignalfile) {
                                request.setDescription("Download Complete");
                            }

                            nextDownload();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // An archive that cannot be unpacked ends its download as a failure.
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }

                    } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();
                    }
                }
                // Closed on every path, including an empty cursor and the catch above.
                c.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: starts the next queued one,
         * or stops listening once the queue is empty. An empty queue makes remove(0) throw, and
         * the catch swallows it. The finally block still refreshes the grid.
         */
        private void nextDownload() {
            // Removing index 0 relies on the head being the download that just ended, which holds
            // because Download is only started for the head or for a tap on an empty queue.
            try {
                //Remove downloaded category from arraylist
                downloadQueue.remove(0);
                // Start the next queued download, if any
                if (downloadQueue.size() != 0) {
                    // Download overwrites zipName, request and downloadId, so the next broadcast
                    // is checked against this new download.
                    Download(downloadQueue.get(0));
                } else {
                    // Clearing the flag lets the next tap start a fresh Download, which registers
                    // the receiver again.
                    currentDownloadingFlag = false;
                    activity.unregisterReceiver(downloadReceiver);
                }

            } catch (Exception e) {
            } finally {
                // Runs even when remove(0) threw, so every cell redraws its progress overlay from
                // the shortened queue.
                gridAdapter.notifyDataSetChanged();
            }
        }

        ConnectionDetector connectionDetector;

        /**
         * mContext must be an Activity, since the cast throws otherwise; activity is later used to
         * get DownloadManager and to register and unregister the receiver.
         */
        public GridAdapter(Context mContext, ArrayList<PhotoFrameBeans1> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            activity = (Activity) mContext;

            // width is the display width in pixels, and every cell and icon size here is a
            // percentage of it.
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();

            // Integer arithmetic truncates: for a width of 1080, w = 48600 / 100 = 486 and h =
            // 75600 / 100 = 756, so cells are taller than wide.
            w = width * 45 / 100;
            h = width * 70 / 100;
            connectionDetector = new ConnectionDetector(mContext);
        }

        /**
         * Ids simply equal positions.
         */
        @Override
        public long getItemId(int position) {

            return position;

        }

        /**
         * Each position is its own view type, so a holder is only reused for the position it was
         * created for, and its download icon and overlay state stay with that entry.
         */
        @Override
        public int getItemViewType(int position) {

            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pip_home_sub_adapter_layout, parent, false);

            // Replaced by the parent's context; Picasso loads below use this value.
            mContext = parent.getContext();
            return new ViewHolder(v);
        }

        /**
         * All work sits in try blocks that only log, so a bad entry leaves its cell partly bound
         * instead of crashing the grid.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            try {
                // Position 2 gets the same handling as the final else branch, keyed to its own
                // position.
                if (position == 2) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);

                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    String root = Environment.getExternalStorageDirectory().toString();
                    // Relative to the storage root: for pip "Love Frames" and entry "Rose.zip" it
                    // ends in "Love%20Frames/Rose", the folder the receiver unpacks into.
                    String dirName = CommonUtilities.SDCardPath
                            + CommonUtilities.frames +
                            appPrefs.getPipName().replace(" ", "%20")
                            + "/" + arrayList.get(position).getDirName()
                            .replaceAll(".zip", "");
                    try {

                        // Looks for "Rose.webp" inside that folder; when found the download icon
                        // is hidden and the preview is read from the absolute path built with
                        // root.
                        if (CommonUtilities.isFileFound(dirName,
                                arrayList.get(position).getDirName()
                                        .replaceAll(".zip", ".webp"))) {
                            holder.download_icon.setVisibility(View.GONE);
                            Uri uri = Uri.fromFile(new File(root
                                    + CommonUtilities.SDCardPath
                                    + CommonUtilities.frames
                                    + appPrefs.getPipName()
                                    .replace(" ", "%20") + "/"
                                    + arrayList.get(position)
                                    .getDirName().replaceAll(".zip", "")
                                    + "/" + arrayList.get(position)

                                    .getDirName().replaceAll(".zip", ".webp")));

                            holder.imageView.setImageURI(uri);
                        } else {
                            // The log and the Picasso load build the same URL: "Rose Gold.zip"
                            // becomes "Rose%20Gold.jpg" under the Previews "Normal/" path.
                            Log.e("PhotoMagics", appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(position).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20"));
                            Picasso.with(mContext).load(appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(position).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20")).into(holder.imageView);
                        }
                        // The overlay shows for any queued position, including the head that is
                        // downloading, and Download and nextDownload redraw the grid so it
                        // updates.
                        if (downloadQueue.contains(position)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }

                        // The listener reads the position back from this tag; here it equals the
                        // captured position.
                        holder.imageView.setTag(position + "");
                        holder.imageView.setOnClickListener(v -> {
                            try {
                                int currentPosition = Integer.parseInt(v.getTag().toString());
                                // Only whitespace at the ends is trimmed, so the stored pip id
                                // keeps its .zip extension.
                                String pipId = arrayList.get(currentPosition).getDirName().trim();
                                String destfolder = CommonUtilities.SDCardPath
                                        + CommonUtilities.frames +
                                        appPrefs.getPipName().replace(" ", "%20")
                                        + "/" + arrayList.get(position).getDirName()
                                        .replaceAll(".zip", "");
                                // Checked again at tap time because the archive may have been
                                // unpacked after this cell was bound.
                                if (CommonUtilities.isFileFound(destfolder,
                                        arrayList.get(position).getDirName()
                                                .replaceAll(".zip", ".webp"))) {

                                    // destfolder is relative, so root is prefixed to check the
                                    // definition files on disk.
                                    File pdef = new File(root + destfolder + "/pdef.json");
                                    File sdef = new File(root + destfolder + "/sdef.json");

                                    // All three branches do the same handoff; if neither file
                                    // exists the tap does nothing. The prefs and static fields are
                                    // set before pickFromGallery is called.
                                    if (pdef.exists() && sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (pdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    }

                                } else {
                                    // A second tap on a queued cell adds nothing, so each position
                                    // appears at most once in the queue.
                                    if (!downloadQueue.contains(currentPosition)) {
                                        downloadQueue.add(currentPosition);
                                    }

                                    // Only a tap with nothing in flight starts a download and
                                    // opens the overlay; later taps wait in the queue until
                                    // nextDownload reaches them.
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(currentPosition);
                                        try {
                                            DialogCounter = 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The overlay is reset for a new run: close hidden,
                                        // spinner shown, and the receiver later replaces this text
                                        // with the result.
                                        CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                        imgClose.setVisibility(View.INVISIBLE);
                                        progressBar2.setVisibility(View.VISIBLE);
                                        AppName.setText("Downloading...");
                                    }
                                    // Shown at once so a queued cell reflects the tap before any
                                    // redraw.
                                    holder.LL_Progress.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else if (arrayList.size() == position) {
                    // Every path, the tag and the queue check in this branch use entry 2 rather
                    // than position.
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);

                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    String root = Environment.getExternalStorageDirectory().toString();
                    String dirName = CommonUtilities.SDCardPath + CommonUtilities.frames
                            + appPrefs.getPipName().replace(" ", "%20")
                            + "/" + arrayList.get(2).getDirName()
                            .replaceAll(".zip", "");
                    try {

                        if (CommonUtilities.isFileFound(dirName, arrayList.get(2)
                                .getDirName().replaceAll(".zip", ".webp"))) {
                            holder.download_icon.setVisibility(View.GONE);
                            Uri uri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath
                                    + CommonUtilities.frames
                                    + appPrefs.getPipName().replace(" ", "%20")
                                    + "/" + arrayList.get(2).getDirName()
                                    .replaceAll(".zip", "")
                                    + "/" + arrayList.get(2)
                                    .getDirName().replaceAll(".zip", ".webp")));
                            holder.imageView.setImageURI(uri);

                        } else {
                            Log.e("PhotoMagics", appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(2).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20"));
                            Picasso.with(mContext).load(appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(2).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20")).into(holder.imageView);
                        }
                        if (downloadQueue.contains(2)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }

                        holder.imageView.setTag(2 + "");
                        holder.imageView.setOnClickListener(v -> {
                            try {
                                // In the extra cell the tag is "2", so the queue entry and pipId
                                // both refer to entry 2. This matches the downloadQueue.contains(2)
                                // check above.
                                int currentPosition = Integer.parseInt(v.getTag().toString());
                                String pipId = arrayList.get(currentPosition).getDirName().trim();
                                String destfolder = CommonUtilities.SDCardPath
                                        + CommonUtilities.frames
                                        + appPrefs.getPipName().replace(" ", "%20")
                                        + "/" + arrayList.get(2).getDirName()
                                        .replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(destfolder,
                                        arrayList.get(2).getDirName()
                                                .replaceAll(".zip", ".webp"))) {

                                    File pdef = new File(root + destfolder + "/pdef.json");
                                    File sdef = new File(root + destfolder + "/sdef.json");

                                    if (pdef.exists() && sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (pdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    }

                                } else {
                                    if (!downloadQueue.contains(currentPosition)) {
                                        downloadQueue.add(currentPosition);
                                    }

                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(currentPosition);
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
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    // All other positions, handled like position 2 with their own entry.
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);

                    holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                    String root = Environment.getExternalStorageDirectory().toString();
                    String dirName = CommonUtilities.SDCardPath
                            + CommonUtilities.frames
                            + appPrefs.getPipName().replace(" ", "%20")
                            + "/" + arrayList.get(position)
                            .getDirName().replaceAll(".zip", "");
                    try {

                        // Same local-preview check as above; a missing folder falls through to the
                        // remote .jpg preview.
                        if (CommonUtilities.isFileFound(dirName, arrayList.get(position)
                                .getDirName().replaceAll(".zip", ".webp"))) {
                            holder.download_icon.setVisibility(View.GONE);
                            Uri uri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath
                                    + CommonUtilities.frames
                                    + appPrefs.getPipName().replace(" ", "%20")
                                    + "/" + arrayList.get(position).getDirName()
                                    .replaceAll(".zip", "")
                                    + "/" + arrayList.get(position)
                                    .getDirName().replaceAll(".zip", ".webp")));
                            holder.imageView.setImageURI(uri);

                        } else {
                            Log.e("PhotoMagics", appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(position).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20"));
                            Picasso.with(mContext).load(appPrefs.getPhotoMagicURL() + CommonUtilities.Previews +
                                    "Normal/" + arrayList.get(position).getDirName()
                                    .replaceAll(".zip", ".jpg")
                                    .replaceAll(" ", "%20")).into(holder.imageView);
                        }
                        // Driven by queue membership only, so the overlay clears on the redraw
                        // after nextDownload removes this position.
                        if (downloadQueue.contains(position)) {
                            holder.LL_Progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.LL_Progress.setVisibility(View.GONE);
                        }

                        // The tag and the captured position match, so pipId below and destfolder
                        // name the same entry.
                        holder.imageView.setTag(position + "");
                        holder.imageView.setOnClickListener(v -> {
                            try {
                                int currentPosition = Integer.parseInt(v.getTag().toString());
                                String pipId = arrayList.get(currentPosition).getDirName().trim();
                                String destfolder = CommonUtilities.SDCardPath
                                        + CommonUtilities.frames
                                        + appPrefs.getPipName().replace(" ", "%20")
                                        + "/" + arrayList.get(position)
                                        .getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(destfolder,
                                        arrayList.get(position)
                                                .getDirName().replaceAll(".zip", ".webp"))) {

                                    File pdef = new File(root + destfolder + "/pdef.json");
                                    File sdef = new File(root + destfolder + "/sdef.json");

                                    // Same handoff as the other branches; a folder with the
                                    // preview but neither definition file does nothing on tap.
                                    if (pdef.exists() && sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (pdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    } else if (sdef.exists()) {
                                        appPrefs.setPipName("MagicEffects");
                                        appPrefs.setPipId(pipId);
                                        PhotoMagicPreviewActivity.counter = 2;
                                        PhotoMagicPreviewActivity.Cat = 1;
                                        PhotoMagicPreviewActivity.pickFromGallery();
                                    }

                                } else {
                                    if (!downloadQueue.contains(currentPosition)) {
                                        downloadQueue.add(currentPosition);
                                    }

                                    // Tapping a second undownloaded cell while one runs only
                                    // queues it; its overlay still appears from the line below.
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(currentPosition);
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
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Positions therefore run from 0 to one less than the list size.
         */
        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Starts the download for a list index and overwrites the shared zipName, request and
         * downloadId that the receiver reads, so it must only run for the queue head.
         */
        private void Download(int currentPosition) {
            String zipPath = Environment.getExternalStorageDirectory()
                    + CommonUtilities.SDCardPath
                    + CommonUtilities.frames
                    + "temp/";
            File f = new File(zipPath);
            // Creates the temp folder the DownloadManager destination points into; mkdirs' result
            // is not checked.
            if (!f.exists()) {
                f.mkdirs();
            }
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            CategoryName = arrayList.get(currentPosition).getDirName().trim().replaceAll(" ", "%20");
            // Trimmed so the destination file name matches the path the receiver rebuilds from
            // zipName.
            zipName = arrayList.get(currentPosition).getDirName();
            zipName = zipName.trim();
            CatName = arrayList.get(currentPosition).getCategoryName().replace(" ", "");

            // The URL uses the untrimmed name with spaces as %20: "Rose Gold.zip" becomes
            // "Rose%20Gold.zip" under the PhotoFrames "Normal/" path.
            Uri uri = Uri.parse(appPrefs.getPhotoMagicURL()
                    + CommonUtilities.PhotoFrames
                    + "Normal/" + arrayList.get(currentPosition)
                    .getDirName().replaceAll(" ", "%20"));
            Log.e("Down uri", "Doenload Uri" + uri);
            request = new DownloadManager.Request(uri);
            // Allowed over Wi-Fi or mobile data but not roaming; the file lands in the temp folder
            // under the name zipName.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath
                                    + CommonUtilities.frames
                                    + "temp/",
                            zipName);
            // The system notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadId = downloadManager.enqueue(request);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered on the activity, and onReceive unregisters it once the
            // queue is empty.
            activity.registerReceiver(downloadReceiver, filter);

            // Redraws the grid so the tapped cell picks up its progress overlay through
            // downloadQueue.contains.
            notifyDataSetChanged();

        }

        /**
         * Holds the preview, icons and overlay of one cell; icon sizes come from the adapter's
         * width.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * These initializers run after super(v) sets itemView, so each lookup sees the
             * inflated cell layout.
             */
            protected ImageView imageView = itemView.findViewById(R.id.ThemePreviewImage);
            protected ImageView download_icon = itemView.findViewById(R.id.download_icon);
            protected ImageView lock = itemView.findViewById(R.id.lock);
            FrameLayout LL_Progress = itemView.findViewById(R.id.LL_Progress);
            CardView card_view = itemView.findViewById(R.id.card_view);
            RelativeLayout adViewContainer = itemView.findViewById(R.id.adViewContainer);

            public ViewHolder(View v) {
                super(v);

                // For a width of 1080 the icon is 3240 / 100 = 32 pixels square with 10-pixel
                // margins on three sides and none at the bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 3 / 100, width * 3 / 100);
                params.setMargins(1 * width / 100, 1 * width / 100, 1 * width / 100, 0);
                download_icon.setLayoutParams(params);

                // The lock icon is slightly larger: 4320 / 100 = 43 pixels square for a width of
                // 1080, with the same margins.
                FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(width * 4 / 100, width * 4 / 100);
                lockParams.setMargins(width * 1 / 100, width * 1 / 100, width * 1 / 100, 0);
                lock.setLayoutParams(lockParams);
            }
        }
    }
}
