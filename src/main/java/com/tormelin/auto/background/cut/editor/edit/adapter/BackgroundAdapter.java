/*
 * Binds a list of drawable resource ids to image items in a RecyclerView and reports each tap, by
 * adapter position, to the OverlayClickLisner set after construction. The list is held by
 * reference, so later changes to it show once the adapter is notified.
 */
package com.tormelin.auto.background.cut.editor.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.editor.R;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OverlayClickLisner {
        void onOverlayClick(int position);
    }

    private final Context context;
    private final ArrayList<Integer> frameIds;
    private OverlayClickLisner overlayClickListener;

    public BackgroundAdapter(Context context, ArrayList<Integer> frameIds) {
        this.context = context;
        this.frameIds = frameIds;
    }

    public void setOverlayClickListener(OverlayClickLisner overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The inflated
        // layout's root is cast to ImageView when it is bound.
        return new RecyclerView.ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(this.frameIds.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays right if items have moved since binding.
                BackgroundAdapter.this.overlayClickListener.onOverlayClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.frameIds.size();
    }
}
