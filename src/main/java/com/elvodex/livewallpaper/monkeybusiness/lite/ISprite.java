/*
 * The contract every scene object follows: draw paints the current frame, update advances one
 * tick, and resetPosition places the object relative to an origin. The constants are plain shared
 * int codes in three groups: two states, three difficulty values and seven symbol kinds.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.graphics.Canvas;

public interface ISprite {

    static int NORMAL = 0;
    static int SQUISHED = 1;
    
    static int EASY = 0;
    static int MEDIUM = 1;
    static int HARD = 2;
    
    static int BAR = 0;
    static int BELL = 1;
    static int CHERRY = 2;
    static int GRAPES = 3;
    static int LEMON = 4;
    static int ORANGE = 5;
    static int SEVEN = 6;
    
    void draw(Canvas c);
    void update();
    void resetPosition(float left, float top);
}
