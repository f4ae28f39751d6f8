/*
 * Shows a dialog that takes the user through a vendor's authorization page in a WebView and
 * reports the outcome to a Callback. show builds the fragment with its arguments, callback and
 * node; onViewCreated either loads the given URL or first fetches one through NodeRequestHelper,
 * while a Handler drives a simulated progress bar until a page finishes loading. The WebViewClient
 * watches each navigation: a host containing ApiConfig.apiHost sets redirectMatched, and the next
 * finished page calls onAuthenticated, which starts CommandService and picks success or denial
 * from the last URL. The state field and destroyed flag are shared by the client and the progress
 * runnables, and onDestroy deletes the node when authentication never completed.
 */
package com.lorvivel.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.standalonesdk.R;

import java.util.Random;

public class DeviceAuthenticationFragment extends DialogFragment {

    /**
     * Receives onSuccess after a redirect that is not denied, onDismiss after every
     * dismissAndNotify call, and onDestroyed from onDestroy.
     */
    public interface Callback {
        void onSuccess();

        void onDismiss();

        void onDestroyed();

    }

    /**
     * The picker's view of the dialog: authorized, denied on the vendor's page, or dismissed.
     */
    public interface Callback2 {
        void onAuthenticated();

        void onDenied();

        void onDismissed();
    }


    /**
     * Required argument: onViewCreated throws IllegalStateException without it, and it is the id
     * passed to NodeRequestHelper.fetch.
     */
    private String lorvivelId;
    private WebView webView;
    /**
     * Authorization page address; null until fetched when the argument is absent, and compared
     * case-insensitively with each navigation to detect that the user moved past the first page.
     */
    private String url;
    private String deviceName;

    private ProgressBar progressBar;

    private Button leftIndicator, rightIndicator;

    private TextView statusText;

    private View connectingContainer;

    /**
     * Read in onDestroy to delete the node after an unfinished authentication, so it must be set
     * whenever callback is set; show sets both.
     */
    private com.lorvivel.android.object.Node2 node;

    private RequestQueueManager requestQueueManager;

    /**
     * Set once a navigation reaches the platform host; onPageFinished reads it to choose between
     * completing authentication and revealing the WebView.
     */
    private boolean redirectMatched = false;



    // it this a good idea to have a static show method?
    public static DeviceAuthenticationFragment show(FragmentActivity activity, Callback callback, Bundle arguments, com.lorvivel.android.object.Node2 node) {
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one of these dialogs stays on screen.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment old = fragmentManager.findFragmentByTag("DEVICE_AUTHENTICATION_FRAGMENT_TAG");
        if (old != null) {
            transaction.remove(old);
        }

        transaction.addToBackStack(null);

        DeviceAuthenticationFragment fragment = new DeviceAuthenticationFragment();
        fragment.setCallback(callback);
        fragment.setArguments(arguments);
        fragment.setNode(node);
        fragment.show(transaction, "DEVICE_AUTHENTICATION_FRAGMENT_TAG");
        return fragment;
    }

    /**
     * Adapts a Callback2 into a Callback: success maps to onAuthenticated, dismiss to onDismissed,
     * destruction is ignored; callback2 is stored so onAuthenticated can report onDenied.
     */
    public static void show(FragmentActivity activity, final Callback2 callback, Bundle arguments, com.lorvivel.android.object.Node2 node) {
        DeviceAuthenticationFragment fragment = show(activity, new Callback() {
            @Override
            public void onSuccess() {
                callback.onAuthenticated();
            }

            @Override
            public void onDismiss() {
                callback.onDismissed();
            }

            @Override
            public void onDestroyed() {
            }
        }, arguments, node);
        fragment.callback2 = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getActivity();
        // The inflater is cloned with the SDK theme so the layout's views are styled by
        // LorvivelTheme rather than by the host activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.LorvivelTheme);
        inflater = inflater.cloneInContext(contextThemeWrapper);
        return inflater.inflate(R.layout.node_authentication_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lorvivel id argument is required; the URL is optional and is fetched from the server
        // when absent.
        lorvivelId = getArguments().getString("com.lorvivel.android.EXTRA_LORVIVEL_ID");
        if (lorvivelId == null) {
            throw new IllegalStateException("You must provide in the arguments for this fragment -com.lorvivel.android.EXTRA_LORVIVEL_ID parameter");
        }
        url = getArguments().getString("com.lorvivel.android.EXTRA_URL");
        deviceName = getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME");

        TextView connectingMessageTextView = (TextView) view.findViewById(R.id.node_authentication_fragment_connecting_message);
        connectingMessageTextView.setText(getResources().getString(R.string.lorvivel_sdk_connecting_to) + " " + "\n" + deviceName);

        statusText = (TextView) view.findViewById(R.id.node_authentication_status_text);
        statusText.setText(getResources().getString(R.string.lorvivel_sdk_login_to) + " " + deviceName);
        // Stays hidden until finishProgressTask reveals the WebView.
        statusText.setVisibility(View.INVISIBLE);

        rightIndicator = (Button) view.findViewById(R.id.node_authentication_status_right_indicator);

        leftIndicator = (Button)view.findViewById(R.id.node_authentication_status_left_indicator);

        connectingContainer = view.findViewById(R.id.node_authentication_fragment_connecting_container);
        webView = (WebView) view.findViewById(R.id.node_authentication_fragment_web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.node_authentication_fragment_connecting_seek_bar);
        progressBar.setProgress(0);

        setupWebView();

        // IDLE and LOADING both keep fakeProgressTask ticking, so the bar moves during the URL
        // fetch as well as the page load.
        if (url == null) {
            state = STATE_IDLE;

            //need to retrieve a new auth url from server
            resumeAuthentication();
        } else {
            state = STATE_LOADING;

            //url is present, load it in the web view
            loadAuthUrl();
        }
        handler.postDelayed(fakeProgressTask, progressDelay);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {

        // An unfinished authentication deletes the node unless DeviceUtils.isWeaveApp reports
        // true; a fragment created without a callback skips both the deletion and onDestroyed.
        if (callback != null && !completed){
            if (!com.lorvivel.android.utils.DeviceUtils.isWeaveApp(getContext())) {
                DeleteNodeCommand.startDelete(getActivity(), node.lorvivelId, node.getName());
            }
        }

        if (callback != null) {
            callback.onDestroyed();
        }
        super.onDestroy();
    }

    private void loadAuthUrl() {
        webView.loadUrl(url);
    }

    private void resumeAuthentication() {
        // requestTag marks this request so onDestroyView can cancel it.
        NodeRequestHelper.getInstance(getActivity()).fetch(lorvivelId, requestTag, new NodeRequestHelper.Callback() {
            @Override
            public void onResponse(ResponseParser apiResponse) {
                // A response that is not successful changes nothing: the state stays IDLE and the
                // simulated progress keeps running.
                if (apiResponse.isSuccess()) {
                    OAuthUrlParser authResponse = (OAuthUrlParser) apiResponse;
                    url = authResponse.getOauthUrl();
                    state = STATE_LOADING;
                    loadAuthUrl();
                }
            }

            @Override
            public void onError(Exception error) {
                // Leaving IDLE stops fakeProgressTask from rescheduling before the dialog is
                // closed and the callback told.
                state = STATE_ERROR;
                //need to fail
                Toast.makeText(getActivity(), getString(R.string.lorvivel_sdk_message_error_resume_authentication), Toast.LENGTH_LONG).show();
                dismissAndNotify();
            }
        });
    }

    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_ERROR = 2;
    private final int STATE_COMPLETE = 3;
    private final int STATE_AUTHORIZE = 4;

    /**
     * fakeProgressTask advances only in IDLE or LOADING; AUTHORIZE, ERROR and COMPLETE all stop
     * it.
     */
    private int state = STATE_LOADING;
    /**
     * A fresh object per fragment, so cancelAll in onDestroyView removes only this fragment's
     * requests.
     */
    private Object requestTag = new Object();

    /**
     * Most recent URL passed to shouldOverrideUrlLoading, including ones after the platform
     * redirect; hasDeniedAccess inspects it.
     */
    private Uri redirectUri;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestQueueManager = RequestQueueManager.getInstance(getActivity());

    }

    @Override
    public void onDestroyView() {

        // Removing both runnables, cancelling the tagged fetch and setting destroyed make any
        // later WebView callback or progress tick return without touching the views.
        handler.removeCallbacks(fakeProgressTask);
        handler.removeCallbacks(finishProgressTask);
        if (requestQueueManager != null) {
            requestQueueManager.getRequestQueue().cancelAll(requestTag);
        }
        destroyed = true;
        super.onDestroyView();
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    private Runnable fakeProgressTask;
    private Runnable finishProgressTask;

    private long progressDelay = 1000;
    /**
     * Shared by both runnables; it can pass 100 because a single simulated tick adds up to 7.
     */
    private int progress = 0;
    private boolean destroyed = false;

    private Random random = new Random();

    private void setupWebView() {
        //init
        {
            // Cache and all cookies are cleared so the vendor page starts without data from an
            // earlier session.
            webView.clearCache(true);

            CookieSyncManager.createInstance(getContext());
            CookieManager.getInstance().removeAllCookie();

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
                webView.getSettings().setSavePassword(false);
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                if (destroyed) {
                    return super.shouldOverrideUrlLoading(view, urlString);
                }
                redirectUri = Uri.parse(urlString);
                // Substring match on the host, so any host that contains apiHost, such as a
                // subdomain of it, counts as the platform.
                boolean isRedirectToPlatform = (redirectUri != null && redirectUri.getHost() != null && redirectUri.getHost().contains(ApiConfig.apiHost));

                if (isRedirectToPlatform) {
                    //redirected back to the platform
                    redirectMatched = true;
                } else if(!urlString.equalsIgnoreCase(url)) {
                    // A navigation to any URL other than the starting one and not to the platform
                    // moves to AUTHORIZE, which also halts the simulated progress.
                    state = STATE_AUTHORIZE;

                    statusText.setText(getResources().getString(R.string.lorvivel_sdk_authorize) + " " + deviceName);

                    rightIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));

                }
                // Checked after the redirect flag is set, so a platform URL holding %3D is still
                // recorded as matched before being reloaded.
                if(urlString.contains("%3D")){
                    // load the url again with every encoded "=" decoded
                    webView.loadUrl(urlString.replace("%3D", "="));
                    return false;
                }else{
                    return super.shouldOverrideUrlLoading(view, urlString);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (destroyed) {
                    return;
                }
                // Any load error ends the flow with a toast; ERROR halts the simulated progress
                // first.
                state = STATE_ERROR;
                Toast.makeText(getActivity(), getString(R.string.lorvivel_sdk_message_error_load_authentication_url), Toast.LENGTH_LONG).show();
                dismissAndNotify();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only a page finished after a platform redirect completes authentication; every
                // other finished page reveals the WebView.
                if (redirectMatched){
                    onAuthenticated();
                }
                else {
                    // ERROR stops fakeProgressTask from rescheduling; finishProgressTask then runs
                    // the bar up in steps of 1 every 10 ms, e.g. from 40 that is 60 steps, about
                    // 600 ms.
                    state = STATE_ERROR;
                    //finish the progress bar, then show the web view
                    handler.removeCallbacks(fakeProgressTask);
                    finishProgressTask.run();
                }
            }
        });
    }

    /**
     * Set only in onAuthenticated; while it is false, onDestroy deletes the node.
     */
    boolean completed = false;

    protected void onAuthenticated() {
        final Activity activity = getActivity();
        // Without an activity nothing happens, completed stays false and onDestroy will delete the
        // node.
        if (activity != null) {
            // Set before dismissing so the onDestroy that follows keeps the node.
            completed = true;
            Intent starter = new Intent(activity, CommandService.class);
            starter.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
            activity.startService(starter);
            // Dismissal comes first, so a Callback2 receives onDismissed before onAuthenticated or
            // onDenied.
            dismissAndNotify();

            if (callback != null) {
                // A denied redirect with no Callback2 reports nothing beyond onDismiss.
                if (!hasDeniedAccess()) {
                    callback.onSuccess();
                } else if (callback2 != null) {
                    callback2.onDenied();
                }
            }
        }
    }

    private void dismissAndNotify(){
        try {
            // Any exception from dismissing is printed and the callback is still notified.
            dismissAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (callback != null){
            callback.onDismiss();
        }
    }

    /**
     * Searches the whole last URL, not just its query: any occurrence of denied, deny, error or
     * cancel counts, e.g. a URL ending in ?error=access_denied returns true.
     */
    private boolean hasDeniedAccess() {
        boolean hasDenied = false;
        if (redirectUri != null && redirectUri.toString() != null) {
            String queryString = redirectUri.toString();
            if (queryString.contains("denied") || queryString.contains("deny") || queryString.contains("error") || queryString.contains("cancel")) {
                hasDenied = true;
            }
        }
        return hasDenied;
    }

    private Callback callback;
    private Callback2 callback2;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNode(com.lorvivel.android.object.Node2 node) {
        this.node = node;
    }

    /**
     * The runnables are built here because each refers to itself and to instance fields when
     * rescheduling.
     */
    public DeviceAuthenticationFragment() {
        fakeProgressTask  = new Runnable() {
            @Override
            public void run() {
                // Each tick adds 0 to 7 from nextInt(8) and reschedules until progress reaches
                // 100; at the average of 3.5 per second that takes about 29 seconds, ending
                // anywhere from 100 to 106.
                if (!destroyed && (state == STATE_LOADING || state == STATE_IDLE)) {
                    if (progress < 100) {
                        progress += random.nextInt(8);
                        progressBar.setProgress(progress);
                        handler.postDelayed(fakeProgressTask, progressDelay);
                    }
                }
            }
        };


        finishProgressTask  = new Runnable() {
            @Override public void run() {
                if (destroyed){
                    return;
                }

                // Continues from whatever fakeProgressTask reached; a value already at or above
                // 100 goes straight to the reveal.
                if (progress < 100) {
                    progress++;
                    progressBar.setProgress(progress);
                    handler.postDelayed(finishProgressTask,10);
                } else {
                    //we are done
                    handler.removeCallbacks(this);
                    // COMPLETE keeps fakeProgressTask stopped while the WebView replaces the
                    // connecting container.
                    state = STATE_COMPLETE;


                    webView.setVisibility(View.VISIBLE);
                    connectingContainer.setVisibility(View.INVISIBLE);


                    statusText.setVisibility(View.VISIBLE);
                    leftIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }
        };
    }
}
