/*
 * The parent of every scene object: it holds the shared context, bitmaps, random generator and
 * animation listener, and the position and size that the subclasses move and draw with. The
 * default resetPosition places the sprite at the given origin plus its own xOffset.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.view.animation.Animation;

import java.util.Random;

public abstract class Sprite implements ISprite {

    protected Context context;
    protected ResourceManager rm;
    protected Random gen;
    protected Animation.AnimationListener animationListener;

    public float left;
    public float top;
    public int width;
    public int height;
    public float xOffset = 0;
    public boolean visible = true;

    public Sprite(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        this.context = context;
        this.rm = rm;
        this.gen = gen;
        this.animationListener = listener;
    }

    public float getCenterX() {
        return left + width / 2f;
    }

    public float getCenterY() {
        return top + height / 2f;
    }

    public void setCenterX(float x) {
        left = x - width / 2f;
    }

    public void setCenterY(float y) {
        top = y - height / 2f;
    }

    public void resetPosition(float left, float top) {
        this.left = left + xOffset;
        this.top = top;
    }
}
