package com.bradavan.liante;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradavan.liante.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test; surefire leaves it out unless -Dtest=StartApp): Robolectric
 * creates the real App from the manifest and launches SplashActivity as the launcher would, the main
 * looper runs until Splash has moved on, then the screen it opened is started, printed and saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Gives Splash up to 50 × 100 ms = 5 s of looper time to start its next screen.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("Splash opened no screen");
        // The screen class is taken from the intent Splash started, so whatever it opens gets
        // built.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Built with that intent, so its extras reach the screen.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Another 500 ms of looper time for the screen to load before drawing.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        // At xhdpi (2×) the 360 × 640 dp configuration gives a 720 × 1280 px bitmap. Drawing real
        // pixels relies on the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened: " + screen.getSimpleName() + ", screenshot " + png.getAbsolutePath());
    }
}
