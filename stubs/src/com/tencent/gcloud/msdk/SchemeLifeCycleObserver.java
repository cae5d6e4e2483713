// Stand-in for MSDK's scheme observer: parses a URL query (k=v&k2=v2, URL-encoded) into a Bundle.
package com.tencent.gcloud.msdk;

import android.net.Uri;
import android.os.Bundle;

public class SchemeLifeCycleObserver {

    public static Bundle parseUrl2Bundle(String query) {
        Bundle bundle = new Bundle();
        if (query == null) {
            return bundle;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            bundle.putString(Uri.decode(key), Uri.decode(value));
        }
        return bundle;
    }
}
