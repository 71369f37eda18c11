package com.pdragon.common;

import android.content.Context;

/**
 * Stand-in for the maker's common library, which no registry serves.
 */
public class UserApp {
    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }
}
