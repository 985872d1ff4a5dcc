/*
 * Recolors a menu item's icon by tinting a wrapped copy of its drawable and setting it back on the
 * item.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.core.graphics.drawable.DrawableCompat;

public class IconColorMenu {

    public static void changeColor(Menu menu, int id, int color ){
        // Wrapping through DrawableCompat lets the tint apply on every API level, and the item
        // must exist in the menu for findItem to find it.
        Drawable drawable = DrawableCompat.wrap(menu.findItem(id).getIcon());
        DrawableCompat.setTint(drawable, color);
        menu.findItem(id).setIcon(drawable);
    }
}
