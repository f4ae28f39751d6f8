package com.galtarel.shamir.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.ui.customWidgets.ProgressBarWidget;
import com.galtarel.shamir.ui.interfaces.I_ExposuresActivityCallback;

import io.realm.RealmResults;

/**
 * The lifestyle or exposure bars of the main screen, one ProgressBarWidget per row. A row tap
 * opens its details and the activate button starts the activation; both pass the bar type.
 */
public class ExposuresActivityAdapter extends RecyclerView.Adapter<ExposuresActivityAdapter.ItemViewHolder> {

    private RealmResults<RealmBarDataModel> mItems;
    private I_ExposuresActivityCallback mCallback;

    public ExposuresActivityAdapter(FragmentActivity activity, RealmResults<RealmBarDataModel> items, I_ExposuresActivityCallback callback) {
        mItems = items;
        mCallback = callback;
    }

    public void updateAdapter(RealmResults<RealmBarDataModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_exposures_activity_report, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final RealmBarDataModel model = mItems.get(position);
        holder.mProgressBarWidget.setBarByData(model, false);
        View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onRowClick(model.getType());
            }
        };
        holder.itemView.setOnClickListener(rowClick);
        holder.mProgressBarWidget.setArrowClickListener(rowClick);
        holder.mProgressBarWidget.setActivateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onActivateClick(model.getType());
            }
        });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ProgressBarWidget mProgressBarWidget;

        ItemViewHolder(View itemView) {
            super(itemView);
            mProgressBarWidget = itemView.findViewById(R.id.pbWidget);
        }
    }
}
