/*
 * Stand-in for support-v13's ActivityCompat (support-v13 is served at no version here): the v4 class,
 * whose static requestPermissions / shouldShowRequestPermissionRationale it inherits unchanged.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
