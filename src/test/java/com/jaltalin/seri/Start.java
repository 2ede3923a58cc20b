/*
 * Runs the app the way a device would and records what each screen shows, asserting little itself.
 * It starts the test server, launches Home through AppHost, and waits until the contest pager has
 * content and the visible texts have settled. If Home queued another screen, that screen is built
 * and shown first, then left with Skip before Home is shown again. show prints a screen's visible
 * texts, collected depth first by texts and collect, and writes a PNG of its decor view.
 */
package com.jaltalin.seri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.seri.views.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (`mvn test` skips it): runs the app as its host does. The stand-in game
 * server runs, the application comes from the manifest, the launcher's activity (Home) opens from
 * the launch intent and loads the stand-in's contests. A first start also opens the walkthrough
 * over Home: it is shown first, as the phone shows it, then left with Skip, back to Home.
 * Each screen's texts are printed and its picture written to {build dir}/start-*.png.
 *
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.server();
        ActivityController<Activity> launched = AppHost.launch();
        final HomeActivity home = (HomeActivity) launched.get();
        // The first screen has loaded when the pager shows the contests' cards and their stats
        // and prizes have stopped arriving.
        AppHost.idleUntil(() -> home.findViewById(R.id.vp_seris).isShown()
                && !texts(home.findViewById(R.id.vp_seris)).isEmpty());
        // One snapshot could be taken while stats and prizes are still coming in. The texts are
        // read before and after a 300 ms idle, so the loop only ends once two reads in a row
        // match.
        List<String> shown;
        do {
            shown = texts(home.getWindow().getDecorView());
            AppHost.idleFor(300);
        } while (!shown.equals(texts(home.getWindow().getDecorView())));

        // getNextStartedActivity takes the next intent Home started off the queue; null means Home
        // asked for nothing more, so only Home is shown.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            // First start: the walkthrough the Home screen opened is what the phone shows now.
            ActivityController<Activity> walkthrough = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
            show(walkthrough.get(), "start-1-walkthrough");
            // Skip closes the walkthrough. Its controller is then taken through pause, stop and
            // destroy, and Home is paused and resumed as it would be when it comes back to the
            // front.
            walkthrough.get().findViewById(R.id.tv_skip).performClick();
            walkthrough.pause().stop().destroy();
            launched.pause().resume();
            AppHost.idleFor(300);
        }
        show(home, "start-2-home");
        launched.pause().stop().destroy();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size. The qualifiers give a 360 by 640 dp
        // screen at xhdpi, twice the base density, so about 720 by 1280 pixels. NATIVE graphics
        // mode makes draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pictures go to the build.dir system property, or to target when it is unset; mkdirs
        // creates the directory on a clean build.
        File dir = new File(System.getProperty("build.dir", "target"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    /** The texts of the TextViews under the view that show on the screen, in view tree order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden, or outside the screen (a pager's pages beyond the neighbours).
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Line breaks become spaces, so each text prints on one line and lists compare by
            // content alone.
            if (!text.isEmpty()) texts.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
