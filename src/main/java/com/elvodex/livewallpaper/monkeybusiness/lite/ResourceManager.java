/*
 * Loads and holds every bitmap the wallpaper draws, along with the screen size, orientation and
 * scale used to lay them out. The constructor measures the display through setDimensions.
 * loadResources then decodes all sprite frames into the public fields and arrays with one shared
 * BitmapFactory.Options, renders the background last and sets bitmapsLoaded. reloadBackground can
 * also be called alone, after setDimensions has picked up a new orientation. unloadResources drops
 * the references, so bitmapsLoaded is true only between a completed loadResources and the next
 * unloadResources.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;

public class ResourceManager {
	private Context context;
	private Resources r;
	/**
	 * Set true only at the very end of loadResources, after the background, and cleared first in
	 * unloadResources.
	 */
	public boolean bitmapsLoaded;

	/**
	 * Array lengths equal the frame counts filled by loadResources, and index i holds frame i+1 of
	 * the matching drawable sequence; for example, monkeyOnGroundBlinkBitmaps[2] is girl_monkey_03
	 * and the mouth frames are girl_monkey_04 and 05.
	 */
	public Bitmap[] monkeyOnGroundBlinkBitmaps = new Bitmap[3];
	public Bitmap[] monkeyOnGroundMouthBitmaps = new Bitmap[2];
	public Bitmap[] monkeyOnGroundJumpBitmaps = new Bitmap[2];
	public Bitmap[] monkeyOnGroundBackflipBitmaps = new Bitmap[6];
	public Bitmap[] monkeyOnGroundWalkLeftBitmaps = new Bitmap[4];
	public Bitmap[] monkeyOnGroundWalkRightBitmaps = new Bitmap[4];

	public Bitmap[] monkeyClimbBitmaps = new Bitmap[4];
	public Bitmap[] monkeySwingBitmaps = new Bitmap[2];
	public Bitmap bananaBitmap;
	public Bitmap vineSwingBitmap;
	public Bitmap vineClimbBitmap;

	public Bitmap[] boyMonkeyBananaBitmaps = new Bitmap[8];
	/**
	 * Holds three stages in order: jump, drop and land.
	 */
	public Bitmap[] boyMonkeyJumpBitmaps = new Bitmap[3];

	public Bitmap bigMonkeyIdleBitmap;
	public Bitmap[] bigMonkeyBlinkBitmaps = new Bitmap[2];
	public Bitmap[] bigMonkeyMouthBitmaps = new Bitmap[2];

	public Bitmap backgroundBitmap;

    /**
     * Sprites are decoded as ARGB_4444, and the background is drawn into RGB_565, which has no
     * alpha channel.
     */
    public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
    public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888; // most accurate, highest quality
    public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565; // faster to draw

	public ResourceManager(Context context) {
		this.context = context;
		this.r = context.getResources();
		this.bitmapsLoaded = false;
		// Measured at construction so that isXoomSize and the orientation are valid before
		// loadResources runs.
		setDimensions();
	}

	/**
	 * Filled by setDimensions; scale starts as the display density and may be adjusted there.
	 */
	public int screenWidth, screenHeight;
	public float scale;
	public int orientation;

	/**
	 * Uses an exact float comparison, so only a density of exactly 1.5 with both sides at least
	 * 600 px counts, for example 600x1024 at 1.5.
	 */
	public boolean isTabSize() {
		return (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f);
	}
        
        /**
         * Both width and height are tested, so the result is the same in either orientation.
         */
        public boolean isXoomSize() {
            return (screenWidth >= 800 && screenHeight >= 800);
        }

	/**
	 * Re-reads size, orientation and density on each call. It must run again after a rotation and
	 * before reloadBackground, which picks its image from orientation.
	 */
	public void setDimensions() {
        Display display = ((WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

		orientation = r.getConfiguration().orientation;
		scale = r.getDisplayMetrics().density;
        // The tablet multiply runs first and can then be overridden. 600x1024 at density 1.5 gives
        // 1.5 * 1.199 = 1.7985, while 800x1280 at 1.5 passes both tests, so the multiply is
        // discarded and scale ends as 2.5.
        if (isTabSize()) scale *= 1.199f;
        if (isXoomSize()) scale = 2.5f;
	}

    /**
     * Shared by every decode in loadResources. Settings made there stay on this object across
     * calls, so inScaled, once set to false, stays false.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Decodes in field order and stores each decodeResource result as returned, so an image that
     * cannot be decoded leaves null in its slot.
     */
    public void loadResources() {
        options.inPreferredConfig = BITMAP_CONFIG_LOW;
        if (isXoomSize()) {
            // With inScaled false, images keep the pixel size of the drawable file instead of
            // being scaled to the display density.
            options.inScaled = false; // load without density scaling
        }

        this.monkeyOnGroundBlinkBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_01, options);
        this.monkeyOnGroundBlinkBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_02, options);
        this.monkeyOnGroundBlinkBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_03, options);

        this.monkeyOnGroundMouthBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_04, options);
        this.monkeyOnGroundMouthBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_05, options);

        this.monkeyOnGroundJumpBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_jump_01, options);
        this.monkeyOnGroundJumpBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_jump_02, options);

        this.monkeyOnGroundBackflipBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_01, options);
        this.monkeyOnGroundBackflipBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_02, options);
        this.monkeyOnGroundBackflipBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_03, options);
        this.monkeyOnGroundBackflipBitmaps[3] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_04, options);
        this.monkeyOnGroundBackflipBitmaps[4] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_05, options);
        this.monkeyOnGroundBackflipBitmaps[5] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_backflip_06, options);

        this.monkeyOnGroundWalkLeftBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_left_01, options);
        this.monkeyOnGroundWalkLeftBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_left_02, options);
        this.monkeyOnGroundWalkLeftBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_left_03, options);
        this.monkeyOnGroundWalkLeftBitmaps[3] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_left_04, options);

        this.monkeyOnGroundWalkRightBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_01, options);
        this.monkeyOnGroundWalkRightBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_02, options);
        this.monkeyOnGroundWalkRightBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_03, options);
        this.monkeyOnGroundWalkRightBitmaps[3] = BitmapFactory.decodeResource(r, R.drawable.girl_monkey_skip_04, options);

        this.monkeyClimbBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.monkey_climb_01, options);
        this.monkeyClimbBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.monkey_climb_02, options);
        this.monkeyClimbBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.monkey_climb_03, options);
        this.monkeyClimbBitmaps[3] = BitmapFactory.decodeResource(r, R.drawable.monkey_climb_04, options);

        this.monkeySwingBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.monkey_swing_01, options);
        this.monkeySwingBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.monkey_swing_02, options);

        this.bananaBitmap = BitmapFactory.decodeResource(r, R.drawable.bannana, options);
        this.vineClimbBitmap = BitmapFactory.decodeResource(r, R.drawable.vine, options);
        this.vineSwingBitmap = BitmapFactory.decodeResource(r, R.drawable.swing_vine, options);

        this.boyMonkeyBananaBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_01, options);
        this.boyMonkeyBananaBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_02, options);
        this.boyMonkeyBananaBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_03, options);
        this.boyMonkeyBananaBitmaps[3] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_04, options);
        this.boyMonkeyBananaBitmaps[4] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_05, options);
        this.boyMonkeyBananaBitmaps[5] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_06, options);
        this.boyMonkeyBananaBitmaps[6] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_07, options);
        this.boyMonkeyBananaBitmaps[7] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_08, options);

        this.boyMonkeyJumpBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_jump, options);
        this.boyMonkeyJumpBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_drop, options);
        this.boyMonkeyJumpBitmaps[2] = BitmapFactory.decodeResource(r, R.drawable.boy_monkey_eatbannana_land, options);

        this.bigMonkeyIdleBitmap = BitmapFactory.decodeResource(r, R.drawable.big_monkey_normal, options);
        this.bigMonkeyBlinkBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.big_monkey_blink1, options);
        this.bigMonkeyBlinkBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.big_monkey_blink2, options);

        this.bigMonkeyMouthBitmaps[0] = BitmapFactory.decodeResource(r, R.drawable.big_monkey_mouth1, options);
        this.bigMonkeyMouthBitmaps[1] = BitmapFactory.decodeResource(r, R.drawable.big_monkey_mouth2, options);
        // The background comes last, chosen by the orientation from setDimensions, and only then
        // is the loaded flag raised.
        reloadBackground();
        this.bitmapsLoaded = true;
    }

    /**
     * Renders any Drawable into a new bitmap at its intrinsic size. A drawable with no intrinsic
     * size reports -1, and createBitmap throws IllegalArgumentException for non-positive sizes.
     */
    public static Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
        int width = sprite.getIntrinsicWidth();
        int height = sprite.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        sprite.setBounds(0,0, width, height);
        sprite.draw(canvas);
        return bitmap;
    }

	/**
	 * Overload that uses the ARGB_4444 config.
	 */
	public static Bitmap loadBitmap(Drawable sprite) {
        return loadBitmap(sprite, BITMAP_CONFIG_LOW);
	}

	public void reloadBackground() {
		// Recycling frees the old background's pixel memory before the next full-screen bitmap is
		// allocated, and nulling the field keeps the recycled bitmap from being drawn.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		// Only a request; the runtime may ignore it.
		System.gc();
		// Any orientation other than portrait, including undefined, gets the landscape image.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.backgroundBitmap = ResourceManager.loadBitmap(r.getDrawable(R.drawable.background_portrait), FAST_BITMAP_CONFIG);
		}
		else {
			this.backgroundBitmap = ResourceManager.loadBitmap(r.getDrawable(R.drawable.background_landscape), FAST_BITMAP_CONFIG);
		}
	}

	/**
	 * Only references are dropped here; nothing is recycled, so memory is reclaimed by garbage
	 * collection. The arrays stay, emptied, so loadResources can fill them again. The loaded flag
	 * is cleared first so callers that check it stop drawing before the bitmaps become null.
	 */
	public void unloadResources() {
		bitmapsLoaded = false;
		backgroundBitmap = null;

		vineClimbBitmap = null;
		vineSwingBitmap = null;

		Arrays.fill(monkeyClimbBitmaps, null);
		Arrays.fill(monkeySwingBitmaps, null);

		Arrays.fill(monkeyOnGroundBlinkBitmaps, null);
		Arrays.fill(monkeyOnGroundMouthBitmaps, null);
		Arrays.fill(monkeyOnGroundBackflipBitmaps, null);
		Arrays.fill(monkeyOnGroundJumpBitmaps, null);
		Arrays.fill(monkeyOnGroundWalkLeftBitmaps, null);
		Arrays.fill(monkeyOnGroundWalkRightBitmaps, null);

		Arrays.fill(boyMonkeyBananaBitmaps, null);
		Arrays.fill(boyMonkeyJumpBitmaps, null);

		bananaBitmap = null;
		bigMonkeyIdleBitmap = null;
		Arrays.fill(bigMonkeyBlinkBitmaps, null);
		Arrays.fill(bigMonkeyMouthBitmaps, null);
		// Requests collection once all references are gone; as in reloadBackground, this is only a
		// hint.
		System.gc();
	}

}
