/*
 * Moves a vine with a swinging monkey leftward from the right edge of the screen until it has
 * fully left on the left side. It then parks the vine back at the right edge and notifies the
 * animation listener. Only vineLeft changes during a pass, and the monkey is drawn relative to the
 * vine. startAnimation begins a pass, and stopAnimation only rewinds the frame index.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class MonkeySwingingVine extends Sprite {

    private static final int NONE = 0;
    private static final int MOVING_LEFT = 1;

    public Handler handler = new Handler();

    private int vineLeft;
    private int vineTop;
    private int index = 0;
    private int count = 0;
    private int direction = NONE;

    public MonkeySwingingVine(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        super(context, rm, gen, listener);

        width = rm.monkeySwingBitmaps[0].getWidth();
        height = rm.monkeySwingBitmaps[0].getHeight();
    }

    public void draw(Canvas c) {
        update();
        c.drawBitmap(rm.vineSwingBitmap, vineLeft, vineTop, null);
        // The monkey sits 20 scaled px right of and 60 scaled px below the vine's corner, so it
        // travels with the vine.
        c.drawBitmap(rm.monkeySwingBitmaps[index], vineLeft + (int)(20 * rm.scale),vineTop + (int)(60 * rm.scale), null);
    }

    public void update() {
        if (count % 2 == 0)
            index++;
        if (index >= rm.monkeySwingBitmaps.length)
            index = 0;
        switch (direction) {
            case MOVING_LEFT:
                vineLeft -= (int)(13.33f * rm.scale);
                // Using the vine bitmap's width means the pass ends only when the whole vine is
                // off the left edge. Setting vineLeft back to screenWidth readies the next pass.
                if (vineLeft < -rm.vineSwingBitmap.getWidth()) {
                    direction = NONE;
                    vineLeft = rm.screenWidth;
                    animationListener.onAnimationEnd(null);
                }
                break;
        }
        count++;
    }

    public void resetPosition(float _xOffset, float _yOffset) {
        super.resetPosition(_xOffset, _yOffset);
        vineLeft = rm.screenWidth;
        vineTop = 0;
        left = (int)(33.33f * rm.scale) + _xOffset + xOffset;
        top = -height;
    }

    public void startAnimation() {
        index = 0;
        direction = MOVING_LEFT;
    }

    public void stopAnimation() {
        index = 0;
    }

    public Runnable startAnimationRunnable = new Runnable() {
        public void run() {
            startAnimation();
        }
    };

    public Runnable stopAnimationRunnable = new Runnable() {
        public void run() {
            stopAnimation();
        }
    };
}
