/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: asks an
 * activity's runtime permissions through ActivityCompat and reports the refused ones.
 */
package cn.wandersnail.commons.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsRequester {
    private static final int REQUEST_CODE = 10390;

    private final Activity activity;
    private Callback callback;
    /** The permissions of the request under way. */
    private final List<String> pending = new ArrayList<>();

    public interface Callback {
        /** @param refusedPermissions the permissions not granted; empty when all are */
        void onRequestResult(List<String> refusedPermissions);
    }

    public PermissionsRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean hasPermissions(List<String> permissions) {
        return missing(permissions).isEmpty();
    }

    /** Requests the permissions not yet granted; with none missing the callback gets an empty list at once. */
    public void checkAndRequest(List<String> permissions) {
        pending.clear();
        pending.addAll(permissions);
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            deliver(missing);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Map<String, Integer> results = new HashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i]);
        }
        List<String> refused = new ArrayList<>();
        for (String permission : pending) {
            Integer result = results.get(permission);
            boolean granted = result != null ? result == PackageManager.PERMISSION_GRANTED : isGranted(permission);
            if (!granted) {
                refused.add(permission);
            }
        }
        deliver(refused);
    }

    /** A result under the requester's code checks the pending permissions again and reports them. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE && !pending.isEmpty()) {
            deliver(missing(pending));
        }
    }

    private List<String> missing(List<String> permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(List<String> refused) {
        pending.clear();
        if (callback != null) {
            callback.onRequestResult(refused);
        }
    }
}
