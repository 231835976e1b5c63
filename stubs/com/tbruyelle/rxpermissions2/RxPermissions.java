// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): only requestEach. Granted
// permissions are emitted at once; the others after the system request, whose result a headless
// fragment receives.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the library, which asks only once the result is subscribed and keeps argument order,
     * this starts the request at call time and emits granted permissions before the asked ones.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        for (String name : permissions) {
            if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true, false));
            } else {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.names = asked.toArray(new String[0]);
        // Attached on a later main-loop pass, after the caller has subscribed.
        activity.getFragmentManager().beginTransaction().add(fragment, "RxPermissions").commit();
        return Observable.fromIterable(granted).concatWith(fragment.results);
    }

    public static class RequestFragment extends Fragment {
        String[] names;
        final PublishSubject<Permission> results = PublishSubject.create();

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(names, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                results.onNext(new Permission(permissions[i], ok,
                        !ok && getActivity().shouldShowRequestPermissionRationale(permissions[i])));
            }
            results.onComplete();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
