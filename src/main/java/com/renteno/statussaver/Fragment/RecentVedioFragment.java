/*
 * Lists recent .mp4 files from a fixed statuses folder on external storage in a two-column grid,
 * and shows an empty-state layout instead when none qualify. A long press toggles an item's
 * selection and starts a contextual action mode, driven by RecentVedioCallback, which receives
 * this fragment, the adapter and a fresh file list. Once the mode is active, plain taps also
 * toggle selection. deleteRows and copyfile both act on the static list
 * VideoAdapter.VedioitemModel, empty it and then finish the mode, so they must only be called
 * while a mode is active. Copies go to a "renteno" folder and are registered with MediaStore. A
 * swipe waits three seconds, then rescans the folder and rebuilds the adapter.
 */
package com.renteno.statussaver.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renteno.statussaver.Adpater.RecyclerClickListener;
import com.renteno.statussaver.Adpater.RecyclerTouchListener;
import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.CallBack.RecentVedioCallback;
import com.renteno.statussaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RecentVedioFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    VideoAdapter videoAdapter;
    RelativeLayout videolayout;
    /**
     * Built once at class load from the external storage root. The initial listing, the
     * empty-state checks, refresh and the action-mode callback all scan this one folder.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
    View view;
    public static final String TAG = "Home";
    private static final int STORAGE_PERMISSION_REQUEST = 111;
    /**
     * Delay in milliseconds between the swipe and the rescan that refresh schedules.
     */
    private static int REFRESH_TIME_OUT = 3000;

    /**
     * The running contextual action mode, or null. While it is null, plain taps are ignored and
     * the next selection starts a new mode.
     */
    ActionMode mActionMode;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Creates missing parent folders and the destination file, then copies the whole source in one
     * channel transfer from position 0 for source.size() bytes. Both channels are closed in
     * finally even when the transfer throws, and the IOException still reaches the caller.
     * FileOutputStream truncates an existing destination before writing.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }


    public RecentVedioFragment() {


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vedio_fragment, container, false);

        // Two items per grid row.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView = view.findViewById(R.id.recyclerViewMedia);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        videolayout = view.findViewById(R.id.videolayout);

        // Each getListFiles call re-reads the folder and reapplies the two-day filter, so the
        // empty-state check below scans the disk a second time.
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();


        // When no file qualifies, videolayout replaces the grid. deleteRows and refresh repeat
        // this same toggle after they rebuild the adapter.
        if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() == 0) {

            videolayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            videolayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        implementRecyclerViewClickListeners();
        return view;
    }

    private void implementRecyclerViewClickListeners() {
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity()
                , mRecyclerView, new RecyclerClickListener() {

            // A plain tap changes the selection only after a long press has started action mode.
            @Override
            public void onClick(View view, int position) {
                // If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, final int position) {
                // A long press always toggles the item, and it starts action mode when this is the
                // first selection.
                onListItemSelect(position);
            }
        }));
    }


    /**
     * Toggles the item first, then uses the new count to start, finish or retitle the mode. For
     * example, with nothing selected, a long press on item 3 gives a count of 1 and a null mode,
     * so a mode starts with the title "1 selected". Tapping item 3 again drops the count to 0,
     * which finishes the mode. The field stays non-null until setNullToActionMode runs.
     */
    private void onListItemSelect(int position) {
        videoAdapter.toggleSelection(position);// Toggle the selection

        boolean hasCheckedItems = videoAdapter.getSelectedCount() > 0;// Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new RecentVedioCallback(getActivity(), videoAdapter, this, getListFiles(new File(WHATSAPP_STATUSES_LOCATION))));

        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(videoAdapter
                    .getSelectedCount()) + " selected");
    }

    /**
     * Forgets the finished mode so the next selection starts a new one. Without this call,
     * onListItemSelect keeps retitling the old mode and never starts another.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Deletes every path in the static VideoAdapter.VedioitemModel list that still exists, logging
     * each delete that fails and skipping missing files. It then empties the list, rebuilds the
     * adapter from a fresh scan so deleted files disappear, and updates the empty-state view.
     */
    public void deleteRows() {
        videoAdapter
                .getSelectedIds();//Get selected ids

        for (int i = 0; i < VideoAdapter.VedioitemModel.size(); i++) {

            File file = new File(VideoAdapter.VedioitemModel.get(i).getFile());

            if (file.exists()) {
                if (file.delete()) {
                    Log.e("file Deleted", "file Deleted");
                } else {
                    Log.e("file not Deleted", "file not Deleted");
                    System.out.println("file not Deleted");
                }
            }

        }

        VideoAdapter.VedioitemModel.clear();
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() == 0) {

            videolayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            videolayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        Toast.makeText(getActivity(), "Delete Successfully.....", Toast.LENGTH_SHORT).show();
        // Requires an active action mode; a null mActionMode throws NullPointerException here.
        mActionMode.finish();// Close action mode

    }

    /**
     * Saves each file in VideoAdapter.VedioitemModel into the renteno folder, then empties that
     * shared list and closes action mode, which must be active.
     */
    public void copyfile() {
        videoAdapter
                .getSelectedIds();//Get selected ids

        boolean saved = true;
        for (int i = 0; i < VideoAdapter.VedioitemModel.size(); i++) {
            Log.e("filepath", VideoAdapter.VedioitemModel.get(i).getFile());
            // The &= keeps the loop going after a failure but keeps the result false from then on.
            // For example, with three files where the second fails, the results are true, false,
            // false; the third file is still copied, and the toast reports "Video Not Saved".
            saved &= copyfileMultiple(VideoAdapter.VedioitemModel.get(i).getFile());
        }
        VideoAdapter.VedioitemModel.clear();
        Toast.makeText(getActivity(), saved ? "Video Saved Successfully....." : "Video Not Saved.....", Toast.LENGTH_SHORT).show();
        mActionMode.finish();// Close action mode
    }


    /**
     * Returns true only when the copy finished and gallery registration ran. It returns false when
     * every name is taken or when the copy throws.
     */
    public boolean copyfileMultiple(String filePath) {

        File statusVideoFile = new File(filePath);

        File destinationPathFileFolder = Environment.getExternalStorageDirectory();

        File folder = new File(destinationPathFileFolder + "/renteno");
        folder.mkdirs();
        // Names range from Video-0.mp4 to Video-9999.mp4. A name already present moves on to the
        // next free number, so no earlier save is replaced; with none free, nothing is saved.
        int number = new Random().nextInt(10000);
        String videoname = "Video-" + number + ".mp4";

        File mediaFile = new File(folder, videoname);
        // The candidate number wraps modulo 10000. For example, if 9998 and 9999 are both taken,
        // (9998 + 2) % 10000 gives Video-0.mp4. At most 10000 names are tried.
        for (int i = 1; mediaFile.exists() && i < 10000; i++)
            mediaFile = new File(folder, "Video-" + (number + i) % 10000 + ".mp4");
        if (mediaFile.exists())
            return false;
        try {
            copyFile(statusVideoFile, mediaFile);
        } catch (IOException e) {
            e.printStackTrace();
            // copyFile may already have created the destination file, so it is removed to leave no
            // empty or partial file behind.
            mediaFile.delete();
            return false;
        }

        // Registration happens only after a complete copy.
        addVideoToGallery(mediaFile, getActivity());
        return true;
    }


    /**
     * Inserts a MediaStore video row with the current time in milliseconds as its title, an mp4
     * MIME type and the file path in DATA. It then broadcasts a media-scanner request for the
     * content Uri that the insert returned.
     */
    public void addVideoToGallery(File mediaFile, Context mContext) {
        Log.e("path", mediaFile.getAbsolutePath());
        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.Media.TITLE, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, mediaFile.getPath());


        Uri uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

    }

    // Keeps only .mp4 files modified within the last two days
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();

        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list and the empty-state view.
        if (files != null)

            for (File file : files) {
                // The suffix test is case-sensitive, so a name ending in ".MP4" is skipped.
                if (file.getName().endsWith(".mp4")) {

                    if (!inFiles.contains(file)) {

                                try {
                                    Date date = new Date(file.lastModified());

                                    // Both the modification time and the cutoff are formatted as
                                    // yyyy-MM-dd in the default time zone and parsed back, so the
                                    // comparison uses whole days and ignores the time of day.
                                    String modifiedDay = new SimpleDateFormat("yyyy-MM-dd").format(date);



                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DATE, -2);
                                    String cutoffDay = dateFormat.format(c.getTime());

                                    Date modifiedDate = dateFormat.parse(modifiedDay);
                                    Date cutoffDate = dateFormat.parse(cutoffDay);

                                    // The check is strict. For example, if today is the 10th, the
                                    // cutoff is the 8th: a file from any hour of the 9th or 10th
                                    // is kept, and a file from the 8th is dropped.
                                    if (cutoffDate.before(modifiedDate)) {
                                        inFiles.add(file);
                                    }
                                    else{
                                        Log.e("File last modifi ", "false");
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                    }
                }
            }
        return inFiles;
    }

    /**
     * Shows the spinner for REFRESH_TIME_OUT (3000 ms) before rescanning. The Handler posts to the
     * calling thread's looper, which is the main thread for swipe callbacks.
     */
    public void refresh() {

        swipeRefreshLayout.setRefreshing(true);

        // The Handler is created on the calling thread, so the Runnable later runs on that same
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is hidden first, and then the folder is rescanned and the adapter
                // and empty-state view are rebuilt.
                swipeRefreshLayout.setRefreshing(false);
                videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
                mRecyclerView.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();

                if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() == 0) {

                    videolayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    videolayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                Log.e("asdas", "finish");
            }
        }, REFRESH_TIME_OUT);

    }

    /**
     * The swipe gesture calls this through the listener registered in onCreateView.
     */
    @Override
    public void onRefresh() {

        refresh();

    }
}
