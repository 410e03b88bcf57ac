/*
 * Walks a part's class and its superclasses by reflection and reports each non-static View field
 * still null as "Class.field not found". Names in late and all of BaseActivity's fields are
 * skipped.
 */
package com.galratra.android.ui;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The app's view fields still null after a part was built: a layout lacking an id its code looks up. */
final class Views {

    private Views() {
    }

    static List<String> missing(Object part, Set<String> late) throws IllegalAccessException {
        List<String> missing = new ArrayList<>();
        // The walk stops at the first superclass outside com.galratra.android, so framework fields
        // of Activity, Fragment or View are never read.
        for (Class<?> k = part.getClass(); k.getName().startsWith("com.galratra.android"); k = k.getSuperclass()) {
            // BaseActivity's status-bar fields exist only on the T2 box
            if (k.getSimpleName().equals("BaseActivity")) continue;
            for (Field f : k.getDeclaredFields()) {
                String name = k.getSimpleName() + "." + f.getName();
                // A field counts only if its declared type is View or a subclass; fields typed as
                // an interface or Object are not checked.
                if (!View.class.isAssignableFrom(f.getType()) || Modifier.isStatic(f.getModifiers()) || late.contains(name)) continue;
                // Private fields need setAccessible before get can read them.
                f.setAccessible(true);
                if (f.get(part) == null) missing.add(name + " not found");
            }
        }
        return missing;
    }
}
