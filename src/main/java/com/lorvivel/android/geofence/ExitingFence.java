/*
 * Location fence that fires when the device leaves a 50-metre circle around the node's
 * coordinates; its key is the node id plus "_EXITING".
 */
package com.lorvivel.android.geofence;

import com.google.android.gms.awareness.fence.LocationFence;
import com.lorvivel.android.object.Node2;

public class ExitingFence extends LorvivelFence {

	public ExitingFence(Node2 node) {
		super(node);
		fenceType = LorvivelFenceType.EXITING;
		fenceKey = fenceId + "_" + fenceType;
		awarenessFence = LocationFence.exiting(latitude, longitude, 50D);
	}
}
