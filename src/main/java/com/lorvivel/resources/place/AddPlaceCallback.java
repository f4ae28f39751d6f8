/*
 * Receives the result of adding a place: the created PlaceNode, or a failure without detail.
 */
package com.lorvivel.resources.place;

public interface AddPlaceCallback {
    void onSuccess(PlaceNode place);

    void onFailure();
}
