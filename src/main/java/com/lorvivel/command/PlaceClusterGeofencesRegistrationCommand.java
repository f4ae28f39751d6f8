/*
 * Registers or removes geofences around the user's significant places, depending on a register
 * flag read from an intent extra or from stored JSON. The intent constructor sets up a
 * GeofenceRegistrar with this command as its callback target and starts it right away.
 * executeOnline then does one of two things: it asks the registrar to remove its geofences, or it
 * downloads a list of places from the server and passes the JSON response to the registrar's
 * addGeofences. fillJson writes the register flag back so that a stored command keeps its
 * direction.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.gms.GeofenceRegistrar;
import com.lorvivel.gms.LocationCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceClusterGeofencesRegistrationCommand extends ServiceCommand implements LocationCallbacks {

    private boolean register;
    protected GeofenceRegistrar geofenceRegistrar;

    public PlaceClusterGeofencesRegistrationCommand(Context context, Intent params) {
        super(context, params);
        // Defaults to true, so an intent without the extra registers fences.
        register = params.getBooleanExtra("com.lorvivel.android.EXTRA_REGISTER", true);
        logger = Logger.getInstance(context);
        geofenceRegistrar = new GeofenceRegistrar(this.context, this, getClass().getSimpleName());
        geofenceRegistrar.setMode(0);
        // 240000 ms is a four minute interval between location requests.
        geofenceRegistrar.locationRequestInterval = 240000;
        geofenceRegistrar.accuracyThreshold = 50.0F;
        // 2592000000 ms is 30 days (30 × 86400000 ms) of fence lifetime.
        geofenceRegistrar.expirationDuration = 2592000000L;
        geofenceRegistrar.register = register;
        geofenceRegistrar.start();
    }

    /**
     * This constructor sets up the registrar's fence settings as the intent constructor does, so
     * a command rebuilt from JSON has a geofenceRegistrar. It does not start it, since stored
     * commands are also rebuilt only to be compared or removed.
     */
    public PlaceClusterGeofencesRegistrationCommand(Context context, JSONObject params){
    	super(context, params);
        // optBoolean yields false when the key is absent, so a stored entry without it removes
        // fences instead of registering them.
        register = params.optBoolean("register");
        geofenceRegistrar = new GeofenceRegistrar(this.context, this, getClass().getSimpleName());
        geofenceRegistrar.setMode(0);
        geofenceRegistrar.accuracyThreshold = 50.0F;
        geofenceRegistrar.expirationDuration = 2592000000L;
    }

    @Override
    public void executeOnline() {
        // Unregistering needs no server data, so it returns before any request is built.
        if (!register) {
            geofenceRegistrar.removeGeofences();
			return;
        }
        fetchPlaceClusters();
    }

    private void fetchPlaceClusters() {
        // The limit query parameter asks for ten places.
        final String url = ApiConfig.baseUrl + "api/places/significant?limit=10";
        JsonRequest request = new JsonRequest(settings,
        		Request.Method.GET,
                url,
                null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {handleResponse((JSONObject) response);}
                    public void handleResponse(JSONObject places) {
                Logger.log(context, Level.INFO, Category.COMMAND, Type.CALLBACK,
                		"PlaceClusterGeofencesRegistrationCommand", "getPlaceClusterListFromServer()",
                        "SUCCESS");
                // The whole response object goes to the registrar, which reads the places from it.
                geofenceRegistrar.addGeofences(places);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged: retryCount is not raised and nothing is stored as a
                // pending command.
                Logger.log(context, Level.ERROR, Category.COMMAND, Type.CALLBACK,
                		"PlaceClusterGeofencesRegistrationCommand", "getPlaceClusterListFromServer()",
                        "FAILED: " + error);

            }
        });
        request.setSyncSource(this.syncSource.name());
        // Caching is off so each run asks the server for a current list.
        request.setShouldCache(false);

        requestQueue.getQueue().add(request);
    }
    
	public static void enqueueRegistration(Context context, boolean register) {
		Intent commandIntent = new Intent(context, CommandService.class);
		// The id 22 becomes commandId in the base constructor, and toJson saves it under command.
		commandIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 22);
        commandIntent.putExtra("com.lorvivel.android.EXTRA_REGISTER", register);
		context.startService(commandIntent);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

	@Override
	public void onStart() {
		
	}

    @Override
    public boolean needsLocation() {
        return true;
    }

    /**
     * This command takes no action on location or connection callbacks.
     */
    @Override
    public void onLocationChanged(Location location) {
        
    }

    @Override
    public void onConnected(Bundle arg0) {

    }

	@Override
	protected void fillJson(JSONObject json) throws JSONException {
        // Read back by the JSON constructor through optBoolean("register").
        json.put("register", register);
	}
}
