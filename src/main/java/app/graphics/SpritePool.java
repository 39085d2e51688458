/*
 * Runs up to 100 short-lived sprites and coloured square particles held in parallel static arrays,
 * one slot per index. A slot is free when its x holds -9999999. addSprite and addParticle claim
 * the highest-numbered free slot, and updateAndDraw moves, ages, draws and frees slots each frame.
 * Fresh arrays hold x 0 and life 0, so slots become free only after clear or the first
 * updateAndDraw pass.
 */
package app.graphics;

import app.game.ScoreScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpritePool {
    private static int[] x = new int[100], y = new int[100],
            velocity_x = new int[100], velocity_y = new int[100],
            aceleration_x = new int[100], aceleration_y = new int[100],
            color = new int[100], size = new int[100], life = new int[100];
    private static Sprite[] sprites = new Sprite[100];
    private static int[] frames = new int[100];
    
    /**
     * Drops the sprite references so their images can be collected, then asks for a garbage
     * collection.
     */
    public static void clear() {
        ScoreScene.fillEmpty(x);
        
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
            }
        }
        
        System.gc();
    }
    
    /**
     * Returns the slot index, or -1 when all 100 slots are taken. Sprites get a fixed downward
     * acceleration of 3 and a life of 20 frames.
     */
    public static int addSprite(final int x, final int y, final int velocity_x, final int velocity_y, final Sprite sprite, final int frame) {
        for (int i = 99; i >= 0; --i) {
            if (SpritePool.x[i] == -9999999) {
                sprites[i] = sprite;
                frames[i] = frame;
                SpritePool.x[i] = x;
                SpritePool.y[i] = y;
                SpritePool.velocity_x[i] = velocity_x;
                SpritePool.velocity_y[i] = velocity_y;
                aceleration_x[i] = 0;
                aceleration_y[i] = 3;
                size[i] = 0;
                color[i] = 0;
                life[i] = 20;
                return i;
            }
        }
        return -1;
    }
    
    public static int addParticle(final int x, final int y, final int velocity_x, final int velocity_y, final int aceleration_x, final int aceleration_y, final int size, final int color, final int life) {
        for (int i = 99; i >= 0; --i) {
            if (SpritePool.x[i] == -9999999) {
                sprites[i] = null;
                frames[i] = 0;
                SpritePool.x[i] = x;
                SpritePool.y[i] = y;
                SpritePool.velocity_x[i] = velocity_x;
                SpritePool.velocity_y[i] = velocity_y;
                SpritePool.aceleration_x[i] = aceleration_x;
                SpritePool.aceleration_y[i] = aceleration_y;
                SpritePool.size[i] = size;
                SpritePool.color[i] = color;
                SpritePool.life[i] = life;
                return i;
            }
        }
        return -1;
    }
    
    public static void updateAndDraw(Graphics graphics) {
        for (int i = 99, half = 0, pos_x = 0, pos_y = 0; i >= 0; --i) {
            if (SpritePool.x[i] != -9999999) {
                // A slot added with life n is drawn n times and freed on the following pass.
                if (life[i] <= 0) {
                    SpritePool.x[i] = -9999999;
                    continue;
                }
                
                // Position moves by a tenth of the old velocity before acceleration is added,
                // using integer division, so speeds under 10 do not move it yet. Example:
                // velocity_y 0 with acceleration 3 stays put for four frames, then moves 1 once
                // velocity reaches 12.
                --life[i];
                SpritePool.x[i] += SpritePool.velocity_x[i] / 10;
                SpritePool.y[i] += SpritePool.velocity_y[i] / 10;
                SpritePool.velocity_x[i] += aceleration_x[i];
                SpritePool.velocity_y[i] += aceleration_y[i];
                
                half = size[i] / 2;
                pos_x = SpritePool.x[i];
                pos_y = SpritePool.y[i];
                
                if (sprites[i] != null) {
                    sprites[i].setPosition(pos_x + half, pos_y + half);
                    sprites[i].setFrame(frames[i]);
                    sprites[i].paint(graphics);
                } else {
                    graphics.setColor(color[i]);
                    graphics.fillRect(pos_x - half, pos_y - half, size[i], size[i]);
                }
            }
        }
    }
}
