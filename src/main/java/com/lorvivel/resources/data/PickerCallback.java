package com.lorvivel.resources.data;

/**
 * Result of the device pickers.
 */
public interface PickerCallback {

    /**
     * @param result true when the user completed the picker
     */
    void onResult(boolean result);
}
