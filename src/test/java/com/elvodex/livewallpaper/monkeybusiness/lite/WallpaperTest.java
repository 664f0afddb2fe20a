/*
 * Robolectric tests drive the live wallpaper's engine through the Scene helper and check the
 * frames it records, each frame a text line of sprite names with positions that Scene.at turns
 * into an x,y pair. Timing is checked by counting frames, each one 40 ms of simulated time. Tests
 * that first call Store.buyUpgrade exercise the full version; the rest exercise the lite one.
 * Settings are written to the application's default preferences, which the running wallpaper is
 * expected to pick up.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Index of the first frame from start on where name's y (or x) satisfies the test. */
    private static int first(List<String> frames, int start, String name, int coordinate, java.util.function.IntPredicate test) {
        // The start index lets searches chain, so each event is looked for only after the one
        // before it; -1 means it never happened.
        for (int i = start; i < frames.size(); i++) {
            int[] at = Scene.at(frames.get(i), name);
            // Frames where the sprite is absent give null and are skipped.
            if (at != null && test.test(at[coordinate])) return i;
        }
        return -1;
    }

    @Test
    public void drawsEveryFortyMillisecondsBackToFrontWhileShown() throws Exception {
        Scene scene = new Scene();
        List<String> frames = scene.run(400);
        // 400 ms at 40 ms per frame gives 10 frames, and the count also holds two more.
        assertEquals(2 + 10, frames.size());
        String frame = frames.get(11);
        // The pattern fixes the draw order: background, swinging vine and monkey, ground monkey,
        // climbing vine and monkey.
        assertTrue(frame, frame.matches("background_portrait  swing_vine at .*monkey_swing_0. at .*"
                + "girl_monkey_\\S+ at .*vine at .*monkey_climb_0. at \\S+"));

        scene.engine.onVisibilityChanged(false);
        assertTrue(scene.run(1000).isEmpty());
        scene.engine.onVisibilityChanged(true);
        // Becoming visible again gives one extra frame on top of 1000 / 40 = 25.
        assertEquals(1 + 25, scene.run(1000).size());
        scene.engine.onSurfaceDestroyed(scene.holder);
        assertTrue(scene.run(1000).isEmpty());
    }

    @Test
    public void surfaceChangeReplacesSpritesAndPicksTheBackgroundForTheOrientation() throws Exception {
        Scene scene = new Scene();
        // The qualifier is set before onSurfaceChanged so that the landscape background is the one
        // chosen.
        RuntimeEnvironment.setQualifiers("+land");
        scene.engine.onSurfaceChanged(scene.holder, PixelFormat.RGBX_8888, 470, 320);
        String frame = scene.run(0).get(2);
        assertTrue(frame, frame.startsWith("background_landscape"));
        // In landscape the ground monkey stands 150 px higher.
        assertEquals(312 - 150, Scene.at(frame, "girl_monkey")[1]);
    }

    @Test
    public void climberAndSwingerTakeTurnsThreeSecondsApart() throws Exception {
        List<String> frames = new Scene().run(12000);
        // Events are found in order: the climber reaches y 125, climbs above -44, the swing vine
        // enters (x below 320) and returns to 320, then the climber shows again.
        int turned = first(frames, 0, "monkey_climb", 1, y -> y >= 125);
        int climbGone = first(frames, turned, "monkey_climb", 1, y -> y < -44);
        int swingStarts = first(frames, 0, "swing_vine", 0, x -> x < 320);
        int swingGone = first(frames, swingStarts, "swing_vine", 0, x -> x == 320);
        int climbAgain = first(frames, swingGone, "monkey_climb", 1, y -> y > -57);
        assertTrue(turned > 0 && climbGone > turned);
        // 75 frames of 40 ms is the three-second gap, with one frame of tolerance.
        assertEquals(75, swingStarts - climbGone, 1);
        assertTrue(swingGone > swingStarts);
        assertEquals(75, climbAgain - swingGone, 1);
    }

    @Test
    public void groundMonkeyPlaysIdleAnimationsAndJumpsWhenTappedInTheFullVersion() throws Exception {
        Scene lite = new Scene();
        List<String> frames = lite.run(3000);
        // Even the lite version shows some frame without the resting pose girl_monkey_01.
        assertTrue(frames.stream().anyMatch(f -> !f.contains("girl_monkey_01 at")));

        Store.buyUpgrade();
        Scene scene = new Scene();
        int resting = 0;
        // Waits, for at most 500 frames (20 s), until the ground monkey has rested at (73,312) for
        // 10 frames in a row, so the tap lands while it is idle.
        for (int i = 0; i < 500 && resting < 10; i++) {
            String frame = scene.run(40).get(0);
            resting = frame.contains("girl_monkey_01 at (73,312)") ? resting + 1 : 0;
        }
        // The tap is offset 20 and 24 px from the sprite's position so that it falls inside the
        // sprite.
        scene.tap(73 + 20, 312 + 24);
        String next = scene.run(40).get(0);
        assertTrue(next, next.contains("girl_monkey_jump") || next.contains("girl_monkey_backflip"));
    }

    @Test
    public void groundMonkeyRestsTwoSecondsBetweenAnimations() throws Exception {
        Scene scene = new Scene();
        // The private Random is reached by reflection and seeded so that the sequence of picks
        // repeats from run to run.
        Field generator = LiveWallpaperService.class.getDeclaredField("mGenerator");
        generator.setAccessible(true);
        // With this seed the first pick is one that leaves the blink's pending start queued.
        ((Random) generator.get(scene.service)).setSeed(3);
        List<String> frames = scene.run(6000);
        int rest = -1;
        // The first three frames are skipped.
        for (String frame : frames.subList(3, frames.size())) {
            if (!frame.contains("girl_monkey_01 at")) {
                // A rest between animations is either none or at least 48 frames (1920 ms), which
                // allows for frame rounding around two seconds.
                assertTrue("rest of " + rest + " frames", rest <= 0 || rest >= 48);
                rest = 0;
            } else if (rest >= 0) rest++;
        }
    }

    @Test
    public void resourcesLoadAgainAfterAnUnload() {
        ResourceManager rm = new ResourceManager(RuntimeEnvironment.getApplication());
        // Loading after an unload must fill the bitmaps again, not leave the slots that were
        // emptied.
        rm.loadResources();
        rm.unloadResources();
        rm.loadResources();
        assertTrue(rm.bitmapsLoaded);
        assertNotNull(rm.bigMonkeyMouthBitmaps[1]);
    }

    @Test
    public void tappedBananaFallsThenAMonkeyEatsItAndATapWorksAgain() throws Exception {
        Store.buyUpgrade();
        Scene scene = new Scene();
        scene.run(400);
        scene.tap(150, 100);
        List<String> frames = scene.run(6000);
        int landed = first(frames, 0, "bannana", 1, y -> y >= 420);
        // The banana is drawn 12 px left of the tap, at 150 - 12 = 138, the same x the drop sprite
        // is matched on below.
        assertEquals(150 - 12, Scene.at(frames.get(0), "bannana")[0]);
        assertTrue(landed > 0);
        int drops = first(frames, landed, "boy_monkey_eatbannana_drop", 0, x -> x == 138);
        int eats = first(frames, drops, "boy_monkey_eatbannana_0", 1, y -> true);
        int leaves = first(frames, eats, "boy_monkey_eatbannana_jump", 1, y -> true);
        assertTrue(drops > landed && eats > drops && leaves > eats);
        // The banana is gone once the monkey starts eating.
        assertNull(Scene.at(frames.get(eats), "bannana"));
        assertFalse(frames.get(frames.size() - 1).contains("boy_monkey"));

        scene.tap(200, 100);
        // After the monkey leaves, a new tap makes another banana.
        assertNotNull(Scene.at(scene.run(40).get(0), "bannana"));
    }

    @Test
    public void popOutMonkeyComesAfterTheFrequencyLeavesAndComesAgain() throws Exception {
        // A 30-second frequency: nothing by 29 s, then the monkey enters within 50 frames (2 s),
        // leaves before the window ends, and returns within the next 31 s.
        prefs().edit().putString("popout_frequency", "30000").commit();
        Store.buyUpgrade();
        Scene scene = new Scene();
        assertFalse(Scene.any(scene.run(29000), "big_monkey"));
        List<String> frames = scene.run(5000);
        int in = first(frames, 0, "big_monkey", 0, x -> true);
        assertTrue(in >= 0 && in < 50);
        assertTrue(Scene.any(frames, "big_monkey_blink") || Scene.any(frames, "big_monkey_mouth"));
        assertFalse(frames.get(frames.size() - 1).contains("big_monkey"));
        assertTrue(Scene.any(scene.run(31000), "big_monkey"));
    }

    @Test
    public void liteVersionIgnoresTapsAndHasNoPopOut() throws Exception {
        Scene scene = new Scene();
        scene.run(400);
        scene.tap(150, 100);
        List<String> frames = scene.run(20000);
        assertFalse(Scene.any(frames, "bannana"));
        assertFalse(Scene.any(frames, "big_monkey"));
    }

    @Test
    public void settingsChangesApplyToTheRunningWallpaper() throws Exception {
        Store.buyUpgrade();
        Scene scene = new Scene();
        // Both features are turned off after the scene is running, so this checks that settings
        // changed at run time take effect.
        prefs().edit().putBoolean("enable_banana_monkey", false).putBoolean("enable_popout_monkey", false).commit();
        scene.tap(150, 100);
        List<String> frames = scene.run(20000);
        assertFalse(Scene.any(frames, "bannana"));
        assertFalse(Scene.any(frames, "big_monkey"));

        prefs().edit().putBoolean("enable_banana_monkey", true).putString("popout_frequency", "30000")
                .putBoolean("enable_popout_monkey", true).commit();
        scene.tap(150, 100);
        assertTrue(Scene.any(scene.run(40), "bannana"));
        // After re-enabling, the pop-out waits the full 30 s again: nothing for 29 s, then it
        // appears within the next 2 s.
        assertFalse(Scene.any(scene.run(29000), "big_monkey"));
        assertTrue(Scene.any(scene.run(2000), "big_monkey"));
    }
}
