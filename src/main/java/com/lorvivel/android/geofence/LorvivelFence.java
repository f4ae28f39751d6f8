/*
 * Base for location fences built from a node. It copies the node's id and coordinates and derives
 * the fence key as id, underscore and type name, so node "n7" gives "n7_OTHER". Subclasses set
 * fenceType and awarenessFence and must recompute fenceKey after calling super, because the key is
 * built here with OTHER. FenceManager uses the key to register, store and look up the fence.
 */
package com.lorvivel.android.geofence;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.lorvivel.android.object.Node2;

public abstract class LorvivelFence {

	public enum LorvivelFenceType { OTHER, ENTERING, EXITING }

	protected String fenceId;
	protected LorvivelFenceType fenceType;
	protected String fenceKey;

	protected AwarenessFence awarenessFence;

	protected double latitude;
	protected double longitude;
	protected long lastUpdateMillis;

	public LorvivelFence(Node2 node) {
		fenceId = node.getLorvivelId();
		latitude = node.getLatitude();
		longitude = node.getLongitude();
		fenceType = LorvivelFenceType.OTHER;
		lastUpdateMillis = 0;

		fenceKey = fenceId + "_" + fenceType;
	}

	public String getNodeId() {
		return fenceId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	protected AwarenessFence getAwarenessFence() {
		return awarenessFence;
	}

	public String getFenceKey() {
		return fenceKey;
	}

	public LorvivelFenceType getFenceType() {
		return fenceType;
	}

}
