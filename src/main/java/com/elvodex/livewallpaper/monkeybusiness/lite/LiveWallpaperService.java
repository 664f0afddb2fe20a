/*
 * Loads the shared bitmaps once in a ResourceManager and gives each engine a set of sprites to
 * draw. The engine runs a loop on mHandler: drawFrame paints the background and then the monkeys
 * in a fixed back-to-front order, and reposts itself every 40 ms while visible. Visibility,
 * surface and preference callbacks cancel the pending post before drawing, so only one frame is
 * ever queued. The engine is also the animation listener: each animation end bumps mCount and
 * schedules either the swinging or the climbing monkey to start 3 seconds later.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Live wallpaper for Android powered devices.
 *
 */
public class LiveWallpaperService extends WallpaperService {
    public static final String TAG = "Monkey Business";

    /**
     * Shared by every engine; it is loaded in onCreate and unloaded in onDestroy, and drawFrame
     * checks its bitmapsLoaded flag before drawing any sprite.
     */
    private ResourceManager mResManager;
    private final Handler mHandler = new Handler();
    private Random mGenerator;

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Seeded from the clock so that random sprite behaviour differs between launches. One
        // instance is shared by all sprites.
        mGenerator = new Random(System.currentTimeMillis());
        
        /* For best speed and optimization, this class pre-loads
         * resources and stores them for fast loading and
         * drawing of each frame.
         */
        mResManager = new ResourceManager(getApplicationContext());
        mResManager.loadResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mResManager.unloadResources();
    }
    
    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    class LiveWallpaperEngine extends Engine 
    implements SharedPreferences.OnSharedPreferenceChangeListener, Animation.AnimationListener {
        
        private boolean mVisible;
        private boolean mEnableTap;
        
        /**
         * The constructor starts the climbing monkey and sets this to 1, so the first
         * onAnimationEnd makes it 2 and schedules the swinging monkey.
         */
        private int mCount = 0;
        
        private final Runnable mDrawEverything = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        
        private Background mBackground;
        private MonkeyOnGround mGroundMonkey;
        private MonkeyClimbingVine mClimbingMonkey;
        private MonkeySwingingVine mSwingingMonkey;
        private MonkeyBananaController mBananaMonkey;
        private MonkeyPopup mPopoutMonkey;
        
        LiveWallpaperEngine() {
            mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
            mGroundMonkey = new MonkeyOnGround(getApplicationContext(), mResManager, mGenerator);
            mClimbingMonkey = new MonkeyClimbingVine(getApplicationContext(), mResManager, mGenerator, this);
            mSwingingMonkey = new MonkeySwingingVine(getApplicationContext(), mResManager, mGenerator, this);
            mBananaMonkey = new MonkeyBananaController(getApplicationContext(), mResManager, mGenerator, this);
            mPopoutMonkey = new MonkeyPopup(getApplicationContext(), mResManager, mGenerator, this);
            
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            prefs.registerOnSharedPreferenceChangeListener(this);
            setPreferences(prefs);
            
            mClimbingMonkey.startAnimation();
            mCount++;
        }
        
        private void setPreferences(SharedPreferences prefs) {
            mEnableTap = Prefs.getEnableTap(getApplicationContext());
        }
        
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            setPreferences(prefs);
            mPopoutMonkey.onPreferenceChanged(key);
            mBananaMonkey.onPreferenceChanged(key);
            // The queued frame is removed before drawing directly, because drawFrame reposts
            // itself; without the removal two loops would run at once.
            mHandler.removeCallbacks(mDrawEverything);
            drawFrame();
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                mHandler.removeCallbacks(mDrawEverything);
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawEverything);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            
            mHandler.removeCallbacks(mDrawEverything);
            
            // The dimensions and background are refreshed before repositioning, because the
            // sprites' resetPosition reads rm.scale and rm.orientation. The background is reset
            // first because the others use its left and top as their origin.
            mResManager.setDimensions();
            mResManager.reloadBackground();
            
            mBackground.resetPosition(0, 0);
            mBananaMonkey.resetPosition(mBackground.left, mBackground.top);
            mPopoutMonkey.resetPosition(mBackground.left, mBackground.top);
            mGroundMonkey.resetPosition(mBackground.left, mBackground.top);
            mClimbingMonkey.resetPosition(mBackground.left, mBackground.top);
            mSwingingMonkey.resetPosition(mBackground.left, mBackground.top);
            
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mDrawEverything);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {}

        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                Bundle extras, boolean resultRequested) {
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Only a finger-down reaches the ground monkey, and only when tapping is enabled. The
            // banana controller gets every touch event whatever the setting.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mEnableTap)
                    mGroundMonkey.onTouch(event);
            }
            mBananaMonkey.onTouch(event);
        }
    
        public void onAnimationEnd(Animation animation) {
            mCount++;
            // Even counts schedule the swinging monkey and odd counts the climbing one. For
            // example, a count of 2 starts swinging, then 3 starts climbing, each after a 3000 ms
            // delay.
            if (mCount % 2 == 0) {
                mSwingingMonkey.handler.postDelayed(mSwingingMonkey.startAnimationRunnable, 3000);
            } else {
                mClimbingMonkey.handler.postDelayed(mClimbingMonkey.startAnimationRunnable, 3000);
            }
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
        
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.save();
                    c.drawColor(Color.BLACK);
                    // Until the bitmaps are loaded, the frame is plain black. Later draws cover
                    // earlier ones, so the popout monkey ends up on top.
                    if (mResManager.bitmapsLoaded) {
                        mBackground.draw(c);
                        mSwingingMonkey.draw(c);
                        mGroundMonkey.draw(c);
                        mClimbingMonkey.draw(c);
                        mBananaMonkey.draw(c);
                        mPopoutMonkey.draw(c);
                    }
                    
                    c.restore();
                }
            } finally {
                // Unlocking in finally posts the canvas even if a draw throws, so the surface is
                // not left locked.
                if (c != null) holder.unlockCanvasAndPost(c);
            }
    
            // Removing before posting keeps at most one pending frame. When not visible, nothing
            // is posted and the loop stops until a callback draws again.
            mHandler.removeCallbacks(mDrawEverything);
            if (mVisible) {
                //Keep drawing cycle going.
                mHandler.postDelayed(mDrawEverything, 40);
            }
            
        }
        
        
    }
}
