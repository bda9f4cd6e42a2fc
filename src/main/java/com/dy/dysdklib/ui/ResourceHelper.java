/*
 * Resolves resource IDs at runtime from their names instead of the generated R class. Each method
 * looks up one resource type (layout, string, drawable, style, id or anim) in the calling
 * context's own package. The activities here use it to find their views, strings and drawables.
 */
package com.dy.dysdklib.ui;

import android.content.Context;

public class ResourceHelper {

    public static int getLayoutId(Context context, String layoutIdName) {
        // getIdentifier returns 0 when no resource of that name and type exists, so a misspelled
        // name gives 0 rather than an exception.
        return context.getResources().getIdentifier(layoutIdName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "style", context.getPackageName());
    }

    public static int getResourceId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "anim", context.getPackageName());
    }
}
