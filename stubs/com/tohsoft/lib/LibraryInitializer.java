// Stand-in for the maker's com.tohsoft.lib.LibraryInitializer (not served): prepares the library
// for a new app session.
package com.tohsoft.lib;

import android.content.Context;

public class LibraryInitializer {

    /** Clears an exit answer left over from an earlier session of the same process. */
    public static void init(Context context) {
        ExitAppHelper.setExitConfirmed(false);
    }
}
