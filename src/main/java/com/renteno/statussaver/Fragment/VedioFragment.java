/*
 * Lists every .mp4 file in a fixed statuses folder on external storage in a two-column grid, with
 * no age filter and no empty-state layout. A long press toggles selection and starts a contextual
 * action mode driven by VedioCallBack; once the mode is active, plain taps also toggle. deleteRows
 * and copyfile work on the static list VideoAdapter.VedioitemModel, empty it and finish the mode,
 * so a mode must be active when they run. Saved copies get a free Video-N.mp4 name in a "renteno"
 * folder and are added to MediaStore. A swipe rescans the folder after three seconds.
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
import com.renteno.statussaver.CallBack.VedioCallBack;
import com.renteno.statussaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

public class VedioFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    VideoAdapter videoAdapter;

    /**
     * Resolved once when the class loads. onCreateView, refresh and the callback handed to action
     * mode all list this folder.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = Environment.getExternalStorageDirectory() +
            "/WhatsApp/Media/.Statuses";
    View view;
    public static final String TAG = "Home";
    private static final int STORAGE_PERMISSION_REQUEST = 111;

    /**
     * Milliseconds that refresh waits before it rescans.
     */
    private static int REFRESH_TIME_OUT = 3000;

    ActionMode mActionMode;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Ensures the parent folder and the destination exist, then moves source.size() bytes from
     * offset 0 in one transferFrom call. The finally block closes whichever channels were opened,
     * and any IOException still propagates.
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


    public VedioFragment() {


    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vedio_fragment,container,false);

        // Two columns per row.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        mRecyclerView = view.findViewById(R.id.recyclerViewMedia);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // There is no empty-state view here; an empty folder simply leaves the grid blank.
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)),getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(this);

        implementRecyclerViewClickListeners();
        return view;
    }

    private void implementRecyclerViewClickListeners() {
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView
                , new RecyclerClickListener() {

            // Taps are ignored until a long press has opened action mode.
            @Override
            public void onClick(View view, int position) {
                // If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, final int position){
                // A long press toggles the item unconditionally and can therefore open the mode.
                onListItemSelect(position);
            }
        }));
    }


    /**
     * For example, long-pressing item 0 with nothing selected raises the count to 1 and starts the
     * mode titled "1 selected". A tap on item 2 makes the count 2 and only updates the title.
     * Deselecting both drops the count to 0 and finishes the mode.
     */
    private void onListItemSelect(int position) {
        videoAdapter.toggleSelection(position);// Toggle the selection

        boolean hasCheckedItems = videoAdapter.getSelectedCount() > 0;// Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new VedioCallBack(getActivity(), videoAdapter,this,getListFiles(new File(WHATSAPP_STATUSES_LOCATION))));

        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(videoAdapter
                    .getSelectedCount()) + " selected");
    }

    /**
     * After a mode ends, this must run before a new one can start; otherwise onListItemSelect
     * keeps the stale reference.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Removes every still-existing path in VideoAdapter.VedioitemModel, logging failed deletes and
     * skipping missing files. It then empties that list and rebuilds the adapter from a new scan.
     */
    public void deleteRows() {
        videoAdapter
                .getSelectedIds();//Get selected ids

        for(int i = 0; i< VideoAdapter.VedioitemModel.size(); i++) {

            File file = new File(VideoAdapter.VedioitemModel.get(i).getFile());

            if (file.exists()){
                if (file.delete()){
                    Log.e("file Deleted", "file Deleted");
                }
                else{
                    Log.e("file not Deleted", "file not Deleted");
                    System.out.println("file not Deleted");
                }
            }

        }

        VideoAdapter.VedioitemModel.clear();
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)),getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();

        Toast.makeText(getActivity(), "Delete Successfully.....", Toast.LENGTH_SHORT).show();
        // A null mActionMode throws NullPointerException here, so an action mode must be running.
        mActionMode.finish();// Close action mode

    }

    /**
     * Copies each listed file to the renteno folder and clears the shared list before closing
     * action mode.
     */
    public void copyfile() {
        videoAdapter
                .getSelectedIds();//Get selected ids

        boolean saved = true;
        for(int i = 0; i< VideoAdapter.VedioitemModel.size(); i++) {
            Log.e("filepath", VideoAdapter.VedioitemModel.get(i).getFile());
            // One failed copy makes the result false for good, but the remaining files are still
            // attempted.
            saved &= copyfileMultiple(VideoAdapter.VedioitemModel.get(i).getFile());
        }
        VideoAdapter.VedioitemModel.clear();
        Toast.makeText(getActivity(), saved ? "Video Saved Successfully....." : "Video Not Saved.....", Toast.LENGTH_SHORT).show();
        mActionMode.finish();// Close action mode
    }


    /**
     * Returns false when no free name exists or when copying throws; it returns true after a full
     * copy and gallery insert.
     */
    public boolean copyfileMultiple(String filePath){

        File statusVideoFile = new File(filePath);

        File destinationPathFileFolder = Environment.getExternalStorageDirectory();

        File folder = new File(destinationPathFileFolder + "/renteno");
        folder.mkdirs();
        // The random suffix is 0 to 9999. A taken number moves on to the next free one, so no
        // earlier saved file is replaced; with all taken, nothing is saved.
        int number = new Random().nextInt(10000);
        String videoname= "Video-"+number + ".mp4";

        File mediaFile = new File(folder,videoname);
        // Probes forward with wrap-around. For example, if number is 9999 and that name exists,
        // the next try is (9999 + 1) % 10000, which is Video-0.mp4.
        for (int i = 1; mediaFile.exists() && i < 10000; i++)
            mediaFile = new File(folder, "Video-" + (number + i) % 10000 + ".mp4");
        if (mediaFile.exists())
            return false;
        try {
            copyFile(statusVideoFile, mediaFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the file that copyFile may have created, so a failed save leaves nothing
            // behind.
            mediaFile.delete();
            return false;
        }

        addVideoToGallery(mediaFile, getActivity());
        return true;
    }


    /**
     * Adds a MediaStore video row with the current time in milliseconds as the title, the
     * video/mp4 type and the file path. It then asks the media scanner to scan the returned Uri.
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

    /**
     * Keeps each name ending in ".mp4", whatever its age; the suffix match is case-sensitive. A
     * null listing from a missing or unreadable folder gives an empty list.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {

                    if (!inFiles.contains(file)) {

                        inFiles.add(file);
                    }
                }
            }
        return inFiles;
    }

    public void refresh() {

        swipeRefreshLayout.setRefreshing(true);

        // Posts to the looper of the thread that called refresh; the swipe callback runs on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner stops before the folder is re-listed and a new adapter is set.
                swipeRefreshLayout.setRefreshing(false);
                videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
                mRecyclerView.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
                Log.e("asdas", "finish");
            }
        }, REFRESH_TIME_OUT);

    }

    /**
     * Invoked by the SwipeRefreshLayout listener that onCreateView registers.
     */
    @Override
    public void onRefresh() {

        refresh();

    }
}
