/*
 * The start: runs the app under Robolectric and plays the Android system's part, no more. As the
 * launcher it opens LaunchActivity and prints its toast and the chooser intent it started; as the
 * wallpaper system (the tests' Scene) it creates LiveWallpaperService's engine, gives it a surface
 * that allows drawing, sizes it, shows it, and lets it run for a few seconds, printing for each
 * frame the bitmaps drawn and where. Run it with the command in README.md.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

    @Test
    public void run() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast().toString().replaceAll("\\s+", " ").trim());
        System.out.println("Started: " + shadowOf(launch).getNextStartedActivityForResult().intent);

        Scene scene = new Scene();
        int frame = 0;
        for (int tick = 0; tick < 150; tick++) {
            for (String drawn : scene.run(40)) {
                System.out.println("frame " + (++frame) + ": " + drawn);
            }
        }
    }
}
