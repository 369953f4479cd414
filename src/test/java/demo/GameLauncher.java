/*
 * A runnable walkthrough rather than a check: it builds the activity named by the package's launch
 * intent and prints its visible text. If that screen asked for permissions, it grants them in the
 * shadow application, replays the result and prints the screen again. It then advances the clock
 * one second, follows the first started intent that names a component, and prints that activity
 * too. It asserts nothing and fails only by exception.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the game app in Robolectric as the launcher does and prints what each screen shows:
 * mvn -B test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent only names a class, so classOf loads it before Robolectric can build
        // the activity.
        Activity screen = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        show(screen);
        // This branch runs only when the screen requested permissions during setup.
        if (shadowOf(screen).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            System.out.println("The user allows: " + String.join(", ", asked));
            // The permissions are granted before the result is replayed, so any recheck of the
            // actual permission state by the activity also passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // 111 is the request code LaunchActivityTest expects. A new int array is all zeros,
            // and 0 is PERMISSION_GRANTED, so every permission reads as granted.
            screen.onRequestPermissionsResult(111, asked, new int[asked.length]);
            show(screen);
        }
        // One second is the delay after which LaunchActivityTest expects the game to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Intents with no component, such as the system permission screens, are skipped until one
        // names an activity class.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        show(Robolectric.buildActivity(classOf(next), next).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The ClassNotFoundException is wrapped in an unchecked exception so that start needs
            // no throws clause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        // print passes the same indent to every child, so the output is a flat list, not a tree.
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so button labels are printed as well.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
