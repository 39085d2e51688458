/*
 * Splits text into lines at each newline, then greedily word-wraps each line to a pixel width
 * using BitmapFont.measure. It draws the result clipped to a rectangle with vertical scrolling.
 * setText must run before draw or getTotalHeight, since both read the line list it builds.
 */
package app.text2;

import app.graphics.BitmapFont;
import app.graphics.Rect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText {
    private Vector lines = null;
    private BitmapFont font = null;
    
    public WrappedText(BitmapFont font) {
        this.font = font;
    }
    
    /**
     * Wraps a line into lines no wider than the given width.
     */
    private void wrapLine(Vector target_lines, String text, int width) {
        String current = "";
        String last_ok = "";
        
        String extra = "";
        int current_width = 0;
        for (Tokenizer tokenizer = new Tokenizer(text, " "); tokenizer.hasMore();) {
            extra = tokenizer.next();
            current += (current == "" ? "" : " ") + extra;
            // Without a font the width stays 0, so nothing wraps.
            if (font != null) {
                current_width = font.measure(current.toCharArray());
            }
            // Example: width 50, words of 20 and a space of 5. "aa bb" measures 45 and fits;
            // adding "cc" gives 70, so "aa bb" is emitted and "cc" starts the next line.
            if (current_width > width)
            {
                target_lines.addElement(new String(last_ok));
                last_ok = current = extra;
            } else
            {
                last_ok = new String(current);
            }
        }
        target_lines.addElement(new String(last_ok));
    }
    
    public final void setText(String text, int width) {
        Vector preliminary_lines = new Vector();
        for (Tokenizer tokenizer = new Tokenizer(text, "\n"); tokenizer.hasMore(); ) { 
            preliminary_lines.addElement(tokenizer.next());
        }
        
        lines = new Vector();
        for (int i = 0, count = preliminary_lines.size(); i < count; i++) {
            wrapLine(lines, (String)preliminary_lines.elementAt(i), width);
        }
    }
    
    public final void draw(Graphics graphics, Rect rect, int scroll_y, int style) {
        Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setClip(rect.x, rect.y, rect.width, rect.height);
        
        int line_height = 0;
        if(font != null) {
            line_height = font.getLineHeight();
        }
        
        // The start y places the block against the bottom or centre of rect, and each line keeps
        // style so drawText applies its own shift. Example: three lines of 10 with BOTTOM and a
        // rect bottom of 100 give anchors 80, 90 and 100. drawText moves each up by 10, so the
        // last line ends at 100.
        for (int i = 0, count = lines.size(), y = rect.y, x = rect.x; i < count; i++) {
            if((style & Graphics.BOTTOM) == Graphics.BOTTOM) {
                y = rect.getBottom() - line_height * (count - 1);
            } else if ((style & Graphics.VCENTER) == Graphics.VCENTER) {
                y = rect.getCenterY() - line_height * (count - 1) / 2;
            }
            
            if ((style & Graphics.RIGHT) == Graphics.RIGHT) {
                x = rect.getRight();
            } else if ((style & Graphics.HCENTER) == Graphics.HCENTER) {
                x = rect.getCenterX();
            }
        
            if (font != null) {
                // scroll_y moves every line up by the same amount, and the rect clip hides
                // whatever leaves it.
                font.drawText(graphics, ((String)lines.elementAt(i)).toCharArray(), x, y + line_height * i - scroll_y, style);
            }
        }
        
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    
    public final int getTotalHeight() {
        int line_height = 0;
        if(font != null) {
            line_height = font.getLineHeight();
        }
        
        return lines.size() * line_height;
    }
}
