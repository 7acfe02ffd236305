/*
 * Renders the splash screen to a PNG. After a fresh start it waits until the splash image holds a
 * BitmapDrawable. It then draws the window's decor view into an ARGB_8888 bitmap of the same size,
 * writes it to target/splash.png and prints the absolute path. GraphicsMode NATIVE makes
 * Robolectric draw real pixels; in its legacy mode the canvas records calls only.
 */
package com.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.template.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the backend stand-in with its shipped data, then the manifest's launcher
 * activity in Robolectric until its posts and image have come; writes a PNG of the screen. Run only
 * on request: its name is not one that the test run picks up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.freshStart();
        SplashActivity splash = AppDriver.splash().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        View screen = splash.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/splash.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Splash screen: " + png);
    }
}
