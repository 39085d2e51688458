/*
 * Draws text from one glyph atlas image. The constructor reads the character map row by row,
 * noting where each glyph sits and splitting the image height evenly between rows. drawText and
 * measure find each character by linear search and step by its advance. Each glyph is drawn by
 * clipping to its cell and blitting the whole atlas shifted under it, after which the caller's
 * clip is restored.
 */
package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image image = null;
    /**
     * Indexed by glyph slot: advances is each glyph's width, and offset_x and offset_y give its
     * top-left corner within the atlas.
     */
    private short[] advances = null, offset_x = null, offset_y = null;
    private char[] chars = null;
    private int line_height = 0, space_width = 0;
    private int cursor = 0;
    
    /**
     * Each newline in char_map starts a new atlas row, and advances needs one entry per
     * non-newline character, in the same order. Example: "AB\nC" on a 32-pixel-high image gives
     * two rows, line_height 16 and three glyphs, with A at (0,0), B at (width of A,0) and C at
     * (0,16).
     */
    public BitmapFont(Image image, char[] char_map, short[] advances, int space_width) {
        this.image = image;
        this.advances = advances;
        this.space_width = space_width;
        
        cursor = 0;
        
        int lines = 1;
        for (int i = 0; i < char_map.length; i++) {
            if (char_map[i] == '\n') {
                lines++;
            }
        }
        line_height = image.getHeight() / lines;
        
        chars = new char[char_map.length - (lines - 1)];
        offset_x = new short[chars.length];
        offset_y = new short[chars.length];
        int x = 0;
        int y = 0;
        int index = 0;
        for (int i = 0; i < char_map.length; i++) {
            if (char_map[i] != '\n') {
                chars[index] = char_map[i];
                offset_x[index] = (short)x;
                offset_y[index] = (short)y;
                
                x += advances[index];
                index++;
            } else {
                x = 0;
                y += line_height;
            }
        }
    }
    
    /**
     * Returns early when the glyph cell (advance wide, line_height tall) lies wholly outside clip;
     * otherwise it trims the cell to clip on each side. Example: clip.x 10, x 6 and advance 8 give
     * a clip starting at 10 and 4 wide.
     */
    private void drawChar(final Graphics graphics, final Rect clip, final int x, final int y, final int index) {
        if (x + advances[index] <= clip.x) {
            return;
        }
        if (x >= clip.x + clip.width) {
            return;
        }
        if (y + line_height <= clip.y) {
            return;
        }
        if (y >= clip.y + clip.height) {
            return;
        }
        
        final Rect new_clip = new Rect(x, y, advances[index], line_height);
        
        if (x < clip.x) {
            new_clip.x = clip.x;
            new_clip.width = advances[index] - (clip.x - x);
        }
        if (y < clip.y) {
            new_clip.y = clip.y;
            new_clip.height = line_height - (clip.y - y);
        }
        
        if (new_clip.x + new_clip.width > clip.x + clip.width) {
            new_clip.width -= (new_clip.x + new_clip.width - (clip.x + clip.width));
        }
        if (new_clip.y + new_clip.height > clip.y + clip.height) {
            new_clip.height -= (new_clip.y + new_clip.height - (clip.y + clip.height));
        }

        graphics.setClip(new_clip.x, new_clip.y, new_clip.width, new_clip.height);
        // Subtracting the glyph's atlas position puts that glyph's top-left at (x, y), and the
        // clip set above hides the rest of the atlas.
        graphics.drawImage(image, x - offset_x[index], y - offset_y[index], Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Characters missing from the map, spaces included, advance by space_width without drawing.
     * Without BOTTOM or VCENTER, y is the top of the line.
     */
    public final void drawText(Graphics graphics, char[] text, int x, int y, int style) {
        final int lenght = text.length;
        
        final Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        
        if ((style & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= line_height;
        } else if ((style & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= line_height / 2;
        }
        
        int pos = 0;
        if ((style & Graphics.HCENTER) == Graphics.HCENTER || (style & Graphics.LEFT) == Graphics.LEFT) {
            if ((style & Graphics.HCENTER) == Graphics.HCENTER) {
                x -= measure(text) / 2;
            }
            
            for (int i = 0; i < lenght; i++) {
                if ((pos = indexOf(text[i])) == -1) {
                    x += space_width;
                } else {
                    drawChar(graphics, clip, x, y, pos);
                    x += advances[pos];
                }
            }
        } else if ((style & Graphics.RIGHT) == Graphics.RIGHT) {
            // Right-aligned text is laid out backwards from x, so x is the right edge: each
            // advance is subtracted before its glyph is drawn.
            for (int i = lenght - 1; i >= 0; i--) {
                if ((pos = indexOf(text[i])) == -1) {
                    x -= space_width;
                } else {
                    x -= advances[pos];
                    drawChar(graphics, clip, x, y, pos);
                }
            }
        }
        
        // drawChar leaves the clip set to the last glyph cell, so the original clip is put back.
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    
    private int indexOf(char key) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == key) {
                return i;
            }
        }
        return -1;
    }
    
    public final int measure(char[] text) {
        int pos = 0;
        int lenght = text.length;
        
        int width = 0;
        
        for (int i = lenght-1; i >= 0; --i) {
            if ((pos = indexOf(text[i])) == -1) {
                width += space_width;
            } else {
                width += advances[pos];
            }
        }
        
        return width;
    }
    
    public final int getLineHeight() {
        return line_height;
    }
}
