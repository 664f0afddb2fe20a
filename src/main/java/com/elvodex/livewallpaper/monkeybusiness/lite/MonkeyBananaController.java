package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Pairs a banana and a monkey; both are always updated, but only drawn while the banana-monkey
 * preference is enabled.
 */
public class MonkeyBananaController extends Sprite {
    MonkeyBanana mMonkey;
    Banana mBanana;
    boolean enabled = false;

    public MonkeyBananaController(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
        super(context, rm, gen, listener);
        mMonkey = new MonkeyBanana(context, rm, gen, listener);
        mBanana = new Banana(context, rm, gen, listener);
        if (Prefs.getEnableBananaMonkey(context))
        	enabled = true;
    }

    @Override
    public void draw(Canvas c) {
        // Updates run even when disabled, so states keep advancing and the handoff in update()
        // still happens.
        mBanana.update();
        if (enabled)
        	mBanana.draw(c);
        mMonkey.update();
        if (enabled)
        	mMonkey.draw(c);
        update();
    }

    @Override
    public void update() {
        // Banana landed and monkey gone: send the monkey after it
        if (mBanana.state == Banana.LANDED && mMonkey.state == MonkeyBanana.GONE) {
            // The monkey drops toward the banana's left edge plus this sprite's width.
            mMonkey.startDrop(mBanana.left + width);
        }
        // Once the monkey is LANDING the banana is reset to GONE, so it can be touched again.
        if (mMonkey.state == MonkeyBanana.LANDING)
            mBanana.state = Banana.GONE;
    }

    @Override
    public void resetPosition(float _xOffset, float _yOffset) {
        super.resetPosition(_xOffset, _yOffset);

        mBanana.resetPosition(_xOffset, _yOffset);
        mMonkey.resetPosition(_xOffset, _yOffset);
    }

    public void onTouch(MotionEvent event) {
         // Touches only reach the banana while the monkey is GONE and the feature is enabled.
         if (mMonkey.state == MonkeyBanana.GONE && enabled) {
             mBanana.onTouch(event);
         }
    }
    
    public void onPreferenceChanged(String key) {
    	if (key.equals("enable_banana_monkey")) {
    		if (Prefs.getEnableBananaMonkey(context))
    			enabled = true;
    		else
    			enabled = false;
    	}
    }
}
