/*
 * Plays a one-shot climb in which a monkey slides down a vine from above the screen to a fixed
 * depth and back up, cycling its climb frames. When the monkey has left the top, it reports
 * completion through the animation listener. resetPosition must run before startAnimation, because
 * it places the vine and parks the monkey at top = -height. stopAnimation starts the climb again
 * three seconds later through the Handler.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class MonkeyClimbingVine extends Sprite {

    private static final int NONE = 0;
    private static final int MOVING_DOWN = 1;
    private static final int MOVING_UP = 2;

    public Handler handler = new Handler();

    private float vineLeft;
    private float vineTop;
    private int index = 0;
    private int count = 0;
    private int direction = NONE;

    public MonkeyClimbingVine(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        super(context, rm, gen, listener);

        width = rm.monkeyClimbBitmaps[0].getWidth();
        height = rm.monkeyClimbBitmaps[0].getHeight();
    }

    public void draw(Canvas c) {
        update();
        c.drawBitmap(rm.vineClimbBitmap, vineLeft, vineTop, null);
        c.drawBitmap(rm.monkeyClimbBitmaps[index], left, top, null);
    }

    /**
     * Frames advance only when count is even, so each bitmap stays up for two draws. At scale 1.5
     * each step is (int)19.995 = 19 px, so the truncation is part of the speed.
     */
    public void update() {
        if (count % 2 == 0)
            index++;
        if (index >= rm.monkeyClimbBitmaps.length)
            index = 0;
        switch (direction) {
            case MOVING_DOWN:
                top += (int)(13.33f * rm.scale);
                if (top >= 125f * rm.scale)
                    direction = MOVING_UP;
                break;
            case MOVING_UP:
                top -= (int)(13.33f * rm.scale);
                // Comparing against -height means the end callback fires only once the whole
                // sprite is above the screen. direction then drops to NONE, so the monkey stops
                // moving until the next startAnimation.
                if (top < -height) {
                    direction = NONE;
                    animationListener.onAnimationEnd(null);
                }
                break;
        }
        count++;
    }

    public void resetPosition(float _xOffset, float _yOffset) {
        super.resetPosition(_xOffset, _yOffset);
        vineLeft = (int)(23.33f * rm.scale) + _xOffset + xOffset;
        vineTop = 0;
        left = (int)(33.33f * rm.scale) + _xOffset + xOffset;
        top = -height;
    }

    public void startAnimation() {
        index = 0;
        direction = MOVING_DOWN;
    }

    public void stopAnimation() {
        index = 0;
        handler.postDelayed(startAnimationRunnable, 3000);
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
