package com.renteno.statussaver.CallBack;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.Fragment.RecentVedioFragment;
import com.renteno.statussaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * RecentVedioFragment's action mode: Save and Delete act on the selected videos; ending the mode
 * clears the selection so that the next long press starts a new one.
 */
public class RecentVedioCallback implements ActionMode.Callback {

    private final VideoAdapter videoAdapter;
    private final RecentVedioFragment fragment;

    public RecentVedioCallback(Context context, VideoAdapter videoAdapter, RecentVedioFragment fragment, ArrayList<File> files) {
        this.videoAdapter = videoAdapter;
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.vedio_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_save)
            fragment.copyfile();
        else if (item.getItemId() == R.id.action_delete)
            fragment.deleteRows();
        else
            return false;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        videoAdapter.removeSelection();
        fragment.setNullToActionMode();
    }
}
