/*
 * The start: runs the app under Robolectric and plays the Android system's part, no more. As the
 * launcher it opens LaunchActivity and prints its toast and the chooser intent it started; as the
 * wallpaper system it creates LiveWallpaperService's engine, gives it a surface that allows
 * drawing, sizes it, shows it, and lets it run for a few seconds, printing for each frame the
 * bitmaps drawn and where. Run it with the command in README.md.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

    private static final String FRAME_START = "draw color -16777216";

    @Test
    public void run() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast().toString().replaceAll("\\s+", " ").trim());
        System.out.println("Started: " + shadowOf(launch).getNextStartedActivityForResult().intent);

        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
        engine.onVisibilityChanged(true);

        // The surface keeps one canvas, whose description grows by one frame per draw.
        Object surface = Shadow.extract(holder.getSurface());
        Field canvasField = surface.getClass().getDeclaredField("canvas");
        canvasField.setAccessible(true);
        int printed = 0;
        for (int tick = 0; tick < 150; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            String all = shadowOf((Canvas) canvasField.get(surface)).getDescription();
            String[] frames = all.split(FRAME_START, -1);
            for (int i = printed + 1; i < frames.length; i++) {
                String frame = frames[i].replaceAll("Bitmap \\(\\d+ x \\d+\\)\\s*", "")
                        .replaceAll("Bitmap for resource:[^/]*/", "")
                        .replaceAll("\\s*\\n\\s*", "  ").trim();
                System.out.println("frame " + i + ": " + frame);
            }
            printed = frames.length - 1;
        }
    }
}
