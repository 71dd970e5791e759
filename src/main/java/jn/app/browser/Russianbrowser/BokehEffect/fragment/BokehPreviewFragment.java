/*
 * Builds a two-column grid of bokeh photo frames for the current pip name and downloads frame
 * packs on demand. onCreateView wires the fragment's views, loads frame rows from DatabaseAdapter
 * and hands them to PosterAdapter. Tapping a cell opens the frame through BokhePreviewActivity
 * when its def.json is on external storage. Otherwise its position joins a queue that is
 * downloaded one pack at a time through DownloadManager. A broadcast receiver unzips each finished
 * pack, updates the fragment's progress overlay and starts the next queued download.
 */
package jn.app.browser.Russianbrowser.BokehEffect.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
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

import jn.app.browser.Russianbrowser.BokehEffect.activity.BokhePreviewActivity;
import jn.app.browser.Russianbrowser.R;
import jn.app.browser.Russianbrowser.Utils.AppPrefs;
import jn.app.browser.Russianbrowser.Utils.CommonUtilities;
import jn.app.browser.Russianbrowser.adapter.DatabaseAdapter;
import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;

/**
 * Hosts the grid and a progress overlay (progress_dialog) whose views the inner adapter updates
 * directly while downloads run.
 */
public class BokehPreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, set to the host activity on each onCreateView, so it refers to the most recently
     * created view's activity.
     */
    public static Context mContext;
    /**
     * Set to 1 when a download starts and the overlay flies in, and back to 0 when the close icon
     * is tapped.
     */
    public static int DialogCounter = 0;
    RecyclerView AppAddRecyclerView;
    /**
     * The same list instance is passed to PosterAdapter, so the adapter reads the rows added here.
     */
    ArrayList<PhotoFrameBeans1> arrayList;
    AppPrefs appPrefs;
    /**
     * Overlay shown during downloads; it holds progressBar2, AppName and imgClose, which the
     * download receiver changes.
     */
    RelativeLayout progress_dialog;
    ImageView imgClose, fl_adplaceholder1;
    TextView txtHeaderName, txtMessage, txtClose;
    TextView AppName, AddAppName;
    ImageView imageview;
    ProgressBar progressBar2;
    LinearLayout LL_MainAddArea;
    DatabaseAdapter databaseAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_frame, container, false);
        // Assigned before findControls and the grid setup, which both use this context.
        mContext = getActivity();

        // findControls creates arrayList, appPrefs and databaseAdapter as well as finding views,
        // so if it throws here the lines below meet null fields.
        try {
            findControls(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two cells per row; the adapter sizes each cell from the screen width.
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        AppAddRecyclerView.setLayoutManager(manager);

        // Rows are chosen by the pip name stored in preferences, and that name also forms the
        // local folder the adapter checks.
        arrayList.addAll(databaseAdapter.getAllcategorydata(appPrefs.getPipName()));

        PosterAdapter mAdapter = new PosterAdapter(getActivity(), arrayList);
        AppAddRecyclerView.setAdapter(mAdapter);

        return itemView;
    }

    /**
     * Looks up every overlay and grid view in the inflated layout and creates the list and helpers
     * that onCreateView needs next.
     */
    private void findControls(View view) {
        AppAddRecyclerView = (RecyclerView) view.findViewById(R.id.AppAddRecyclerView);
        progress_dialog = (RelativeLayout) view.findViewById(R.id.progress_dialog);
        LL_MainAddArea = (LinearLayout) view.findViewById(R.id.LL_MainAddArea);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        fl_adplaceholder1 = (ImageView) view.findViewById(R.id.fl_adplaceholder1);
        imageview = (ImageView) view.findViewById(R.id.imageview);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtClose = (TextView) view.findViewById(R.id.txtClose);
        AppName = (TextView) view.findViewById(R.id.AppName);
        AddAppName = (TextView) view.findViewById(R.id.AddAppName);
        imgClose.setOnClickListener(this);
        progress_dialog.setOnClickListener(this);

        txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);
        txtHeaderName.setText("Bokeh Photo Frames");
        arrayList = new ArrayList<>();
        appPrefs = new AppPrefs(getActivity());
        databaseAdapter = new DatabaseAdapter(getActivity());
        // imgClose and progress_dialog get the same listener a second time; setting it again only
        // replaces the earlier one.
        imgClose.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        progress_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon has a case, so taps on txtClose or on the overlay itself reach here
        // and do nothing.
        switch (view.getId()) {
            case R.id.imgClose:
                DialogCounter = 0;
                // Hides the overlay; the close icon is visible only after a download has finished
                // or failed.
                CommonUtilities.flyOutQualityDialog(progress_dialog, getActivity());
                break;
        }
    }

    /**
     * Binds one cell per frame plus one extra cell, and keeps a queue of positions whose packs are
     * downloading.
     */
    public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {
        static final int TYPE_HEADER = 0;
        static final int TYPE_CELL = 1;
        public ProgressDialog progressDialog;
        public Bundle bundle;
        public Context mContext;
        ArrayList<PhotoFrameBeans1> arrayList;
        DownloadManager downloadManager;
        DownloadManager.Request request;
        /**
         * Id of the most recently enqueued download; the receiver queries only this id.
         */
        long downloadId;
        Display display;
        int height, cellWidth, cellHeight, width;
        /**
         * Both are rewritten on each Download call, so they always describe the pack at the head
         * of the queue.
         */
        String zipName, escapedZipName;
        private Activity activity;
        /**
         * Queue of positions waiting for download, head first; the head is the one downloading,
         * and clicks add a position only if it is not already there.
         */
        ArrayList<Integer> stack;
        /**
         * True from the first queued click until the queue empties, so later clicks only append to
         * the queue instead of starting a second download.
         */
        boolean currentDownloadingFlag = false;
        DatabaseAdapter databaseAdapter;
        AppPrefs appPrefs;
        // Unpacks a finished download and starts the next queued one.
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent arg1) {

                DownloadManager.Query query = new DownloadManager.Query();
                // Filters on the stored id, so a completion broadcast for another download is read
                // as the state of the current one.
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Statuses other than success or failure, such as still running, fall through
                    // and leave the queue unchanged.
                    if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");
                            // Same file the request was told to write: the temp folder plus the
                            // trimmed dir name held in zipName.
                            File Zip = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/" + zipName);
                            // Unpacks into the pip-name folder with spaces written as %20, the
                            // same folder onBindViewHolder checks for def.json.
                            CommonUtilities.unzip(Zip, Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20"));
                            // The temp zip is removed once unpacked.
                            boolean deleted = Zip.delete();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Completed");
                            imgClose.setVisibility(View.VISIBLE);
                            if (!deleted)
                                request.setDescription("Download Complete");
                            nextDownload();
                        } catch (IOException e) {
                            // A zip that cannot be unpacked ends like a failed download.
                            e.printStackTrace();
                            progressBar2.setVisibility(View.GONE);
                            AppName.setText("Error");
                            imgClose.setVisibility(View.VISIBLE);
                            nextDownload();
                        }
                    } else if (c.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
                        progressBar2.setVisibility(View.GONE);
                        AppName.setText("Error");
                        imgClose.setVisibility(View.VISIBLE);
                        request.setDescription("Download failed");
                        nextDownload();
                    }
                }
                c.close();
            }
        };

        /**
         * Ends the download at the head of the queue, done or failed: starts the next queued one,
         * or stops listening once the queue is empty. An empty queue makes remove(0) throw, and
         * the catch swallows it.
         */
        private void nextDownload() {
            try {
                // Drops the head, which is the position whose download just ended.
                stack.remove(0);
                if (stack.size() != 0) {
                    Download(stack.get(0));
                } else {
                    currentDownloadingFlag = false;
                    // Registration happens in Download and is undone only here, when nothing is
                    // left to fetch.
                    activity.unregisterReceiver(downloadReceiver);
                }

            } catch (Exception e) {
            } finally {
                // Rebinds every cell so finished positions lose their progress indicator and show
                // the local preview.
                notifyDataSetChanged();
            }
        }

        /**
         * Expects an Activity as the context, because it casts it to reach the window manager and
         * to register the receiver.
         */
        public PosterAdapter(Context context, ArrayList<PhotoFrameBeans1> fetchResultModels) {
            activity  = (Activity) context;
            mContext = context;
            arrayList = fetchResultModels;
            // Built and configured but not shown by any method in this class.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading Video AD...");
            progressDialog.setTitle("Advertisement");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            appPrefs = new AppPrefs(context);
            stack = new ArrayList<>();
            databaseAdapter = new DatabaseAdapter(mContext);

            this.activity = activity;
            // Reads the default display once; the width drives the cell size below.
            display = this.activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();

            width = display.getWidth();
            // Cell size comes from screen width only. For example, 1080 px wide gives cellWidth = 486
            // and cellHeight = 756.
            cellWidth = width * 45 / 100;
            cellHeight = width * 70 / 100;
        }


        @Override
        public PosterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Every view type inflates the same cell layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bokeh_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PosterAdapter.ViewHolder holder, final int position) {
            try {
                // Position 1 binds row 1 normally; the extra last position, handled below, also
                // shows row 1.
                if (position == 1) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                    holder.imageView.setLayoutParams(lp);

                    holder.download_icon.setVisibility(View.VISIBLE);
                    String root = Environment.getExternalStorageDirectory().toString();
                    // Relative path of the unpacked pack. For pip name "Nature Pack" and dir
                    // "Blue.zip" it is SDCardPath + frames + "Nature%20Pack/Blue". replaceAll
                    // takes a regex, so the dot matches any character.
                    String myDir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                    holder.download_icon.setVisibility(View.VISIBLE);
                    // A def.json in the folder means the pack is unpacked, so the download icon is
                    // hidden and the preview loads from the local jpg.
                    if (CommonUtilities.isFileFound(myDir, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        Uri myUri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);

                    } else {
                        Log.e("Bokhe", appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                        // Remote preview: the bokeh URL plus the Previews path plus the dir name
                        // with .zip turned into .jpg.
                        Picasso.with(mContext).load(appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                    }


                    // Positions still in the queue keep the progress layer visible after rebinds.
                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }


                    // The tag carries the position into the click handler, which parses it back
                    // into an int.
                    holder.imageView.setTag("" + position);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                int count = Integer.parseInt(v.getTag().toString());
                                String pipId = arrayList.get(count).getDirName().trim();
                                String themes = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(themes, "def.json")) {
                                    // The stored pip id is the trimmed dir name, the folder the
                                    // frame screen reads. The static fields are set before
                                    // pickFromGallery, which is called on the activity class.
                                    appPrefs.setPipId(pipId);
                                    BokhePreviewActivity.counter = 2;
                                    BokhePreviewActivity.Cat = 1;
                                    BokhePreviewActivity.pickFromGallery();
                                } else {
                                    // Queues the position once even if it is tapped again.
                                    if (!stack.contains(count)) {
                                        stack.add(count);
                                    }
                                    // Only the first tap of a queue starts the download and shows
                                    // the overlay; the receiver's nextDownload starts the rest.
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(count);
                                        try {
                                            DialogCounter = 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        CommonUtilities.flyinQualityDialog(progress_dialog, getActivity());
                                        // The close icon stays hidden until the receiver reports
                                        // completion or an error.
                                        imgClose.setVisibility(View.INVISIBLE);
                                        progressBar2.setVisibility(View.VISIBLE);
                                        AppName.setText("Downloading...");
                                    }
                                    // Marks this cell as pending straight away, before any rebind.
                                    holder.LL_Progress.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (arrayList.size() == position) {
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                    holder.imageView.setLayoutParams(lp);
                    holder.download_icon.setVisibility(View.VISIBLE);
                    String root = Environment.getExternalStorageDirectory().toString();
                    String myDir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(1).getDirName().replaceAll(".zip", "");


                    holder.download_icon.setVisibility(View.VISIBLE);
                    if (CommonUtilities.isFileFound(myDir, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        Uri myUri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(1).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(1).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);
                    } else
                        Picasso.with(mContext).load(appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(1).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);

                    if (stack.contains(1)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }
                    // Fixed tag, so a tap here queues or opens row 1 exactly as tapping position 1
                    // does.
                    holder.imageView.setTag("1");
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                int count = Integer.parseInt(v.getTag().toString());
                                String pipId = arrayList.get(count).getDirName().trim();

                                String themes = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(1).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(themes, "def.json")) {
                                    appPrefs.setPipId(pipId);
                                    BokhePreviewActivity.counter = 2;
                                    BokhePreviewActivity.Cat = 1;
                                    BokhePreviewActivity.pickFromGallery();
                                } else {
                                    if (!stack.contains(count)) {
                                        stack.add(count);
                                    }
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(count);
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
                        }
                    });
                } else {
                    // Every other position, including 0, binds its own row; getItemViewType marks
                    // 0 as a header, but it is bound the same way.
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.adViewContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                    holder.imageView.setLayoutParams(lp);

                    holder.download_icon.setVisibility(View.VISIBLE);
                    String root = Environment.getExternalStorageDirectory().toString();
                    String myDir = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                    holder.download_icon.setVisibility(View.VISIBLE);
                    if (CommonUtilities.isFileFound(myDir, "def.json")) {
                        holder.download_icon.setVisibility(View.GONE);
                        Uri myUri = Uri.fromFile(new File(root + CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")));
                        holder.imageView.setImageURI(myUri);

                    } else {
                        Log.e("Bokhe", appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg"));
                        Picasso.with(mContext).load(appPrefs.getBokehURL() + CommonUtilities.Previews + arrayList.get(position).getDirName().replaceAll(".zip", ".jpg")).into(holder.imageView);
                    }


                    if (stack.contains(position)) {
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    } else {
                        holder.LL_Progress.setVisibility(View.GONE);
                    }


                    holder.imageView.setTag("" + position);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                int count = Integer.parseInt(v.getTag().toString());
                                String pipId = arrayList.get(count).getDirName().trim();
                                // The folder is taken from the bound position, which matches the
                                // tag parsed above in this branch.
                                String themes = CommonUtilities.SDCardPath + CommonUtilities.frames + appPrefs.getPipName().replace(" ", "%20") + "/" + arrayList.get(position).getDirName().replaceAll(".zip", "");
                                if (CommonUtilities.isFileFound(themes, "def.json")) {
                                    appPrefs.setPipId(pipId);
                                    BokhePreviewActivity.counter = 2;
                                    BokhePreviewActivity.Cat = 1;
                                    BokhePreviewActivity.pickFromGallery();
                                } else {
                                    if (!stack.contains(count)) {
                                        stack.add(count);
                                    }
                                    if (!currentDownloadingFlag) {
                                        currentDownloadingFlag = true;
                                        Download(count);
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
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public int getItemCount() {
            // One more than the row count, for the extra last cell that repeats row 1.
            return arrayList.size() + 1;
        }

        private void Download(int position) {
            // DownloadManager writes into this folder, and the receiver looks for the zip there
            // under zipName.
            File tempDir = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // escapedZipName escapes spaces as %20 for the URL. zipName keeps the raw trimmed name
            // and is used both as the download file name and in the path that downloadReceiver
            // unzips.
            escapedZipName = arrayList.get(position).getDirName().trim().replaceAll(" ", "%20");
            // For a dir name " Blue Frame.zip " the URL part becomes "Blue%20Frame.zip" and the
            // file is saved as "Blue Frame.zip".
            zipName=arrayList.get(position).getDirName();
            zipName=zipName.trim();
            // The pack URL is the bokeh base URL from preferences plus the PhotoFrames path plus
            // the escaped name.
            Uri uri = Uri.parse(appPrefs.getBokehURL() + CommonUtilities.PhotoFrames + escapedZipName);
            Log.e("Down uri", "Download Uri" + uri);
            request = new DownloadManager.Request(uri);
            // Allows Wi-Fi or mobile data but not roaming, and saves to the temp folder under the
            // public external directory.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationInExternalPublicDir(CommonUtilities.SDCardPath + CommonUtilities.frames + "temp/", zipName);


            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Overwrites downloadId, so only this newest download is tracked by the receiver.
            downloadId = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered on each call; nextDownload unregisters it once the queue is empty.
            activity.registerReceiver(downloadReceiver, intentFilter);

        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id moves with its index if the list changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is reported as TYPE_HEADER and all others as TYPE_CELL, though
            // onCreateViewHolder ignores the type.
            if (position != 0)
                return TYPE_CELL;
            else return TYPE_HEADER;

        }

        /**
         * Holds the preview image, the download and lock icons, the progress layer, the card and
         * an ad container that binding always hides.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;
            protected ImageView download_icon;
            protected ImageView img_lock;
            FrameLayout LL_Progress;
            CardView card_view;
            RelativeLayout adViewContainer;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                img_lock = (ImageView) itemView.findViewById(R.id.img_lock);
                LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
                card_view = (CardView) itemView.findViewById(R.id.card_view);
                adViewContainer = (RelativeLayout) itemView.findViewById(R.id.adViewContainer);


            }
        }
    }
}
