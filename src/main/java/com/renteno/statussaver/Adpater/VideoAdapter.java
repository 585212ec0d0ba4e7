package com.renteno.statussaver.Adpater;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renteno.statussaver.Model.VedioitemModel;
import com.renteno.statussaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The grid of status videos: one thumbnail per file over a placeholder colour, in the selection
 * colour while selected. The selected files are also kept in the static VedioitemModel list, which
 * the fragments read to save or delete them.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public static ArrayList<VedioitemModel> VedioitemModel = new ArrayList<>();

    private final ArrayList<File> files;
    private final Context context;
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public VideoAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vedio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(files.get(position).getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND));
        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(context,
                mSelectedItemsIds.get(position) ? R.color.selected : R.color.placeholder));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Selects the item at position, or deselects it when it was selected, and adds its file to
     * VedioitemModel or removes it from there.
     */
    public void toggleSelection(int position) {
        String path = files.get(position).getPath();
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
            for (int i = VedioitemModel.size() - 1; i >= 0; i--)
                if (VedioitemModel.get(i).getFile().equals(path))
                    VedioitemModel.remove(i);
        } else {
            mSelectedItemsIds.put(position, true);
            VedioitemModel.add(new VedioitemModel(path));
        }
        notifyItemChanged(position);
    }

    /**
     * Clears the selection and empties VedioitemModel, for when action mode ends.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        VedioitemModel.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
