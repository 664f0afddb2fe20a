package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

/**
 * Plays the wallpaper system's part for the tests and the start: it creates LiveWallpaperService's engine, gives it
 * a surface that allows drawing, sizes and shows it, and reads back each frame drawn, as a line of
 * "name at (x,y)" entries.
 */
class Scene {
    final LiveWallpaperService service;
    final WallpaperService.Engine engine;
    final SurfaceHolder holder;
    private final Object surface;
    private final Field canvasField;
    private int seen = 0;

    Scene() throws Exception {
        service = Robolectric.setupService(LiveWallpaperService.class);
        engine = service.onCreateEngine();
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
        engine.onVisibilityChanged(true);
        surface = Shadow.extract(holder.getSurface());
        canvasField = surface.getClass().getDeclaredField("canvas");
        canvasField.setAccessible(true);
    }

    /** Lets the main looper run for ms and returns the frames drawn since the last call. */
    List<String> run(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        List<String> frames = new ArrayList<String>();
        Canvas canvas = (Canvas) canvasField.get(surface);
        if (canvas == null) return frames;
        String[] all = shadowOf(canvas).getDescription().split("draw color -16777216", -1);
        for (int i = seen + 1; i < all.length; i++) {
            frames.add(all[i].replaceAll("Bitmap \\(\\d+ x \\d+\\)\\s*", "")
                    .replaceAll("Bitmap for resource:[^/]*/", "").replaceAll("\\s*\\n\\s*", "  ")
                    .replaceAll("transformed by Matrix.*?translate=(\\S+) ([^}]+)}.*?]]", "at ($1,$2)").trim());
        }
        seen = all.length - 1;
        return frames;
    }

    void tap(float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The {x, y} where the first bitmap whose name starts with name is drawn, or null. */
    static int[] at(String frame, String name) {
        Matcher m = Pattern.compile("(?<!\\w)" + name + "\\w* at \\((-?\\d+)\\S*,(-?\\d+)").matcher(frame);
        return m.find() ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : null;
    }

    static boolean any(List<String> frames, String part) {
        for (String frame : frames) if (at(frame, part) != null) return true;
        return false;
    }
}
