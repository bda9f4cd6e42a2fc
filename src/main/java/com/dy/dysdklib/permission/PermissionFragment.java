/*
 * Runs one permission request on behalf of PermissionChecker inside a fragment that has no view.
 * request adds the fragment, and onCreate starts next(). next() opens the install settings page
 * first, then the overlay page, and then shows the runtime permission dialog; each page's result
 * comes back through onActivityResult, which calls next() again. The granted and denied lists
 * gather the answers until report() sends them to the callback once and removes the fragment. Only
 * an instance made by request has a callback, so one the system recreates removes itself at once.
 */
package com.dy.dysdklib.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A view-less fragment that runs one permission request for {@link PermissionChecker}: first the
 * settings pages of the install and overlay permissions, then the runtime permissions in one system
 * dialog. It reports once to the callback when all are answered, then removes itself.
 */
public final class PermissionFragment extends Fragment {

    /**
     * Used as the fragment tag in request's add transaction.
     */
    static final String TAG = "PermissionFragment";

    private static final String KEY_PERMISSIONS = "permissions";
    /**
     * These request codes tell the runtime dialog and the two settings pages apart, and
     * onActivityResult ignores any other code.
     */
    private static final int REQUEST_RUNTIME = 1024;
    private static final int REQUEST_INSTALL = 1025;
    private static final int REQUEST_OVERLAY = 1026;

    /**
     * Set only by request and never restored from the arguments, so an instance the system
     * recreates has none. report() sets it back to null, so any result that arrives later is
     * ignored and the caller hears once.
     */
    private PermissionCallback callback;
    private ArrayList<String> permissions;
    /**
     * next() runs again after every settings page, so these flags make sure each page opens at
     * most once.
     */
    private boolean installAsked;
    private boolean overlayAsked;
    /** Results of the settings pages, kept until the runtime answer comes. */
    private final List<String> granted = new ArrayList<String>();
    private final List<String> denied = new ArrayList<String>();

    /**
     * Adds a fragment that asks for the given permissions (none of them granted yet).
     */
    static void request(Activity activity, ArrayList<String> permissions, PermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even when the activity has already
        // saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kept across configuration changes, so the callback survives a rotation mid-request
        setRetainInstance(true);
        permissions = getArguments() == null ? null : getArguments().getStringArrayList(KEY_PERMISSIONS);
        if (callback == null || permissions == null) {
            // re-created by the system without its caller: nobody to report to
            remove();
            return;
        }
        next();
    }

    /** Opens the next settings page still to ask, or else the runtime permission dialog. */
    private void next() {
        // For example, with [INSTALL_PACKAGES, CAMERA] the install page opens and the method
        // returns. When the page closes, onActivityResult records its state and calls next()
        // again, which skips the install step, finds no overlay permission, and asks for [CAMERA]
        // at runtime.
        if (!installAsked && permissions.contains(PermissionChecker.INSTALL_PACKAGES)) {
            installAsked = true;
            // When the page can't be opened, openSettings has already recorded the current state,
            // so the code falls through to the next step.
            if (openSettings(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, REQUEST_INSTALL)) {
                return;
            }
        }
        if (!overlayAsked && permissions.contains(PermissionChecker.SYSTEM_ALERT_WINDOW)) {
            overlayAsked = true;
            if (openSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, REQUEST_OVERLAY)) {
                return;
            }
        }
        // A copy is made so that report() still sees the full requested list. remove(Object) takes
        // out the first matching entry.
        ArrayList<String> runtime = new ArrayList<String>(permissions);
        runtime.remove(PermissionChecker.INSTALL_PACKAGES);
        runtime.remove(PermissionChecker.SYSTEM_ALERT_WINDOW);
        // Only settings permissions were asked, so their recorded results are reported without
        // showing a dialog.
        if (runtime.isEmpty()) {
            report();
        } else {
            requestPermissions(runtime.toArray(new String[runtime.size()]), REQUEST_RUNTIME);
        }
    }

    /** Starts this app's page of a settings-granted permission; false when the device has none. */
    private boolean openSettings(String action, int requestCode) {
        // The "package:" URI opens the settings page for this app rather than a general list.
        Intent intent = new Intent(action, Uri.parse("package:" + getActivity().getPackageName()));
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            checkSettingsPermission(requestCode);
            return false;
        }
    }

    /** Records whether the permission of a settings page is granted now. */
    private void checkSettingsPermission(int requestCode) {
        // Any code other than REQUEST_INSTALL is taken as the overlay page.
        String permission = requestCode == REQUEST_INSTALL
                ? PermissionChecker.INSTALL_PACKAGES : PermissionChecker.SYSTEM_ALERT_WINDOW;
        if (PermissionChecker.hasPermission(getActivity(), permission)) {
            granted.add(permission);
        } else {
            denied.add(permission);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callback is null after a report, or on a recreated instance, so late results do nothing.
        if (callback == null || (requestCode != REQUEST_INSTALL && requestCode != REQUEST_OVERLAY)) {
            return;
        }
        // The result code is not used; the permission's current state is checked instead.
        checkSettingsPermission(requestCode);
        next();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // this fragment makes one runtime request only, so any answer it gets is that one
        if (callback == null) {
            return;
        }
        granted.addAll(PermissionHelper.getGrantedPermissions(permissions, grantResults));
        denied.addAll(PermissionHelper.getDeniedPermissions(permissions, grantResults));
        report();
    }

    /**
     * Reports the granted ones and the denied ones (an interrupted request, with no answer, counts
     * as denied), then removes the fragment.
     */
    private void report() {
        Activity activity = getActivity();
        // The callback is taken and cleared before the listeners are called, so this report
        // happens only once.
        PermissionCallback target = callback;
        callback = null;
        // For example, if permissions is [A, B, C], granted is [A] and denied is [B], then C has
        // no answer and is added to denied.
        for (String permission : permissions) {
            if (!granted.contains(permission) && !denied.contains(permission)) {
                denied.add(permission);
            }
        }
        if (!granted.isEmpty()) {
            // The flag is true only when the granted count equals the number of requested
            // permissions.
            target.onPermissionsGranted(new ArrayList<String>(granted), granted.size() == permissions.size());
        }
        if (!denied.isEmpty()) {
            // Without an attached activity the permanent-denial check is skipped and false is
            // reported.
            boolean never = activity != null && PermissionHelper.hasPermanentlyDeniedPermission(activity, denied);
            target.onPermissionsDenied(new ArrayList<String>(denied), never);
        }
        remove();
    }

    private void remove() {
        // Removes the fragment only while it is attached to a fragment manager.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
