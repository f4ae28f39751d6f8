/*
 * Lays out a report screen in one RecyclerView: a user-details header, the important-to-check
 * items under a high-exposures divider, then the good-to-check items under a mid-exposures
 * divider, or a single no-data row when there is nothing to show. getItemCount and getItemViewType
 * decide each position's kind from the sizes of the two RealmResults. onCreateViewHolder inflates
 * the layout that matches that kind, and onBindViewHolder maps the position back into the right
 * list. Each item row's arrow hands the item's type to the IReportAdapterCallback.
 */
package com.galtarel.shamir.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.ui.customWidgets.ProgressBarWidget;
import com.galtarel.shamir.ui.interfaces.IReportAdapterCallback;
import com.galtarel.shamir.ui.views.ReportHeaderViewHolder;
import com.galtarel.shamir.utils.GeneralMethods;

import io.realm.RealmResults;

public class ReportAdapter extends RecyclerView.Adapter {
    private static final int NUM_OF_SECTIONS = 2;

    /**
     * Layout resource ids double as view types, which lets onCreateViewHolder pass viewType
     * straight to inflate.
     */
    private static final int TYPE_HEADER = R.layout.row_report_user_details;
    private static final int TYPE_DIVIDER = R.layout.row_report_header_view_holder;
    private static final int TYPE_ITEM = R.layout.row_exposures_activity_report;
    private static final int TYPE_NO_DATA = R.layout.layout_empty_data_no_report_view_holder;

    private RealmResults<RealmBarDataModel> mGoodToCheckItems; // list of all the items

    private RealmResults<RealmBarDataModel> mImportantToCheckItems; // list of all the items


    private Context mContext;
    private String strUserName = null;
    private String strPersonalCode = null;

    private IReportAdapterCallback callback = null;


    /**
     * Constructor
     *
     * @param iContext The current context.
     */
    public ReportAdapter(Context iContext, RealmResults<RealmBarDataModel> goodToCheckDataResults,
                         RealmResults<RealmBarDataModel> importantToCheckBarDataResults, PersonalInfo personalInfo, String personalCode, IReportAdapterCallback callback) {
        mContext = iContext;
        mGoodToCheckItems = goodToCheckDataResults;
        mImportantToCheckItems = importantToCheckBarDataResults;
        // A null personalInfo leaves the name null; the header later shows it through
        // GeneralMethods.nullCheck.
        if (personalInfo != null) {
            strUserName = personalInfo.getName();
        }

        strPersonalCode = personalCode;
        this.callback = callback;


    }

    @Override
    public int getItemViewType(int position) {
        // negativeOffset is the total row count; a count of 1 means only the no-data row exists.
        int negativeOffset = getItemCount();


        // With 3 important and 2 good items the count is 8: position 0 is the header, 1 the first
        // divider, 2 to 4 the important items, 3 + 2 = 5 the second divider, and 6 to 7 the good
        // items. With a count of 1, position 0 becomes TYPE_NO_DATA instead of TYPE_HEADER.
        return negativeOffset > 1 && position == 0 ?
                TYPE_HEADER : negativeOffset > 1 && position == 1 ?
                TYPE_DIVIDER : mImportantToCheckItems != null && negativeOffset > 1 && position == mImportantToCheckItems.size() + 2 ? TYPE_DIVIDER :
                negativeOffset == 1 ?
                        TYPE_NO_DATA :
                        TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Holders are chosen by layout id, so each view type must appear in this chain; anything
        // else falls through to ItemViewHolder.
        return viewType == TYPE_HEADER ? new HeaderViewHolder(v) : viewType == TYPE_DIVIDER ? new ReportHeaderViewHolder(v) : viewType == TYPE_NO_DATA ? new EmptyViewHolder(v) : new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Shifts out the header; after this, values from 1 up to the important size map to
            // important index position - 1.
            position -= 1;


            if (mImportantToCheckItems != null) {
                // The first divider is counted even when the important list is empty (it is
                // hidden then), so the indexes here hold for either section alone.
                if (position < mImportantToCheckItems.size() + 1) {
                    // For 3 important items, adapter position 2 becomes 1 here and reads index 0,
                    // while adapter position 4 reads index 2.
                    final RealmBarDataModel model = mImportantToCheckItems.get(position - 1);
                    if (model != null) {
                        itemHolder.mProgressBarWidget.setBarByData(model, true);
                        itemHolder.mProgressBarWidget.setArrowClickListener((view) -> {
                            if (callback != null) {
                                callback.onArrowClick(model.getType());
                            }
                        });
                    }
                } else {
                    if (mGoodToCheckItems != null) {
                        // Continuing that example, adapter position 6 becomes 5, and 5 - (3 + 2)
                        // gives good index 0; the subtraction skips the header, both dividers and
                        // the important items.
                        final RealmBarDataModel model = mGoodToCheckItems.get(position - ((mImportantToCheckItems.size() + 2)));
                        if (model != null) {
                            itemHolder.mProgressBarWidget.setBarByData(model, true);
                            itemHolder.mProgressBarWidget.setArrowClickListener((view) -> {
                                if (callback != null) {
                                    callback.onArrowClick(model.getType());
                                }
                            });
                        }
                    }
                }
            }


        } else if (holder instanceof ReportHeaderViewHolder) {
            ReportHeaderViewHolder reportHeaderViewHolder = (ReportHeaderViewHolder) holder;
            // Position 1 is always the high-exposures divider; any other divider is the
            // mid-exposures one.
            reportHeaderViewHolder.setHeader(reportHeaderViewHolder.getAdapterPosition() == 1 ? R.string.high_exposures : R.string.mid_exposures);
            // Visibility is reset first because a recycled divider may still be GONE from an
            // earlier bind.
            reportHeaderViewHolder.itemView.setVisibility(View.VISIBLE);

            // A divider hides when its section is empty, which keeps the first divider's row in
            // the count while it is hidden.
            if (reportHeaderViewHolder.getAdapterPosition() == 1 && mImportantToCheckItems != null && mImportantToCheckItems.size() == 0) {
                reportHeaderViewHolder.itemView.setVisibility(View.GONE);
            } else if (reportHeaderViewHolder.getAdapterPosition() != 1 && mGoodToCheckItems != null && mGoodToCheckItems.size() == 0) {
                reportHeaderViewHolder.itemView.setVisibility(View.GONE);
            }


        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.mTvUserName.setText(GeneralMethods.nullCheck(strUserName));
            // The personal code is formatted into a placeholder string, with nullCheck applied
            // before formatting.
            headerViewHolder.mTvPersonalCode.setText(mContext.getString(R.string.your_personal_code_place_holder, GeneralMethods.nullCheck(strPersonalCode)));
        }
    }


    /**
     * @return the amount of elements inserted to the rv
     */
    @Override
    public int getItemCount() {


        // The one extra row is the user details header, or the no-data row when nothing else
        // exists. Each non-empty section adds its items plus one divider; the first divider stays
        // (hidden) when only good items exist. If either list is null, only that single row is
        // counted.
        int totalItems = 1;

        // With a count of 1, getItemViewType gives TYPE_NO_DATA for position 0, so a null list
        // shows the empty view.
        if (mGoodToCheckItems != null && mImportantToCheckItems != null) {

            if (mImportantToCheckItems.size() > 0 || mGoodToCheckItems.size() > 0) {
                // The important section is counted even when it is empty, as long as good items
                // exist; for example, 0 important and 2 good items give 1 + 1 + 3 = 5.
                totalItems = totalItems + mImportantToCheckItems.size() + 1;
            }
            if (mGoodToCheckItems.size() > 0) {
                totalItems = totalItems + mGoodToCheckItems.size() + 1;
            }

        }

        return totalItems;

    }

    /**
     * Viewholder for report items
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ProgressBarWidget mProgressBarWidget;


        private ItemViewHolder(View itemView) {
            super(itemView);

            // The whole item row is drawn by this ProgressBarWidget, which onBindViewHolder fills
            // through setBarByData.
            mProgressBarWidget = itemView.findViewById(R.id.pbWidget);

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvUserName;
        private TextView mTvPersonalCode;

        HeaderViewHolder(View v) {
            super(v);
            mTvUserName = v.findViewById(R.id.tvUserName);
            mTvPersonalCode = v.findViewById(R.id.tvPersonalCode);
        }
    }


    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View v) {
            super(v);
        }
    }

}
