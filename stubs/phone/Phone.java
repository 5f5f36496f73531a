/*
 * A plain phone stand-in: Robolectric is the host. It starts the conference server stand-in,
 * starts the activity that the manifest names as the launcher, as a phone would, and carries out
 * the steps given in -Dsteps, separated by ';':
 *   type ID TEXT | tap ID | pick ID N (the Nth item of a Spinner) | back
 * After each step it lets background work finish, follows the activities that the app started or
 * finished, and prints the current activity, any new toast and the texts on screen. At the end it
 * writes a PNG of the screen to target/phone.png. It holds none of the app's logic.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import conference.ConferenceServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Toast shownToast;

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    public static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        ConferenceServer server = ConferenceServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // as at install, the phone grants the permissions that the manifest asks for
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle();
            show("start");
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty() || screens.isEmpty()) {
                    continue;
                }
                String[] word = step.split(" ", 3);
                Activity activity = screens.peek().get();
                if (word[0].equals("type")) {
                    ((EditText) find(activity, word[1])).setText(word[2]);
                } else if (word[0].equals("tap")) {
                    find(activity, word[1]).performClick();
                } else if (word[0].equals("pick")) {
                    ((Spinner) find(activity, word[1])).setSelection(Integer.parseInt(word[2]));
                } else if (word[0].equals("back")) {
                    activity.onBackPressed();
                } else {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                settle();
                show(step);
            }
            if (!screens.isEmpty()) {
                screenshot(screens.peek().get().getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("(not followed: " + intent.getAction() + ")");
            return;
        }
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Finishes background work and follows started and finished activities until nothing changes. */
    private void settle() throws Exception {
        boolean changed = true;
        while (changed) {
            finishBackgroundWork();
            changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
            }
            ActivityController<? extends Activity> top = screens.peek();
            screens.removeIf(screen -> screen.get().isFinishing());
            if (top.get().isFinishing()) {
                top.pause().stop();
            }
            if (top.get().isFinishing() && !screens.isEmpty()) {
                screens.peek().restart().resume();
                changed = true;
            }
        }
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void show(String step) {
        System.out.println("== " + step);
        if (screens.isEmpty()) {
            System.out.println("(the app has closed)");
            return;
        }
        Activity activity = screens.peek().get();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            shownToast = toast;
        }
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (Resources.NotFoundException e) {
            // a view with an id of no name
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            System.out.println("  " + id + "[" + spinner.getCount() + " items] " + spinner.getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean empty = text.getText().length() == 0;
            if (!empty || text.getHint() != null) {
                System.out.println("  " + id + (empty ? "(" + text.getHint() + ")" : text.getText()));
            }
        } else if (!id.isEmpty()) {
            System.out.println("  " + id + view.getClass().getSimpleName());
        }
    }

    private void screenshot(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/phone.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/phone.png");
    }
}
