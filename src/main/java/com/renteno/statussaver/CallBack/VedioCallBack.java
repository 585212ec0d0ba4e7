/*
 * Binds the shared selection action mode to VedioFragment, so that the mode's Save and Delete
 * items and the end of the mode call back into that fragment.
 */
package com.renteno.statussaver.CallBack;

import android.content.Context;

import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.Fragment.VedioFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * VedioFragment's action mode, with Save and Delete.
 */
public class VedioCallBack extends SelectionCallback {

    public VedioCallBack(Context context, VideoAdapter videoAdapter, VedioFragment fragment, ArrayList<File> files) {
        // These go in SelectionCallback's order: save, then delete, then ended.
        super(videoAdapter, fragment::copyfile, fragment::deleteRows, fragment::setNullToActionMode);
    }
}
