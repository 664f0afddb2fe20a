/*
 * A single banana driven by three states: GONE draws nothing, FALLING drops and spins it on each
 * update until it reaches goalTop, and LANDED keeps drawing it where it stopped. onTouch starts a
 * drop only from GONE, and resetPosition must have run first so that goalTop holds a landing line.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class Banana extends Sprite {

    static final int GONE = 0;
    static final int FALLING = 1;
    static final int LANDED = 2;
    
    int state = GONE;
    Matrix matrix = new Matrix();
    float rotation = 0;
    float goalTop = 0;
    
    public Banana(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        super(context, rm, gen, listener);
        this.width = rm.bananaBitmap.getWidth();
        this.height = rm.bananaBitmap.getHeight();
    }
    
    public void draw(Canvas c) {
        switch (state) {
        
        case FALLING:
            c.drawBitmap(rm.bananaBitmap, matrix, null);
            break;
        case LANDED:
            c.drawBitmap(rm.bananaBitmap, matrix, null);
            break;
        case GONE:
            break;
        }
    }
    
    public void update() {
        
        switch (state){
        case FALLING:
            // The bound is checked before each step, so the banana can pass goalTop by up to one
            // step. At scale 1.5 it moves 30 px and turns 30 degrees per update.
            if (top < goalTop) {
                top += (20*rm.scale);
                rotation += (20*rm.scale);
            } else {
                state = LANDED;
            }
            break;
        case GONE:
            break;
        }
        
        // The matrix is rebuilt on every update as a translation followed by a rotation about
        // getCenterX/getCenterY, so the FALLING and LANDED draws both use the latest pose.
        matrix.setTranslate(left, top);
        matrix.postRotate(rotation, getCenterX(), getCenterY());
    }
    
    public void onTouch(MotionEvent e) {
        if (state == GONE) {
            startDrop(e.getX());
        }
    }
    
    /**
     * Sets only goalTop and leaves left and top alone. Landscape at scale 1 gives an offset of
     * -150, so goalTop = 420 - 150 + top = 270 + top. Portrait at scale 0.75 gives 315 - 50 + top
     * = 265 + top.
     */
    public void resetPosition(float left, float top) {
        int offset = 0;
        if (rm.orientation != Configuration.ORIENTATION_PORTRAIT) {
            offset = (int) (-(150*rm.scale));
        }
        if (rm.scale == .75f && rm.orientation == Configuration.ORIENTATION_PORTRAIT) {
            offset -= 50;
        }
        this.goalTop = (int) (420*rm.scale) + top + offset;
    }
    
    public void startDrop(float x) {
        // Centres the banana on the tap x and starts it one full height above the top edge, so it
        // slides into view.
        this.left = x - width/2;
        this.state = FALLING;
        this.top = -height;
    }
}
