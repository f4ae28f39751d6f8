/*
 * Backs a spinner in one of two modes, chosen by the constructor: a list of store responses, shown
 * by each store's general-data name, or a plain list of strings. Each constructor sets only its
 * own list and callback and leaves the other pair null. getCount and getDropDownView check the
 * store list first and fall back to the string list. Clicking a drop-down row hands the chosen
 * entry and its position to the matching callback, while getView only supplies the collapsed row
 * layout.
 */
package com.galtarel.shamir.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerScheduleCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.ArrayList;

/**
 * This class represents the list of options of the spinner.
 */
public class ScheduleExpertSpinnerAdapter extends BaseAdapter {
    private Activity activity; // activity
    private LayoutInflater inflater = null; // inflater
    /**
     * Store mode: set only by the constructor that takes GetStoresItemResponse items.
     */
    private I_SpinnerScheduleCallback spinnerCallback = null;
    private ArrayList<GetStoresItemResponse> spinnerList = null;

    /**
     * String mode: set only by the constructor that takes strings.
     */
    private I_SpinnerCallback spinnerStringCallback = null;
    private ArrayList<String> spinnerStringList = null;

    /**
     * Constructor
     *
     * @param activity          Activity
     * @param list              List
     */
    public ScheduleExpertSpinnerAdapter(Activity activity, ArrayList<String> list, I_SpinnerCallback i_spinnerCallback) {
        this.activity = activity;
        spinnerStringList = list;
        spinnerStringCallback = i_spinnerCallback;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Constructor
     *
     * @param activity          Activity
     * @param list              List
     * @param spinnerCallback   call back interface for activities
     */
    public ScheduleExpertSpinnerAdapter(Activity activity, ArrayList<GetStoresItemResponse> list, I_SpinnerScheduleCallback spinnerCallback) {
        this.activity = activity;
        this.spinnerCallback = spinnerCallback;
        this.spinnerList = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The store list wins when present; with neither list set, the spinner is empty.
        return ((spinnerList != null) ? spinnerList.size() : (spinnerStringList != null) ? spinnerStringList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        ViewHolder holder; // holder
        if (convertView == null) { // if null, inflate
            // inflate
            vi = inflater.inflate(R.layout.row_spinner_schedule_expert_drop, parent, false);

            // build the holder
            holder = new ViewHolder();
            holder.tvSpinner = vi.findViewById(R.id.tvSpinner);

            holder.mLlWholeRow = vi.findViewById(R.id.linearWholeRow);

            vi.setTag(holder);
        } else {
            // A recycled convertView brings back the holder from its tag, so the lookups run once
            // per view.
            holder = (ViewHolder) vi.getTag();
        }

        if (spinnerList != null && spinnerList.size() > 0) {
            final GetStoresItemResponse item = spinnerList.get(position);
            
            if (item != null) {
                final GetStoresItemResponseStoreGeneralData storeData = item.getStoreGeneralData();
                // Stores without general data get no text or click listener in this bind.
                if (storeData != null) {
                    holder.tvSpinner.setText(GeneralMethods.nullCheck(storeData.getName()));
                    holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (spinnerCallback != null) {
                                // The listener captures item, storeData and position from this
                                // bind, so a recycled row reports what it now shows.
                                spinnerCallback.onItemSelected(item, storeData, position);
                            }
                        }
                    });
                }
            }
        } else if (spinnerStringList != null && spinnerStringList.size() > 0) {
            // Reached only in string mode, since the store list is checked first.
            final String item = spinnerStringList.get(position);
       
            holder.tvSpinner.setText(GeneralMethods.nullCheck(item));
            holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(spinnerStringCallback !=null) {
                        // String mode reports just the text and its position, since there is no
                        // store data to pass.
                        spinnerStringCallback.onItemSelected(item, position);
                    }
                }
            });
        }

        return vi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only new views are inflated from row_spinner; a recycled convertView comes back
        // unchanged.
        if (convertView == null) { // if null, inflate
            // inflate
            vi = inflater.inflate(R.layout.row_spinner, parent, false);

            // build the holder
            ViewHolder holder = new ViewHolder();
            holder.tvSpinner = vi.findViewById(R.id.tvSpinner);

            vi.setTag(holder);
        }

        return vi;
    }

    /**
     * This class is to create the holder for each element in the list
     */
    class ViewHolder {
        TextView tvSpinner;
        LinearLayout mLlWholeRow;
        ImageView mImgDivider;
    }


}
