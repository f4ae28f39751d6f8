/*
 * Picker that starts loading with an empty query once its view exists, showing the loading
 * indicator and passing the query to dataLoader, which subclasses must assign before then.
 */
package com.lorvivel.command;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

public abstract class LoaderPickerFragment extends PickerFragment {
    protected DataLoader dataLoader;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadData("");
    }

    public void loadData(String query) {
        loadingIndicator.setVisibility(View.VISIBLE);
        dataLoader.load(query);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single granted permission for request code 1789 reruns the loader's last query; any
        // other result goes to the base fragment.
        if (requestCode == 1789 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData(dataLoader.query);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
