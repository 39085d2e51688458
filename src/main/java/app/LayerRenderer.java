/*
 * Draws one reel column from shared Sprites, which setSymbolSprite and setBonusSprite must supply
 * before the first draw. The widget's tag holds two int arrays: three symbol frames and three
 * overlay frames. Symbols stack vertically around the widget's centre, one sprite height apart.
 * Overlays sit near the right edge at the same three heights. Key type 1 resolves to
 * DEFAULT_VALUE; every other type resolves to 0.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.scene.Host;
import app.scene.Rect;
import app.scene.Widget;

public final class LayerRenderer implements Host {
    private static short DEFAULT_VALUE = 0;
    private Sprite symbolSprite;
    private Sprite bonusSprite;

    public final short resolveKey(short type, Widget item) {
        return (type == 1) ? DEFAULT_VALUE : 0;
    }

    public final Rect getItemBounds(Widget widget) {
        return new Rect(widget.getBounds());
    }

    public final void drawItem(Graphics graphics, Rect clip, Widget widget) {
        // The clip is set first, so the symbols painted above and below the centre are cut to the
        // given area.
        graphics.setClip(clip.left, clip.top, clip.width, clip.height);

        if (widget.getState() == 3) {
            return;
        }

        int[][] frameData = (int[][]) widget.getTag();
        int[] reelFrames = frameData[0];   // three symbol frames
        int[] bonusFrames = frameData[1];  // three overlay frames, -1 draws nothing


        // Centre of the middle symbol; the other two are offset by one symbol height. Example:
        // left 10, width 60 and sprite width 40 give x = 10 + 20/2 = 20.
        int symbolX = widget.getBounds().left + (widget.getBounds().width - symbolSprite.getWidth()) / 2;
        int symbolY = widget.getBounds().top + (widget.getBounds().height - symbolSprite.getHeight()) / 2;


        // x is the right edge minus three half-widths; with width 20 that is right - 30. y is the
        // centre minus two thirds of the height, computed as (h / 3) * 2, so a height of 30 gives
        // centre - 20.
        int bonusImageX = widget.getBounds().getRight() - 3 * (bonusSprite.getWidth() / 2);
        int bonusImageY = widget.getBounds().getCenterY() - ((bonusSprite.getHeight() / 3) * 2);


        symbolSprite.setFrame(reelFrames[0]);
        symbolSprite.setPosition(symbolX, symbolY - symbolSprite.getHeight());
        symbolSprite.paint(graphics);

        symbolSprite.setFrame(reelFrames[1]);
        symbolSprite.setPosition(symbolX, symbolY);
        symbolSprite.paint(graphics);

        symbolSprite.setFrame(reelFrames[2]);
        symbolSprite.setPosition(symbolX, symbolY + symbolSprite.getHeight());
        symbolSprite.paint(graphics);

        // An overlay frame of -1 skips that row.
        if (bonusFrames[0] != -1) {
            bonusSprite.setFrame(bonusFrames[0]);
            bonusSprite.setPosition(bonusImageX, bonusImageY - symbolSprite.getHeight());
            bonusSprite.paint(graphics);
        }

        if (bonusFrames[1] != -1) {
            bonusSprite.setFrame(bonusFrames[1]);
            bonusSprite.setPosition(bonusImageX, bonusImageY);
            bonusSprite.paint(graphics);
        }

        if (bonusFrames[2] != -1) {
            bonusSprite.setFrame(bonusFrames[2]);
            bonusSprite.setPosition(bonusImageX, bonusImageY + symbolSprite.getHeight());
            bonusSprite.paint(graphics);
        }
    }

    public final void setSymbolSprite(Sprite sprite) {
        this.symbolSprite = sprite;
    }

    public final void setBonusSprite(Sprite sprite) {
        this.bonusSprite = sprite;
    }

    public final Rect getItemClip(Widget item) {
        return new Rect(0, 0, 0, 0);
    }
}
