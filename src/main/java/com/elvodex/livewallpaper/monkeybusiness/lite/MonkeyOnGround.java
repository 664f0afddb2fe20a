/*
 * Runs the ground monkey's idle behaviour as a frame-stepped state machine. draw paints the
 * current state and then calls update, which advances frames, moves the sprite and detects when an
 * action is finished. Each finished action goes through stopAnimation, which returns to the
 * LAUNCHING rest pose, restores savedY and posts startAnimation two seconds later. This chains
 * actions on the Handler. Touches can start a jump or backflip, but only while the monkey rests in
 * LAUNCHING.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.Random;

public class MonkeyOnGround extends Sprite {

    private Handler handler = new Handler();

    private static final int LAUNCHING = 0;
    private static final int BLINKING = 1;
    private static final int MOUTH = 2;
    private static final int BACKFLIP = 3;
    private static final int WALK_LEFT = 4;
    private static final int WALK_RIGHT = 5;
    private static final int JUMPING = 6;
    private static final int FALLING = 7;
    private static final int LANDING = 8;

    private static final int MOVING_UP = 1;
    private static final int MOVING_DOWN = 2;

    private static final int NONE = 0;

    private int index = 0;
    private int animation = BLINKING;

    private int jumpState = NONE;
    private int backFlipState = MOVING_UP;
    private int lastWalkingAnimation = WALK_LEFT;

    private int count = 0;
    private int jumpCounter = 0;
    private float jumpOffset = 0;
    
    private float savedX = 0f;
    private float savedY = 0f;
    
    /**
     * Keeps MOUTH from posting a new stop runnable on every frame while it holds its last frame.
     * startAnimation clears it.
     */
    private boolean postedStopRunnable = false;
	
	private Runnable startAnimationRunnable = new Runnable() {
		public void run() {
			startAnimation();
		}
	};
	
	private Runnable stopAnimationRunnable = new Runnable() {
		public void run() {
			stopAnimation();
		}
	};
	
    public MonkeyOnGround(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen, null);

        width = rm.monkeyOnGroundBlinkBitmaps[0].getWidth();
        height = rm.monkeyOnGroundBlinkBitmaps[0].getHeight();

        handler.postDelayed(startAnimationRunnable, 1000); 
    }

    public void draw(Canvas c) {
    	switch (animation) {
    	case LAUNCHING:
    		c.drawBitmap(rm.monkeyOnGroundBlinkBitmaps[0], left, top, null);
    		break;
    	case BLINKING:
    		c.drawBitmap(rm.monkeyOnGroundBlinkBitmaps[index], left, top, null);
    		break;
    	case MOUTH:
    		c.drawBitmap(rm.monkeyOnGroundMouthBitmaps[index], left, top, null);
    		break;
    	case WALK_LEFT:	
    		c.drawBitmap(rm.monkeyOnGroundWalkLeftBitmaps[index], left, top, null);
        	break;
    	case WALK_RIGHT:
    		c.drawBitmap(rm.monkeyOnGroundWalkRightBitmaps[index], left, top, null);
        	break;
    	case BACKFLIP:
    		c.drawBitmap(rm.monkeyOnGroundBackflipBitmaps[index], left, top, null);
    		break;
    	case JUMPING:
    		c.drawBitmap(rm.monkeyOnGroundJumpBitmaps[1], left, top - jumpOffset, null);
    		break;
    	case FALLING:
    		c.drawBitmap(rm.monkeyOnGroundJumpBitmaps[1], left, top - jumpOffset, null);
    		break;
    	case LANDING:
    		c.drawBitmap(rm.monkeyOnGroundJumpBitmaps[0], left, top, null);
    		break;
    	}
    	update();
    }

    public void update() {
    	switch (animation) {
    	case LAUNCHING:
    		index = 0;
    		break;
    	case BLINKING:
    		index++;
    		if (index >= rm.monkeyOnGroundBlinkBitmaps.length) {
    			stopAnimation();
    		}
    		break;
    	case MOUTH:
    		index++;
    		if (index >= rm.monkeyOnGroundMouthBitmaps.length) {
    			index = rm.monkeyOnGroundMouthBitmaps.length - 1;
    			if (!postedStopRunnable) {
        			handler.postDelayed(stopAnimationRunnable, 1000);
        			postedStopRunnable = true;
    			}
    		}
    		break;
    	case WALK_LEFT:
    		index++;
    		left -= (int)(10 * rm.scale);
    		// At scale 1 each step is 10 px, so the walk stops on the 16th step, at savedX - 160,
    		// or at the left screen edge. stopAnimation keeps the new left, so the next walk
    		// starts from wherever this one ended.
    		if (left < savedX - 150 *rm.scale || left <= 0)
    			stopAnimation();
    		if (index >= rm.monkeyOnGroundWalkLeftBitmaps.length)
    			index = 0;
    		break;
    	case WALK_RIGHT:
    		index++;
    		left += (int)(10 * rm.scale);
    		if (left > savedX + 150 *rm.scale || left >= rm.screenWidth - width)
    			stopAnimation();
    		if (index >= rm.monkeyOnGroundWalkRightBitmaps.length)
    			index = 0;
    		break;
    	case BACKFLIP:
    		if (index == 0)
    			savedY = top;
    		index++;
    		// The monkey rises 30 scaled px on each of the first three frames and falls on every
    		// later frame. stopAnimation snaps top back to savedY at the end, so the rise and the
    		// fall need not balance.
    		if (backFlipState == MOVING_UP) {
    			top -= (int)(30 * rm.scale);
    			if (index ==3)
    				backFlipState = MOVING_DOWN;
    		} else if (backFlipState == MOVING_DOWN) {
    			top += (int)(30 * rm.scale);
    		} 
    		
    		if (index >= rm.monkeyOnGroundBackflipBitmaps.length) {
    			stopAnimation();
    			backFlipState = MOVING_UP;
    		}
    		break;
    	case JUMPING:
    	case FALLING:
    		jumpCounter++;
    		// The constant converts degrees to radians, so each frame adds 22 degrees along a sine
    		// arc 133.3 scaled px high. At counter 4 (88 degrees) the offset is about 133.2 ×
    		// scale, which passes 130 and switches to FALLING. At counter 9 (198 degrees) the sine
    		// turns negative and the monkey lands, so a jump lasts nine frames.
    		jumpOffset = (float)Math.sin(jumpCounter * 22 * 0.0174532925f) * 133.3f * rm.scale;
    		if (jumpOffset >= 130 * rm.scale)
    			animation = FALLING;
    		if (jumpOffset <= 0) {
    			animation = LANDING;
    			jumpCounter = 0;
    			jumpOffset = 0;
    		}
    		break;
    	case LANDING:
			// LANDING is drawn only once, because the update that follows that draw ends it.
			stopAnimation();
    		break;
    	}
    	
    	count++;
    }

    public void resetPosition(float _xOffset, float _yOffset) {
        super.resetPosition(_xOffset, _yOffset);

        int rotateOffset = 0;
        // Outside portrait the monkey is lifted by 150 scaled px. At scale 0.75 in portrait it is
        // lifted a further 50 unscaled px. For example, at scale 1.5 in landscape the offset is
        // -225, so top = _yOffset - 225 + 468.
        if (rm.orientation != Configuration.ORIENTATION_PORTRAIT)
           rotateOffset = -(int)(150 * rm.scale);
        if (rm.scale == 0.75f && rm.orientation == Configuration.ORIENTATION_PORTRAIT)
            rotateOffset -= 50;
                
        left = _xOffset + xOffset + (int)(73.33f * rm.scale);
        top = _yOffset + rotateOffset + (int)(312.66f * rm.scale);
        savedX = left;
        savedY = top;
	}

	public void onTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// Touched on the Monkey
		if (x > left && x < left + width && y > top && y < top + height) {
			// nextInt() can be negative, so the remainder is -1, 0 or 1. Only 0 jumps, and both
			// odd cases backflip. Either call is ignored unless the monkey is resting in
			// LAUNCHING.
			if (gen.nextInt() % 2 == 0)
				jump();
			else
				backFlip();
		}
	}
	
	public void startAnimation() {
		// The initial blink's stop posts a start while the constructor's is still pending; only
		// one may run, or two chains would interrupt each other.
		handler.removeCallbacks(startAnimationRunnable);
		savedY = top;
		postedStopRunnable = false;
				
		// The pick ranges over 1 to 6. Values 1 to 3 map straight to BLINKING, MOUTH and BACKFLIP.
		// Values 4 and 5 both mean walking, with the direction alternating from the last walk.
		// Value 6 jumps, which takes effect only from LAUNCHING.
		int chooseAnimation = gen.nextInt(6) + 1;
		index = 0;
		if (chooseAnimation == WALK_LEFT || chooseAnimation == WALK_RIGHT) {
			if (lastWalkingAnimation == WALK_LEFT) {
				walkRight();
			} else {
				walkLeft();
			}
		} else if (chooseAnimation == JUMPING) {
			jump();
		} else {
			animation = chooseAnimation;
		}
	}
	
	public void stopAnimation() {
		animation = LAUNCHING;
		index = 0;
		top = savedY;
		handler.postDelayed(startAnimationRunnable, 2000); 
	}
	
	public void jump() {
		if (animation == LAUNCHING) {
			handler.removeCallbacks(startAnimationRunnable);
			savedY = top;
			animation = JUMPING;
			jumpState = NONE;
		}
	}
	
	public void backFlip() {
		if (animation == LAUNCHING) {
			handler.removeCallbacks(startAnimationRunnable);
			savedY = top;
			animation = BACKFLIP;
		}
	}
	
	public void walkLeft() {
		if (animation == LAUNCHING) {
			handler.removeCallbacks(startAnimationRunnable);
			index = 0;
			savedX = left;
			lastWalkingAnimation = WALK_LEFT;
			animation = WALK_LEFT;
		}
	}
	
	public void walkRight() {
		if (animation == WALK_RIGHT)
			return;
		handler.removeCallbacks(startAnimationRunnable);
		index = 0;
		savedX = left;
		lastWalkingAnimation = WALK_RIGHT;
		animation = WALK_RIGHT;
	}
}
