package com.syvovex.memeflix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.GiphyStandIn;

/**
 * Starts the app in its host: the Giphy API stand-in serves a few GIFs, Robolectric launches
 * MainActivity, and pictures of the screen and of the trending tab are saved under target/. Run
 * with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File gifs = new File("target/start-gifs");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) AppTest.picture(new File(gifs, "gif" + i + ".gif"), colors[i]);
        Process standIn = GiphyStandIn.start(gifs);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        save(screen, "screen.png");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        save(screen, "trending.png");
        standIn.destroy();
    }

    /** Lets the screen settle, then saves what it shows as a PNG under target/. */
    static void save(View screen, String name) throws Exception {
        // Fifty rounds give five seconds of looper time. The real 20 ms sleeps give other threads
        // time to finish work and post it back to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The bitmap has the view's laid-out size, so the screen must already be laid out here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
