/*
 * RecyclerView adapter over a list of GalleryModel. onCreateViewHolder inflates item_gallery, and
 * MyViewHolder caches its image and name views once. onBindViewHolder then fills them for position
 * i: the name as text and the picture loaded by Glide from the image URL. The list is kept by
 * reference and getItemCount reads its size on every call, so the owner changes that list and
 * notifies the adapter.
 */
package com.torrovo.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrovo.modal.GalleryModel;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the pictures of the gallery
 */

public class GalleryAdaptor extends RecyclerView.Adapter<GalleryAdaptor.MyViewHolder> {
    private ArrayList<GalleryModel> galleryModels;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageUrl;
        TextView imageName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            imageUrl = view.findViewById(R.id.imageUrl);
            imageName = view.findViewById(R.id.imageName);
        }
    }

    public GalleryAdaptor(Context context, ArrayList<GalleryModel> galleryModels, RecyclerView recyclerView) {
        this.galleryModels = galleryModels;
        this.context = context;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        GalleryModel galleryModel = galleryModels.get(i);
        myViewHolder.imageName.setText(galleryModel.getImageName());
        // defaulticon shows while loading and when the load fails, so a recycled holder does not
        // keep showing the previous picture.
        Glide.with(context).load(galleryModel.getImageUrl())
                .crossFade()
                .placeholder(R.mipmap.defaulticon)
                .error(R.mipmap.defaulticon)
                .into(myViewHolder.imageUrl);
    }

    @Override
    public int getItemCount() {
        return galleryModels.size();
    }
}
