/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (outside code not served here): b(...)
 * names the permissions of a request, and a(consumer) hands the consumer one Permission per name,
 * granted as the activity holds it now. Permissions not yet held are asked for through the
 * activity; the consumer sees them as denied this time.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Request b(String... permissions) {
        return new Request(permissions);
    }

    public class Request {
        private final String[] permissions;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        public void a(Consumer<Permission> consumer) {
            List<String> missing = new ArrayList<>();
            List<Permission> answers = new ArrayList<>();
            for (String permission : permissions) {
                boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    missing.add(permission);
                }
                answers.add(new Permission(granted));
            }
            // RxPermissions waits for the user's answer; here answers go out at once, missing ones
            // denied.
            if (!missing.isEmpty()) {
                activity.requestPermissions(missing.toArray(new String[0]), 0);
            }
            try {
                for (Permission answer : answers) {
                    consumer.accept(answer);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
