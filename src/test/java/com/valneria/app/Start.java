/*
 * The single test resolves the launcher intent through the package manager, loads the named class
 * and runs it to the visible state. It then drains the main looper so that posted work and any
 * activity started meanwhile appear, following at most one such activity. Text printing and
 * drawing both start from the window's decor view, and a dialog that is still showing is painted
 * over the same bitmap.
 */
package com.valneria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneria.stubs.FlightStandIns;
import com.valneria.stubs.RegistrationServer;
import com.valneria.stubs.RestStandIn;
import com.valneria.sip.HostPhone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: the host's part only. It brings up the stand-in servers and sets the device up
 * as a phone on board (SIM operator and subscriber id, mobile data on, airplane mode on); Robolectric
 * creates the application from the manifest, then this starts the activity that the manifest's
 * MAIN/LAUNCHER filter names, prints what the screen shows and writes a PNG screenshot (system property
 * "screenshot"). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Start {

    /**
     * Servers start once per class, before anything is launched, so the app's first requests find
     * them listening.
     */
    @BeforeClass
    public static void servers() throws Exception {
        FlightStandIns.start();
        RegistrationServer.start();
        RestStandIn.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostPhone.insertSim(app);
        // Written straight into global settings with no broadcast sent, so only code that reads
        // the setting sees airplane mode.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);

        // launch is null when the manifest names no launcher activity, and the next line then
        // throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the view tree is attached
        // to a window before the looper is drained.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowLooper.idleMainLooper();
        // Covers a first screen that starts another activity straight away; only one such hop is
        // followed, and the first activity is left as it is.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        print(screen);
        // The bitmap takes the decor view's size; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            print(window);
            // Centres the dialog over the screen; for example, a 720 px wide screen and a 600 px
            // wide dialog shift it right by 60 px.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Defaults to start.png in the working directory when the property is unset.
        String file = System.getProperty("screenshot", "start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts print, each indented two spaces; buttons and edit fields count
        // because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
