/*
 * RecyclerView adapter for a grid of stored EventPhoto rows: swapData replaces the Realm results
 * and redraws, and each bound row decodes the image file at the photo's path into its ImageView.
 */
package com.melmezo.girlstask.ui.active;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventPhoto;

import io.realm.RealmResults;

/**
 * Shows each photo from the file at its path.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Null until swapData is called; getItemCount then reports 0, so onBindViewHolder never reads
     * it.
     */
    private RealmResults<EventPhoto> photos;

    public GalleryAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null is allowed and shows an empty grid.
     */
    public void swapData(RealmResults<EventPhoto> photos) {
        this.photos = photos;
        // Redraws every row, since no finer change information is kept.
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The whole file is decoded at full size on every bind; a missing or unreadable file
        // decodes to null and leaves the view blank.
        holder.ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photos.get(position).getPath()));
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.gallery_iv_photo);
        }
    }
}
