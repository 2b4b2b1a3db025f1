/*
 * Resolves resource IDs by name at run time through Resources.getIdentifier in the caller's
 * package, for strings, layouts, ids, anims, colors, drawables and styles. getIdentifier returns 0
 * when no resource has that name and type. The int getters pass that 0 straight back, while
 * getString passes it on to Resources.getString, which throws NotFoundException for an unknown ID.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;

public class JallaRenRes {
    public static String getString(Context context, String str){
        return context.getResources().getString(
                context.getResources().getIdentifier(
                    str,
                    "string",
                    context.getPackageName()
                )
        );
    }

    public static int getLayoutId(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str, "layout", activity.getPackageName());
    }

    public static int getId(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str, "id", activity.getPackageName());
    }

    public static int getAnim(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str,"anim",activity.getPackageName());
    }

    /**
     * Returns the color's resource ID, not the color value, so the caller must still resolve the
     * ID to a color.
     */
    public static int getColor(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str, "color", activity.getPackageName());

    }


    public static int getDrawableId(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str,"drawable",activity.getPackageName());
    }

    public static int getStyleId(Activity activity, String str) {
        return activity.getResources().getIdentifier(
                str,"style",activity.getPackageName());
    }
}
