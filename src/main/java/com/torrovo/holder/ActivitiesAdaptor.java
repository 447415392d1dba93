/*
 * Lists school activities in a RecyclerView and launches ActivityDetail for the tapped row. It
 * inflates the same item_activity layout and binds the same GalleryModel fields as the
 * achievements list. The click, however, sends the students text instead of the tagged-student and
 * image-id values. The constructor keeps a reference to the caller's list, which drives both
 * getItemCount and the click lookup. It also keeps the RecyclerView, which is used only to map a
 * tapped view to its position.
 */
package com.torrovo.holder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.List;

/**
 * This Adaptor class binds list of all Activities
 */

public class ActivitiesAdaptor extends RecyclerView.Adapter<ActivitiesAdaptor.MyViewHolder> {
    private List<GalleryModel> galleryModels;
    Context context;
    RecyclerView recyclerView;
    Dialog dialog;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageUrl;
        TextView imageName, uploadDate, likedStudent;

        public MyViewHolder(@NonNull View view) {
            super(view);

            imageUrl = view.findViewById(R.id.imageUrl);
            imageName = view.findViewById(R.id.imageName);
            uploadDate = view.findViewById(R.id.uploadDate);
            likedStudent = view.findViewById(R.id.likedStudent);

            // Set once per holder when it is created. One holder is reused for many rows, so the
            // listener cannot capture an index and instead resolves it from the view when tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A view that is not a current child yields -1, and the
                        // IndexOutOfBoundsException that get then throws is swallowed below, so
                        // the tap does nothing.
                        int position = recyclerView.getChildLayoutPosition(view);
                        Bundle data = new Bundle();
                        data.putString("imageUrl", galleryModels.get(position).getImageUrl());
                        data.putString("title", galleryModels.get(position).getImageName());
                        data.putString("created_date", galleryModels.get(position).getCreated_date());
                        // getStudents, sent as "list", is the only extra here whose value the row
                        // itself never displays.
                        data.putString("list", galleryModels.get(position).getStudents());
                        Intent intent = new Intent(context, com.torrovo.schoolbox.ActivityDetail.class);
                        intent.putExtras(data);
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }


    public ActivitiesAdaptor(Context context, List<GalleryModel> galleryModels, RecyclerView recyclerView) {
        this.galleryModels = galleryModels;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {


        GalleryModel galleryModel = galleryModels.get(i);
        myViewHolder.imageName.setText(galleryModel.getImageName());
        myViewHolder.uploadDate.setText(galleryModel.getCreated_date());
        // The likedStudent view receives the tagged-student text, not the students value sent on
        // click.
        myViewHolder.likedStudent.setText(galleryModel.getTagedStudent());

        try {

            Glide.with(context).load(galleryModel.getImageUrl())
                    .crossFade()
                    .placeholder(R.mipmap.defaulticon)
                    .error(R.mipmap.defaulticon)
                    .into(myViewHolder.imageUrl);

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return galleryModels.size();
    }
}
