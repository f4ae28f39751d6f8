package com.galtarel.shamir.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreAddress;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreContactData;
import com.galtarel.shamir.ui.interfaces.I_FindStoreCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.ArrayList;

/**
 * Stores near the user with call and navigate actions. Without a store list (no location) it shows
 * one row that leads to the location settings.
 */
public class FindStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_STORE = R.layout.row_find_store;
    private static final int TYPE_NO_GPS = R.layout.row_find_store_no_gps;

    private ArrayList<GetStoresItemResponse> mStores;
    private I_FindStoreCallback mCallback;

    public FindStoreAdapter(FragmentActivity activity, ArrayList<GetStoresItemResponse> stores, I_FindStoreCallback callback) {
        mStores = stores;
        mCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        return mStores == null ? TYPE_NO_GPS : TYPE_STORE;
    }

    @Override
    public int getItemCount() {
        return mStores == null ? 1 : mStores.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View v = holder.itemView;
        if (mStores == null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onNoGpsCallback();
                }
            });
            return;
        }
        GetStoresItemResponse store = mStores.get(position);
        final String name = store.getStoreGeneralData() != null ? store.getStoreGeneralData().getName() : null;
        final GetStoresItemResponseStoreAddress address = store.getStoreAddress();
        final GetStoresItemResponseStoreContactData contact = store.getStoreContactData();
        ((TextView) v.findViewById(R.id.tvStoreName)).setText(GeneralMethods.nullCheck(name));
        ((TextView) v.findViewById(R.id.tvStoreAddress)).setText(address != null
                ? GeneralMethods.nullCheck(address.getAddress()) + ", " + GeneralMethods.nullCheck(address.getCity()) : "");
        // Arguments in the order FindStoreFragment reads them: phone then name, and name,
        // latitude, longitude.
        v.findViewById(R.id.tvCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onCallStoreClick(contact != null ? contact.getPhone() : null, name);
            }
        });
        v.findViewById(R.id.tvNavigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address != null) {
                    mCallback.onAddressClick(name, address.getLatitude(), address.getLongitude());
                }
            }
        });
    }
}
