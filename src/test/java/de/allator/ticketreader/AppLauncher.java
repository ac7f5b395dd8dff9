/*
 * Runs the app in Robolectric as a manual tool rather than a check. It starts MainActivity and, if
 * an image is given, imports it through the same menu path a user takes. It then lays the window
 * out at a fixed size, prints its visible texts and saves it as a PNG. It asserts nothing: its
 * output is the console text and the screenshot file.
 */
package de.allator.ticketreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Starts the app in Robolectric, its host: prints the texts shown on screen and saves a
 * screenshot of the window (-Dapp.screenshot, default target/screenshot.png). Given an image
 * file (-Dapp.image), it imports it the way the "open file" menu does.
 * Run: mvn -B -q test -Dtest=AppLauncher [-Dapp.image=ticket.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = MainActivityTest.start();
        String image = System.getProperty("app.image");
        if (image != null) {
            // Calls the menu handler directly with a fake item. The activity answers by starting a
            // document picker for a result.
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_open_file));
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Answers that picker as a user who chose the file, passed back as a file: URI.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(image).getAbsoluteFile())));
            // These are the same waiting steps as Barcodes.settle. First the main looper is idled
            // so the result is handled. Then the test waits on an empty task submitted to the
            // activity's executor, and finally idles the looper again for any work posted back.
            shadowOf(Looper.getMainLooper()).idle();
            activity.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        // The fixed 1080 by 1920 measure and layout match the bitmap created below, so the drawing
        // fills it exactly.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Because of GraphicsMode NATIVE, this draw produces real pixels in the bitmap.
        window.draw(new Canvas(bitmap));
        File screenshot = new File(System.getProperty("app.screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children. Otherwise the walk
        // is depth first and prints the text of each TextView that has one, including buttons,
        // since they extend TextView.
        if (view.getVisibility() != View.VISIBLE) return;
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
