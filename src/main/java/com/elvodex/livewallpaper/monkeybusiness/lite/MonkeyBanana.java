/*
 * A monkey that drops in from above, lands, plays its banana-eating frames and jumps back out. On
 * each update FALLING moves it down until goalTop, LANDING lasts one update, EATING_BANANA steps
 * through boyMonkeyBananaBitmaps, JUMPING moves it up until it is fully above the top edge, and
 * GONE draws nothing until startDrop. resetPosition sets the landing line and a fixed left, which
 * startDrop then replaces with its x.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class MonkeyBanana extends Sprite {

    static final int GONE = 0;
    static final int FALLING = 1;
    static final int LANDING = 2;
    static final int EATING_BANANA = 3;
    static final int JUMPING = 4;
    
    int state = GONE;
    int index = 0;
    int jumpCounter = 0;
    float jumpOffset = 0;
    float savedTop = 0;
    float goalTop = 0;
    
    public MonkeyBanana(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        super(context, rm, gen, listener);
        this.width = rm.boyMonkeyBananaBitmaps[0].getWidth();
        this.height = rm.boyMonkeyBananaBitmaps[0].getHeight();

        this.index = 0;
    }
    
    public void draw(Canvas c) {
        switch (state) {
            
        case FALLING:
            c.drawBitmap(rm.boyMonkeyJumpBitmaps[1], left, top, null);
            break;
        case LANDING:
            c.drawBitmap(rm.boyMonkeyJumpBitmaps[2], left, top, null);
            break;
        case EATING_BANANA:
            c.drawBitmap(rm.boyMonkeyBananaBitmaps[index], left, top, null);
            break;
        case JUMPING:
            c.drawBitmap(rm.boyMonkeyJumpBitmaps[0], left, top, null);
            break;
        case GONE:
            break;
        }
    }
    
    
    public void update() {
        
        switch (state){
        case FALLING:
            if (top < goalTop) {
                // Each update moves it 26.6 scaled px, for example 39.9 px at scale 1.5. The bound
                // is checked before the step, so it can pass goalTop by one step.
                top += (26.6f*rm.scale);
            } else {
                state = LANDING;
            }
            break;
        case LANDING:
            state = EATING_BANANA;
            index = 0;
            break;
        case EATING_BANANA:
            // LANDING already set index 0 for the first eating frame. With eight bitmaps the index
            // goes 1 to 7, and on reaching 8 it resets to 0 and switches to JUMPING.
            index++;
            if (index >= rm.boyMonkeyBananaBitmaps.length) {
                index = 0;
                state = JUMPING;
            }
            break;
        case JUMPING:
            // Rises until top is at or above -height, meaning the whole sprite is off screen
            // above, and then becomes GONE.
            if (top > -height) {
                top -= (26.6f*rm.scale);
            } else {
                state = GONE;
            }
            break;
        case GONE:
            break;
        }
    }
    
    public void onTouch(MotionEvent e) {
        
    }
    
    /**
     * Ignored unless GONE, so a drop in progress is never restarted. Unlike Banana, x becomes the
     * left edge directly rather than the centre.
     */
    public void startDrop(float x) {
        if (state == GONE) {
            this.left = x;
            this.top = -height;
            this.state = FALLING;
        }
    }
    
    /**
     * In landscape at scale 1 with origin 0,0, the offset is -150, so goalTop = 270 - 150 = 120
     * and left = 143 + xOffset. In portrait at scale 0.75, goalTop = (int)202.995 - 50 = 152 and
     * left = (int)107.25 = 107, plus the origin and xOffset.
     */
    public void resetPosition(float left, float top) {
        super.resetPosition(left, top);
        
        int offset = 0;
        if (rm.orientation != Configuration.ORIENTATION_PORTRAIT) {
            offset = (int) (-(150*rm.scale));
        }
        if (rm.scale == .75f && rm.orientation == Configuration.ORIENTATION_PORTRAIT) {
            offset -= 50;
        }
        this.left = (int) (143*rm.scale) + left + this.xOffset;
        this.goalTop = (int) (270.66f*rm.scale) + top + offset;
    }
}
