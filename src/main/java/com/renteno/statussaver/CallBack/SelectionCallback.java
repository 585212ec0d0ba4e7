package com.renteno.statussaver.CallBack;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.R;

/**
 * A grid's action mode: Save and Delete hand the selected videos to the fragment, which finishes
 * the mode itself; ending the mode clears the adapter's selection and then tells the fragment, so
 * that the next long press starts a new mode.
 */
abstract class SelectionCallback implements ActionMode.Callback {

    private final VideoAdapter videoAdapter;
    private final Runnable save;
    private final Runnable delete;
    private final Runnable ended;

    SelectionCallback(VideoAdapter videoAdapter, Runnable save, Runnable delete, Runnable ended) {
        this.videoAdapter = videoAdapter;
        this.save = save;
        this.delete = delete;
        this.ended = ended;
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
            save.run();
        else if (item.getItemId() == R.id.action_delete)
            delete.run();
        else
            return false;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        videoAdapter.removeSelection();
        ended.run();
    }
}
