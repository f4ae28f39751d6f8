/*
 * Backs a spinner of LanguageObject entries. getCount sizes it from the list given to the
 * constructor, getView supplies the collapsed row, and getDropDownView fills each row of the open
 * list with the language name. Picking a language is reported by a click listener on the whole
 * drop-down row, which hands the LanguageObject to the ISpinnerLanguagesCallback. Callers
 * therefore learn of a selection through that callback rather than through getItem.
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
import com.galtarel.shamir.ui.interfaces.ISpinnerLanguagesCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.objects.LanguageObject;

import java.util.ArrayList;

/**
 * This class represents the list of options of the spinner.
 */
public class LanguageSpinnerAdapter extends BaseAdapter {
    private Activity activity; // activity
    private LayoutInflater inflater = null; // inflater
    private ISpinnerLanguagesCallback spinnerCallback = null;
    private ArrayList<LanguageObject> spinnerList = null;


    /**
     * Constructor
     *
     * @param activity          Activity
     * @param list              List
     */
    public LanguageSpinnerAdapter(Activity activity, ArrayList<LanguageObject> list, ISpinnerLanguagesCallback spinnerCallback) {
        this.activity = activity;
        this.spinnerCallback = spinnerCallback;
        this.spinnerList = list;
        // The inflater is fetched once here and reused for every row that getView and
        // getDropDownView create.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // A null list gives an empty spinner instead of failing.
        return ((spinnerList != null) ? spinnerList.size() : 0);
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
        // Rows are recycled: a reused convertView brings back the holder stored in its tag, so the
        // findViewById lookups run only once per view.
        if (convertView == null) { // if null, inflate
            // inflate
            vi = inflater.inflate(R.layout.row_spinner_drop, parent, false);

            // build the holder
            holder = new ViewHolder();
            holder.tvSpinner = vi.findViewById(R.id.tvSpinner);

            holder.mLlWholeRow = vi.findViewById(R.id.linearWholeRow);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        if (spinnerList != null && spinnerList.size() > 0) {
            final LanguageObject item = spinnerList.get(position);
            if (item != null) {
                holder.tvSpinner.setText(GeneralMethods.nullCheck(item.getLanguageName()));
                // The listener is set again on every bind, so a recycled row reports the item now
                // at its position, not the one it showed before.
                holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (spinnerCallback != null) {
                            spinnerCallback.onItemSelected(item);
                        }
                    }
                });
            }
        }

        return vi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only new views are inflated; a recycled convertView is returned unchanged.
        if (convertView == null) { // if null, inflate
            // inflate
            vi = inflater.inflate(R.layout.row_spinner, parent, false);

            // build the holder
            ViewHolder holder = new ViewHolder();
            holder.tvSpinner = (TextView) vi.findViewById(R.id.tvSpinner);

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
