/*
 * Base activity that records whether it is resumed and whether it is destroyed, and sets a dark
 * status bar color when the status bar mode is 0. After each state save, it finds the fragments
 * object behind the activity by reflection and invokes its noteStateNotSaved. The object and
 * method are cached after the first successful lookup. isActive and onBackPressed read the
 * recorded flags.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.e.ActionGate;
import com.galratra.android.utils.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * base activity
 */
public class EZLoginUserBaseActivity extends BaseActivity implements ActionGate {

    /**
     * Cached on the first successful lookup, so later saves skip the reflective search.
     */
    private Object fragmentsObject;
    private Method noteStateNotSavedMethod;
    /**
     * Simple class names at which the superclass walk stops.
     */
    private String[] fragmentActivityNames = new String[] { "Activity", "FragmentActivity" };
    private boolean isDestroyed;
    protected InputMethodManager inputMethodManager;
    
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroyed = false;
        
        if (StatusBarUtils.getStatusBarMode(this) == 0){
            StatusBarUtils.setStatusBarColor(this, R.color.bg_dark);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }
    
    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has written the state.
        updateTimeZone();
    }

    @Override
    public void onBackPressed() {
        
        // When not resumed, the activity finishes directly instead of taking the default back
        // handling. When resumed, the default is used only if it is not already finishing.
        if(!isResumed)
        {
            finish();  
        } else if(!isFinishing()) {
            super.onBackPressed();
        }
    }

    // calls noteStateNotSaved() on the activity's mFragments via reflection
    private void updateTimeZone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if((noteStateNotSavedMethod == null)||(fragmentsObject==null)){
                    Class<?> fragmentActivitySuper = this.getClass();
                    // If no ancestor has either name, getSuperclass eventually returns null and
                    // the resulting exception is absorbed by the catch.
                    while (true) {
                        fragmentActivitySuper = fragmentActivitySuper.getSuperclass();
                        if (fragmentActivityNames[0].equals(fragmentActivitySuper.getSimpleName())
                                || fragmentActivityNames[1].equals(fragmentActivitySuper.getSimpleName())) {
                            break;
                        }
                    }
                    Field fragmentsField = findField(fragmentActivitySuper, "mFragments");
                    // The first successful lookup also invokes the method immediately, so this
                    // save is not skipped.
                    if (fragmentsField != null) {
                        fragmentsObject = fragmentsField.get(this);
                        noteStateNotSavedMethod = findMethod(fragmentsObject, "noteStateNotSaved");
                        if (noteStateNotSavedMethod != null) {
                            noteStateNotSavedMethod.invoke(fragmentsObject);
                        }
                    } else {
                        return;
                    }
                } else {
                    noteStateNotSavedMethod.invoke(fragmentsObject);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Throws NoSuchFieldException when the class is null, or when getDeclaredField finds no such
     * field. The caller's catch absorbs it. A field that is found is made accessible.
     */
    private Field findField(Class<?> originalClass, String name) throws NoSuchFieldException {
        if (originalClass == null) {
            throw new NoSuchFieldException();
        }
        Class<?> search = originalClass;
        while (search != null) {
            try {
                Field field = search.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } finally {
                search = search.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Searches from the runtime class up to, but not including, Object, and returns the first
     * declared match for the given parameter types, or null.
     */
    private Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
        for (Class<?> clazz = instance.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                return method;
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    /**
     * Compares screen coordinates, with edges inclusive. Example: a view at (100,200) of size
     * 50x40 accepts x 100..150 and y 200..240.
     */
    protected boolean isTouchInsideView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int l = location[0];
        int r = l + view.getWidth();
        int t = location[1];
        int b = t + view.getHeight();
        return x >= l && x <= r && y >= t && y <= b;
    }

    /**
     * Fetched once and cached for later calls.
     */
    protected InputMethodManager getMobileIcon() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }
    
    /**
     * True from creation until the activity is destroyed or starts finishing.
     */
    @Override
    public boolean isActive(){
        return !isDestroyed && !isFinishing();
    }
}
