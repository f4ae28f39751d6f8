/*
 * Removes a node by its id, both from the local node table and from the server. startDelete packs
 * the id and name into an Intent for the command service, and the Intent constructor reads them
 * back. The JSON constructor reads the same values under the keys that fillJson writes, so a saved
 * command can be rebuilt. onStart deletes the local row on a background thread and then broadcasts
 * node-update and node-deleted intents. executeOnline sends an HTTP DELETE and broadcasts a
 * labels-definition update only on success. Server failures show a short toast naming the node.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteNodeCommand extends ServiceCommand {

  private String lorvivelId;
  private String nodeName;

  public DeleteNodeCommand(Context context, Intent i) {
    super(context, i);
    lorvivelId = i.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID");
    nodeName = i.getStringExtra("com.lorvivel.android.EXTRA_NAME");
  }

  public DeleteNodeCommand(Context context, JSONObject jo) {
    super(context, jo);
    // optString yields an empty string rather than null when a key is absent.
    lorvivelId = jo.optString("lorvivelId");
    nodeName = jo.optString("nodeName");
  }

  /**
   * error is null when the server answered but the body did not mark success; the toast uses only
   * the node name.
   */
  protected void onDeleteError(VolleyError error) {
    Toast.makeText(context, context.getString(R.string.lorvivel_sdk_error_occurred_while_trying_to_remove_node, nodeName), Toast.LENGTH_SHORT).show();
  }

  public static void startDelete(Context context, String lorvivelId, String name) {
    Intent i = new Intent(context, CommandService.class);
    // Both extras are read back under the same keys by the Intent constructor.
    i.putExtra("com.lorvivel.android.EXTRA_COMMAND", 4);
    i.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", lorvivelId);
    i.putExtra("com.lorvivel.android.EXTRA_NAME", name);
    context.startService(i);
  }

  @Override
  public boolean requiresNetwork() {
    return true;
  }

  @Override
  public void executeOnline() {
    String url = ApiConfig.baseUrl + "api/nodes/" + lorvivelId;
    // The request has no body; the server identifies the node from the id at the end of the URL.
    JsonRequest request = new JsonRequest(settings, Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        handleResponse(response);
      }

      public void handleResponse(JSONObject response) {
        if (isSuccessResponse(response)) {
          Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "DeleteNodeCommand", "executeOnline()", "SUCCESS");
          Intent nodesDefinitionUpdate = new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
          context.sendBroadcast(nodesDefinitionUpdate);
        } else {
          Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "DeleteNodeCommand", "executeOnline()", "FAILED");
          onDeleteError(null);
        }
      }
    },

            new Response.ErrorListener() {

              @Override
              public void onErrorResponse(VolleyError error) {
                onDeleteError(error);
              }
            });

    request.setSyncSource(syncSource.name());
    request.setShouldCache(false);
    requestQueue.getVolleyQueue().add(request);
  }

  @Override
  public void onStart() {
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        // The local row is removed here, apart from the server call and whatever its outcome.
        NodeTable.getInstance(getContext()).deleteNodeByLorvivelId(getContext(), lorvivelId);
        return null;
      }

      @Override
      protected void onPostExecute(Void v) {
        // Runs on the main thread after the background delete returns, so listeners hear of it
        // only once the row is gone.
        super.onPostExecute(v);
        Intent nodesDefinitionUpdate = new Intent("com.lorvivel.android.ACTION_NODES_UPDATE");
        context.sendBroadcast(nodesDefinitionUpdate);

        Intent nodedDeleted = new Intent("com.lorvivel.android.ACTION_NODE_DELETED");
        // The id lets receivers tell which node was removed.
        nodedDeleted.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", lorvivelId);
        context.sendBroadcast(nodedDeleted);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

    }.execute();

  }

  @Override
  public boolean needsLocation() {
    return false;
  }

  @Override
  protected void fillJson(JSONObject json) throws JSONException {
    json.put("lorvivelId", lorvivelId);
    json.put("nodeName", nodeName);
  }

  @Override
  public boolean isRepeatable() {
    return true;
  }

}
