/*
 * Runs the app's launcher screen on the plain JVM under Robolectric, so its first screen can be
 * seen without a device. main makes the server's URL visible as a system property before JUnitCore
 * runs Host, prints each failure's trace, and exits with 0 only when the run succeeded. Host
 * starts the activity, idles the paused main looper while replies arrive, and only then reads the
 * view tree.
 */
package com.jalvino.xixi.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvino.xixi.stubserver.LaundryServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device would, with Robolectric as the host: the replacement server on 127.0.0.1,
 * then the manifest's launcher activity. Prints the texts on screen and writes target/start.png.
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        LaundryServer server = new LaundryServer(Paths.get("stubs/laundry-data.json"));
        // The port is whatever the server ends up with; url() is read only after start.
        server.start(0);
        // Set before the test class runs, so it is already in place when Host starts the app in
        // this same JVM.
        System.setProperty("xixi.api.url", server.url());
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // exit ends the JVM even if other threads are still running, and its status reports
        // whether the run succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Pins a 360x640 dp screen at xhdpi, two pixels per dp, and NATIVE graphics mode makes draw
     * produce real pixels for the screenshot.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void start() throws Exception {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Limited to this package's MAIN/LAUNCHER activities; get(0) takes the first match and
            // throws if none is declared.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0);
            Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup drives create, start, postCreate, resume and visible, so the window is laid
            // out before anything is read or drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // About three seconds in all: each pass runs whatever is queued on the main looper,
            // then sleeps so network replies can land.
            for (int i = 0; i < 60; i++) { // let the server's replies arrive
                shadowOf(getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("On screen (" + launcher.getSimpleName() + "):");
            printTexts(root);
            // createBitmap needs a non-zero size, which the decor view has because setup made the
            // activity visible.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        }

        private static void printTexts(View view) {
            // Any view that is GONE or INVISIBLE hides its whole subtree from the printout.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
