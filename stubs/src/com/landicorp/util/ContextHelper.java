/* Stand-in for the card-reader maker's helper com.landicorp.util.ContextHelper, which cannot be had;
 * the code only constructs it with a Context. */
package com.landicorp.util;

import android.content.Context;

public class ContextHelper {
    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
