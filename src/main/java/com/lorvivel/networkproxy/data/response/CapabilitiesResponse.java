package com.lorvivel.networkproxy.data.response;

import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;

/**
 * A response that carries the application's capabilities.
 */
public interface CapabilitiesResponse {

    ArrayList<Capability> getCapabilities();
}
