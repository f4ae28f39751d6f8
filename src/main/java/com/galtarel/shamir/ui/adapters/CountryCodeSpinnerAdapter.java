package com.galtarel.shamir.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_CountryCodeSpinnerCallback;
import com.galtarel.shamir.utils.objects.CountryCodeObject;

import java.util.ArrayList;

/**
 * The country calling codes offered by the phone prefix spinner. A picked row is reported through
 * the callback; the spinner's own selection is not used for it.
 */
public class CountryCodeSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private I_CountryCodeSpinnerCallback spinnerCallback;
    private ArrayList<CountryCodeObject> spinnerList;

    public CountryCodeSpinnerAdapter(Activity activity, ArrayList<CountryCodeObject> list, I_CountryCodeSpinnerCallback spinnerCallback) {
        this.spinnerCallback = spinnerCallback;
        this.spinnerList = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Position of the entry with the same region code, or -1 when the list has none.
     */
    public int getPositionForId(CountryCodeObject countryCode) {
        return spinnerList != null ? spinnerList.indexOf(countryCode) : -1;
    }

    @Override
    public int getCount() {
        return spinnerList != null ? spinnerList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return spinnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.row_spinner_drop, parent, false);
        }
        TextView tvSpinner = vi.findViewById(R.id.tvSpinner);
        LinearLayout llWholeRow = vi.findViewById(R.id.linearWholeRow);
        final CountryCodeObject item = spinnerList.get(position);
        tvSpinner.setText(item.regionName + " (+" + item.countryCode + ")");
        llWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerCallback != null) {
                    spinnerCallback.onItemSelected(item, position);
                }
            }
        });
        return vi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the prefix in AppSpinner's own text view.
        return convertView != null ? convertView : inflater.inflate(R.layout.row_spinner, parent, false);
    }
}
