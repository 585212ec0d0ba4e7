/*
 * Binds the shared selection action mode to RecentVedioFragment, so that the mode's Save and
 * Delete items and the end of the mode all call back into this fragment.
 */
package com.renteno.statussaver.CallBack;

import android.content.Context;

import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.Fragment.RecentVedioFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * RecentVedioFragment's action mode, with Save and Delete.
 */
public class RecentVedioCallback extends SelectionCallback {

    public RecentVedioCallback(Context context, VideoAdapter videoAdapter, RecentVedioFragment fragment, ArrayList<File> files) {
        // The three method references must follow SelectionCallback's order: save, then delete,
        // then ended.
        super(videoAdapter, fragment::copyfile, fragment::deleteRows, fragment::setNullToActionMode);
    }
}
