/*
 * The app's start here. Its host is Robolectric (no device or emulator can be had): this starts the
 * server stand-in from stubs/server on a local port (-Ddc.port, else a free one), points the app at
 * it through HttpUtils's setting dc.server, launches the launcher activity that AndroidManifest.xml
 * declares, prints what that first screen shows, and ends.
 */
package dchost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dcserver.DcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DcServer server = DcServer.start(Integer.getInteger("dc.port", 0));
        System.setProperty("dc.server", server.getUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("server: " + server.getUrl());
            System.out.println("screen: " + launcher.getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + name
                    + (text.getText().length() > 0 ? " text=\"" + text.getText() + "\"" : "")
                    + (text.getHint() != null ? " hint=\"" + text.getHint() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
