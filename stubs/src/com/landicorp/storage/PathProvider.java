/* Stand-in for the card-reader maker's helper com.landicorp.storage.PathProvider, which cannot be had:
 * the external storage root, ending in "/". */
package com.landicorp.storage;

import android.os.Environment;

public class PathProvider {
    public PathProvider() {
    }

    public String getBasePath() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return root.endsWith("/") ? root : root + "/";
    }
}
