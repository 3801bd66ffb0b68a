/*
 * Resolves layout, id, drawable and raw resource names to ids at run time through
 * Resources.getIdentifier, so the SDK's views locate their resources by name.
 */
package com.bradara.sdk.utils.res;

import android.content.Context;

// Resource ids by name, looked up in the app's package
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the package. Passing 0 on
        // makes inflate throw and findViewById return null.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
