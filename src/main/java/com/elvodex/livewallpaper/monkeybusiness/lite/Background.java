/*
 * A full-screen backdrop sprite that draws the preloaded background bitmap at its position, never
 * animates, and takes its size from that bitmap.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class Background extends Sprite {

    public Background(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen, null);
        this.width = rm.backgroundBitmap.getWidth();
        this.height = rm.backgroundBitmap.getHeight();
    }
    
    public void draw(Canvas c) {
        c.drawBitmap(rm.backgroundBitmap, left, top, null);
    }
    
    public void update() {}

    /**
     * Ignores both arguments and pins the sprite to 0,0; LiveWallpaperService then passes this
     * left and top as the origin for every other sprite's resetPosition.
     */
    public void resetPosition(float left, float top) {
        this.left = 0;
        this.top = 0;
    }
}
