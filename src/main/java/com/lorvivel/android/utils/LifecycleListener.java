/*
 * Listener interface with two callbacks, one for becoming active and one for becoming inactive.
 */
package com.lorvivel.android.utils;

public interface LifecycleListener {

    public void onActive();

    public void onInactive();

}
