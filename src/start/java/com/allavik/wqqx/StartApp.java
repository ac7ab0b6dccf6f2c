/*
 * Robolectric run that drives the real app under native graphics: it resolves each screen's class
 * from the intent the previous screen fired and builds it through its full start-up. The first-run
 * steps run only when the launcher started another activity. Layout is forced to a fixed 480 x 800
 * before every screenshot and view walk, since nothing else gives the window a size.
 */
package com.allavik.wqqx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as its host would: the launcher activity of the manifest, with the stub server up.
 * On a first run it picks the first city of the picker, as a user would. It then opens the left
 * menu, prints the texts on the screen and saves screenshots to target/screenshot-main.png (the
 * main screen) and target/screenshot.png (with the left menu open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity so their requests find it, and stopped in finally even when
        // a step fails.
        StubServer server = StubServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.allavik.wqqx");
            // setup runs the activity through create, start, resume and becoming visible;
            // asSubclass fails at once if the manifest names a class that isn't an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Taking the intent removes it from the queue; null means the launcher stayed put, so
            // the picker steps are skipped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                ListView cities = activity.findViewById(android.R.id.list);
                // A ListView creates row views only during layout; without this getChildAt(0)
                // would be null.
                layout(activity);
                cities.performItemClick(cities.getChildAt(0), 0, 0);
                // A separate final reference, because activity is reassigned and so can't be used
                // in the lambda.
                Activity picker = activity;
                // peek leaves the intent queued so the next line can take it.
                TestSupport.waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
                next = shadowOf(picker).getNextStartedActivity();
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            // Real time for work on other threads, such as requests to the stub server, before the
            // screen is measured.
            Thread.sleep(1500);
            layout(activity);
            TestSupport.waitUntil(() -> true);
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            screenshot(activity, "target/screenshot-main.png");
            activity.findViewById(R.id.left_btn).performClick();
            TestSupport.waitUntil(() -> true);
            screenshot(activity, "target/screenshot.png");
        } finally {
            server.stop();
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        // Laid out first so the root has its 480 x 800 size; a bitmap with a zero side can't be
        // created.
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG ignores the quality value; the output is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size whatever the emulated display; measuring again on each call
        // sizes views added since the last pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    private static void printTexts(View view) {
        // An invisible or gone view ends the walk of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
