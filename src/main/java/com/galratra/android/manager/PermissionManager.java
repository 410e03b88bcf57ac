/*
 * Checks and requests Android runtime permissions through one shared instance. requestPermissions
 * answers at once when every permission is already granted. Otherwise it hands the permissions and
 * the optional callback to a RequestFragment, whose answer comes back through the same private
 * dispatch. dispatch feeds the one-off callback first and then a snapshot of the registered
 * listeners. Each of them gets one call per permission, then one call with the whole arrays.
 * PermissionCallback turns those arrays into a single onGranted or onDenied.
 */
package com.galratra.android.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.galratra.android.custom.ActivityStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions. Checks go to ContextCompat.checkSelfPermission. A request for permissions
 * not yet granted is made by a small headless fragment added to the activity (or, for a
 * non-activity context, to the top activity); its onRequestPermissionsResult hands the answer to
 * the request's callback and to every registered listener. Permissions already granted are
 * answered at once as granted.
 */
public class PermissionManager {

    /**
     * Every request fragment is added under this tag, and add does not replace an earlier one, so
     * several requests can be waiting at the same time.
     */
    private static final String FRAGMENT_TAG = "PermissionManager.request";
    private static final int REQUEST_CODE = 0x7e;

    /**
     * Created eagerly; RequestFragment reaches it through getInstance to deliver its answer.
     */
    private static final PermissionManager instance = new PermissionManager();

    /**
     * Listeners hear the answer to every request, including requests made with their own callback;
     * addListener keeps a listener from being added twice.
     */
    private final List<PermissionResultListener> listeners = new ArrayList<PermissionResultListener>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void addListener(PermissionResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PermissionResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Any value other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
     */
    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }

    /**
     * The answer goes to the registered listeners only.
     */
    public void requestPermissions(Context context, String[] permissions) {
        requestPermissions(context, permissions, null);
    }

    public void requestPermission(Context context, String permission, PermissionCallback callback) {
        requestPermissions(context, new String[]{permission}, callback);
    }

    public void request(Context context, String[] permissions, PermissionCallback callback) {
        requestPermissions(context, permissions, callback);
    }

    /**
     * A null callback leaves the answer to the listeners alone; the callback is not registered, so
     * it is used for this one request only.
     */
    public void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // The &= operator checks every permission without stopping early. An empty array
            // leaves granted true, so dispatch runs with empty arrays and a PermissionCallback
            // gets onGranted.
            granted &= isPermissionGranted(context, permission);
        }
        if (granted) {
            // A fresh int array is all zeros, which equals PERMISSION_GRANTED, so every entry
            // reads as granted without being set.
            int[] results = new int[permissions.length];
            dispatch(callback, permissions, results);
            return;
        }
        // A non-activity context, such as the application, falls back to the top activity, because
        // the fragment has to be attached to an activity.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.getInstance().getTopActivity();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        // The fields are set directly, not through fragment arguments, so they do not survive
        // recreation. onCreate then runs later, once the commit is carried out, and allowing state
        // loss lets the add go through even after the activity has saved its state.
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * The callback and the listeners get the same arrays, so any change one of them makes to the
     * arrays is seen by the ones called after it.
     */
    private void dispatch(PermissionCallback callback, String[] permissions, int[] results) {
        // A copy is iterated, so a listener can remove itself, or add another, during the call
        // without disturbing the loop.
        List<PermissionResultListener> targets = new ArrayList<PermissionResultListener>(listeners);
        if (callback != null) {
            // Index 0 makes the request's own callback hear the answer before any registered
            // listener.
            targets.add(0, callback);
        }
        for (PermissionResultListener listener : targets) {
            for (int i = 0; i < permissions.length; i++) {
                listener.onPermissionResult(permissions[i], results[i]);
            }
            // The whole-array call comes after all the single-permission calls for the same
            // listener.
            listener.onPermissionsResult(permissions, results);
        }
    }

    /**
     * Explains why a refused permission is needed; the positive button opens the app's system
     * settings page, the negative one closes the dialog.
     */
    public void showPermissionRationale(Context context, String title, String message, String positive, String negative) {
        // The dialog is built on the top activity from ActivityStack, and that activity also opens
        // the settings page.
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI picks this app's own page in the system's application
                        // details settings.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    /**
     * Asks for its permissions once it is attached and removes itself when answered.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Filled in by requestPermissions before the fragment is added; null after the system
         * recreates the fragment.
         */
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system after the request was lost
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // The fragment's own requestPermissions sends the system's answer back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        /**
         * An interrupted request (no results) counts as refused.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before dispatching, so one fragment answers once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The length is compared with the permissions this fragment asked for, not with the
            // array the system passed. For example, asking for two and getting zero results turns
            // both into PERMISSION_DENIED.
            if (grantResults.length != this.permissions.length) {
                grantResults = new int[this.permissions.length];
                Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            }
            // The stored permissions are dispatched, not the system's array, so the names line up
            // with the results the code built.
            getInstance().dispatch(callback, this.permissions, grantResults);
        }
    }

    /**
     * For one answer, onPermissionResult is called once per permission in request order, then
     * onPermissionsResult once.
     */
    public interface PermissionResultListener {
        void onPermissionResult(String permission, int result);

        void onPermissionsResult(String[] permissions, int[] results);
    }

    /**
     * Answer to one request: onGranted when every permission was granted, otherwise onDenied.
     */
    public static abstract class PermissionCallback implements PermissionResultListener {
        /**
         * Empty by default; subclasses override the outcome they need.
         */
        public void onGranted() {
        }

        public void onDenied() {
        }

        @Override
        public void onPermissionResult(String permission, int result) {
        }

        @Override
        public void onPermissionsResult(String[] permissions, int[] results) {
            // A single result that is not granted is enough; for results {GRANTED, DENIED},
            // onDenied runs once and onGranted never runs.
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    onDenied();
                    return;
                }
            }
            onGranted();
        }
    }
}
