/*
 * Decides whether ads may show by asking the connectivity service for the active network. A
 * missing service and having no active network both give false, as does a network that is not
 * connected.
 */
package app.alert;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ads are shown only while the device has a connected network.
 */
public class AdPolicy {

    private final Context context;

    public AdPolicy(Context context) {
        this.context = context;
    }

    public boolean allowsAds() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
