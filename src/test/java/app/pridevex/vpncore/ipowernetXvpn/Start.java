/*
 * A Robolectric test that doubles as a command-line entry point. main runs this class through
 * JUnitCore, prints each failure's trace to standard error and exits with 0 on success or 1 on
 * failure. boot resolves the launcher activity from the package manager, sets it up, and drains
 * the main looper. It then prints the Application class, the screen's class and title, the
 * service's listener and the content view tree.
 */
package app.pridevex.vpncore.ipowernetXvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;
import unnamed.FreshSettings;

/**
 * The program's start: boots the app under Robolectric from its manifest (the Application, then the launcher
 * activity, as a tap on the icon would) and prints what the screen holds. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void boot() throws Exception {
        // The service is obtained before the activity is built; its listener field is printed
        // after setup.
        PrideVexService service = FreshSettings.bindablePrideVexService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken, and without any launcher activity get(0) throws
        // and the test fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Idling runs the tasks posted to the main thread during setup, so the printed state
        // includes their effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + type.getName() + " (" + activity.getTitle() + ")");
        System.out.println("PrideVexService's OpenVPN listener: " + service.listener);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id print no "#name"; any other view prints its resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Walks the tree depth first and indents two more spaces per level: root children at four
        // spaces, their children at six.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
