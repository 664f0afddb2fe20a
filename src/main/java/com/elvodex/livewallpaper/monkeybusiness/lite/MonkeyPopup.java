/*
 * Shows a large monkey that slides in from a randomly chosen screen edge and rests there for 40
 * frames while idling, blinking or moving its mouth. It then slides back out. A Handler runnable
 * starts each appearance after popoutFrequency milliseconds. The move-out branch of
 * updateMovementState hides the sprite and posts the next appearance, so they repeat until the
 * preference disables them. Each draw runs update first, which moves the sprite, steps the face
 * animation and rebuilds the drawing matrix.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class MonkeyPopup extends Sprite {
	/*	ORIENTATION:
	 * 0 - Bottom of the screen
	 * 1 - Left of the screen
	 * 2 - Top of the screen
	 * 3 - Right of the screen
	 */
	static final int FROM_BOTTOM  = 0;
	static final int FROM_LEFT    = 1;
	static final int FROM_TOP     = 2;
	static final int FROM_RIGHT   = 3;
	/*	ANIMATION STATE:
		IDLE - Still on screen, but not blinking or moving mouth
		BLINKING - Blinking
		MOUTH - Moving mouth
	 */
	static final int IDLE     	  = 0;
	static final int BLINKING     = 1;
	static final int MOUTH        = 2;
    
	Handler handler = new Handler();
	
	/**
	 * The matrix is rebuilt every update. It translates to left/top and then rotates by rotation
	 * about getCenterX/getCenterY, which turns the monkey to suit its entry edge.
	 */
	Matrix matrix = new Matrix();

    int animationState = IDLE;
    /**
     * The entry edge, one of FROM_*.
     */
    int edge = FROM_BOTTOM;
    
    int index = 0;
    int visibleCounter = 0;
    int idleCounter = 0;
    int blinkCounter = 0;
    int mouthCounter = 0;
    int popoutFrequency = 30000;
    
    float rotation = 0f;
    
    boolean movingOut = false;
        
    public MonkeyPopup(Context context, ResourceManager rm, Random gen, Animation.AnimationListener listener) {
    	super(context, rm, gen, listener);
        width = rm.bigMonkeyIdleBitmap.getWidth();
        height = rm.bigMonkeyIdleBitmap.getHeight();                	
        // This is only an initial value, because popOut overwrites edge with its own random pick
        // before the sprite is shown.
        edge = gen.nextInt(4);
       
        visible = false;
        popoutFrequency = Prefs.getPopoutMonkeyFrequency(context);
              
    	if (Prefs.getEnablePopoutMonkey(context)) {
			handler.removeCallbacks(popOutRunnable);
			// postDelayed takes milliseconds, so popoutFrequency is the delay in ms before the
			// first appearance. Calling removeCallbacks before each post keeps at most one
			// appearance pending.
			handler.postDelayed(popOutRunnable, popoutFrequency);    		
    	}
    }

    @Override
    public void draw(Canvas c) {
    	if (visible) {
	    	update();
	    	
	    	switch (animationState) {
	    	case IDLE:
	    		c.drawBitmap(rm.bigMonkeyIdleBitmap, matrix, null);
	    		break;
	    	case BLINKING:
	    		c.drawBitmap(rm.bigMonkeyBlinkBitmaps[index], matrix, null);
	    		break;
	    	case MOUTH:
	    		c.drawBitmap(rm.bigMonkeyMouthBitmaps[index], matrix, null);
	    		break;	    	
	    	}
	    }
    }

    public void update() {
    	updateMovementState();
    	updateAnimationState();
    	
    	// Start moving back out after 40 frames on screen
    	visibleCounter++;
    	// visibleCounter only grows while draw sees the sprite as visible, so the monkey spends 40
    	// frames entering and resting before it starts moving out.
    	if (visibleCounter >= 40 && !movingOut) {
    		movingOut = true;
    	}
        matrix.setTranslate(left, top);
        matrix.postRotate(rotation, getCenterX(), getCenterY());
    }
    
    private void updateMovementState() {
    	switch (edge) {
    	case FROM_BOTTOM:
    		rotation = 0;
    		if (movingOut == true) {
    			top += 30;
    			// Leaving completes only when the sprite is entirely past the edge. Hiding it,
    			// clearing the counters and posting the next appearance here is what keeps the
    			// cycle going.
    			if (top > rm.screenHeight) {
    				visible = false;
    				movingOut = false;
    				visibleCounter = 0;
    		  	    handler.removeCallbacks(popOutRunnable);
    		  	    handler.postDelayed(popOutRunnable, popoutFrequency);
    			} 
    		}  else {
    			top -= 30;
    			// This clamps the sprite at its resting position, with its full height on screen.
    			// The other edges clamp the same way, to 0 or to screenWidth - width.
    			if (top < rm.screenHeight - height)
    				top = rm.screenHeight - height;
    		}
    		break;
    	case FROM_LEFT:
    		rotation = 90;
    		if (movingOut == true) {
    			left -= 30 * rm.scale;
    			if (left < -width) {
    				visible = false;
    				movingOut = false;
    				visibleCounter = 0;
    		  	    handler.removeCallbacks(popOutRunnable);
    		  	    handler.postDelayed(popOutRunnable, popoutFrequency);
    			} 
    		}  else {
    			left += 30 * rm.scale;
    			if (left > 0)
    				left = 0;
    		}
    		break;
    	case FROM_TOP:
    		rotation = 180;
    		if (movingOut == true) {
    			top -= 30 * rm.scale;
    			if (top < -height) {
    				visible = false;
    				movingOut = false;
    				visibleCounter = 0;
    		  	    handler.removeCallbacks(popOutRunnable);
    		  	    handler.postDelayed(popOutRunnable, popoutFrequency);
    			} 
    		}  else {
    			top += 30 * rm.scale;
    			if (top > 0)
    				top = 0;
    		}
    		break;
    	case FROM_RIGHT:
    		rotation = 270;
    		if (movingOut == true) {
    			left += 30 * rm.scale;
    			if (left > rm.screenWidth) {
    				visible = false;
    				movingOut = false;
    				visibleCounter = 0;
    		  	    handler.removeCallbacks(popOutRunnable);
    		  	    handler.postDelayed(popOutRunnable, popoutFrequency);
    			} 
    		}  else {
    			left -= 30 * rm.scale;
    			if (left < rm.screenWidth - width)
    				left = rm.screenWidth - width;
    		}
    		break;
    	}
    }
    
    private void updateAnimationState() {
    	switch (animationState) {
    	case IDLE:
    		idleCounter++;
    		// After five idle frames, it picks 1 or 2 at random, meaning BLINKING or MOUTH.
    		if (idleCounter >= 5) {
    			idleCounter = 0;
    			animationState = gen.nextInt(2) + 1;
    		}
    		break;
    	case BLINKING:
    		index++;
    		// index alternates between 0 and 1 and ends each cycle at 0, so the next state always
    		// starts at frame 0, and the bitmap arrays need at least two entries. Two cycles make
    		// a four-frame blink, and MOUTH runs three cycles, or six frames.
    		if (index >= 2) {
    			index = 0;
    			blinkCounter++;
    		}
    		
    		if (blinkCounter >= 2) {
    			blinkCounter = 0;
    			animationState = IDLE;
    		}
    		break;
    	case MOUTH:
    		index++;
    		if (index >= 2) {
    			index = 0;
    			mouthCounter++;
    		}
    		
    		if (mouthCounter >= 3) {
    			mouthCounter = 0;
    			animationState = IDLE;
    		}
    		break;	    	
    	}
    }
    
    public void onPreferenceChanged(String key) {
    	// Both keys reload the frequency, hide the monkey at once and cancel any pending
    	// appearance. If the feature is still enabled, the next appearance is rescheduled with the
    	// new delay.
    	if (key.equals("enable_popout_monkey") || key.equals("popout_frequency")) {
	    	popoutFrequency = Prefs.getPopoutMonkeyFrequency(context);
    		if (Prefs.getEnablePopoutMonkey(context)) {
    			visible = false;
    			movingOut = false;
    			visibleCounter = 0;
    			idleCounter = 0;
    			handler.removeCallbacks(popOutRunnable);
				handler.postDelayed(popOutRunnable, popoutFrequency);
    		} else {
    			visible = false;
    			movingOut = false;
    			visibleCounter = 0;
    			idleCounter = 0;
    			handler.removeCallbacks(popOutRunnable);
    		}
    		
    	}
    }
    
    Runnable popOutRunnable = new Runnable() {
    	public void run() {			
    		popOut(gen.nextInt(4));
    	}
    };
    
    private void popOut(int fromWhere) {
    	// Places the sprite just outside the chosen edge and passes half the screen size to
    	// setCenterX or setCenterY. It then makes the sprite visible, and updateMovementState
    	// slides it in from there.
    	if (fromWhere == FROM_BOTTOM) {
    		popOutFromBottom();
    	} else if (fromWhere == FROM_LEFT) {
    		popOutFromLeft();
    	} else if (fromWhere == FROM_TOP) {
    		popOutFromTop();
    	} else if (fromWhere == FROM_RIGHT) {
    		popOutFromRight();
    	}
    	visible = true;
    }
    
    private void popOutFromBottom() {
    	setCenterX(rm.screenWidth / 2);
    	top = rm.screenHeight;
    	edge = FROM_BOTTOM;    	
    }
    
    private void popOutFromLeft() {
    	left = -width;
    	setCenterY(rm.screenHeight / 2);
    	edge = FROM_LEFT;
    }
    
    private void popOutFromTop() {
    	setCenterX(rm.screenWidth / 2);
    	top = -height;
    	edge = FROM_TOP;
    }
    
    private void popOutFromRight() {
    	left = rm.screenWidth;
    	setCenterY(rm.screenHeight / 2);
    	edge = FROM_RIGHT;
    }

    // Don't use the default reset, we are handling our own
	@Override
	public void resetPosition(float _xOffset, float _yOffset) {				
	}
}
