/*
 * Holds one level rectangle with a kind byte. paint draws it by kind onto a Graphics at a scroll
 * offset, and overlaps tests a box against it. Drawing uses GameCanvas.images and GameCanvas.tick:
 * kinds 0, 1 and 5 scroll their tiles with tick, and kinds 6 and 7 blink in turn every 25 ticks.
 * The constructor stretches some platforms upward by GameCanvas.offsetY, so that value must be set
 * before they are built.
 */
import javax.microedition.lcdui.Graphics;

public final class Platform {
    int x;
    int y;
    int width;
    int height;
    boolean broken;
    byte kind;

    public Platform(int x0, int y0, int width0, int height0, byte kind0) // platforms to draw
            
    {
        kind = kind0;
        x = x0;
        y = y0;
        width = width0;
        height = height0;
        broken = false;
        // Kinds other than 0 and 1 whose top is at or above 0 move their top up by offsetY and
        // grow by the same amount, so the bottom edge stays in place: y 0, height 40 and offsetY
        // 100 give y -100 and height 140.
        if (kind != 0 && kind != 1 && y <= 0) {
            y -= GameCanvas.offsetY;
            height += GameCanvas.offsetY;
        }
    }

    /**
     * offsetX and offsetY convert world coordinates to screen ones. Each kind clips to its own
     * rectangle so tiles drawn past its edges are cut, and that clip is still set when paint
     * returns.
     */
    public final void paint(Graphics gr, int offsetX, int offsetY) {

        int topY;
        int leftX;

        switch (kind) {
            case 0:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                // There is one 16-pixel tile more than the width needs, because the row slides
                // left by up to 15 pixels with tick: a width of 64 draws 6 tiles.
                for (int i = (width >> 4) + 2; --i >= 0;) {
                    gr.drawImage(GameCanvas.images[3], leftX + (i << 4) - (GameCanvas.tick % 16), topY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                for (int i = (width >> 4) + 2; --i >= 0;) {
                    // The row starts 32 pixels to the left and slides right with tick, so kind 1
                    // scrolls the other way from kind 0.
                    gr.drawImage(GameCanvas.images[2], leftX - 32 + (i << 4) + (GameCanvas.tick % 16), topY, Graphics.TOP | Graphics.LEFT);
                }

                break;
            case 8:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                gr.setColor(0, 0, 0);
                // Below the top 32 pixels everything is filled black, and images[4] is repeated
                // across the top every 32 pixels: a width of 100 draws 4 copies covering 128
                // pixels.
                gr.fillRect(leftX, topY + 32, width, height - 32);
                for (int i = (width >> 5) + 1; --i >= 0;) {
                    gr.drawImage(GameCanvas.images[4], leftX + (i << 5), topY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                for (int i = (width >> 5) + 1; --i >= 0;) {
                    gr.drawImage(GameCanvas.images[4], leftX + (i << 5), topY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                gr.setColor(0, 0, 0);
                gr.fillRect(leftX, topY + 32, width, height - 32);
                // Draws height/16 rows of images[1] at 32-pixel steps on top of the black fill
                // drawn first; a height of 48 gives 3 rows.
                for (int j = height >> 4; --j >= 0;) {
                    for (int i = (width >> 5) + 1; --i >= 0;) {
                        gr.drawImage(GameCanvas.images[1], leftX + (i << 5), topY + (j << 4), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 4:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                // A single column of images[6], one copy every 32 pixels down the height.
                for (int i = (height >> 5) + 1; --i >= 0;) {
                    gr.drawImage(GameCanvas.images[6], leftX, topY + (i << 5), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                for (int i = (width >> 5) + 1; --i >= 0;) {
                    // Steps 32 pixels between copies but slides only by tick modulo 16.
                    gr.drawImage(GameCanvas.images[7], leftX - 32 + (i << 5) + (GameCanvas.tick % 16), topY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 6:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                // The horizontal bar shows only while tick modulo 50 is from 26 to 49: red outer
                // lines, yellow inner lines and a white fill between them.
                if (GameCanvas.tick % 50 > 25) {
                    gr.setColor(254, 0, 0);
                    gr.drawLine(leftX, topY, leftX + width, topY);
                    gr.drawLine(leftX, topY + height - 1, leftX + width, topY + height - 1);
                    gr.setColor(254, 254, 64);
                    gr.drawLine(leftX, topY + 1, leftX + width, topY + 1);
                    gr.drawLine(leftX, topY + height - 2, leftX + width, topY + height - 2);
                    gr.setColor(255, 255, 255);
                    gr.fillRect(leftX, topY + 2, width, height - 4);
                }
                // An 8 by 14 window at each end shows a part of images[9] set by the -24 and -40
                // offsets, and it is drawn in every phase.
                gr.setClip(leftX, topY - 3, 8, 14);
                gr.drawImage(GameCanvas.images[9], leftX - 24, topY - 3, Graphics.TOP | Graphics.LEFT);
                gr.setClip(leftX + width - 8, topY - 3, 8, 14);
                gr.drawImage(GameCanvas.images[9], leftX + width - 40, topY - 3, Graphics.TOP | Graphics.LEFT);

                break;
            case 7:
                leftX = offsetX + x;
                topY = offsetY + y;
                gr.setClip(leftX, topY, width, height);
                // The vertical bar uses the opposite phase, tick modulo 50 below 25, so kinds 6
                // and 7 alternate.
                if (GameCanvas.tick % 50 < 25) {
                    gr.setColor(254, 0, 0);
                    gr.drawLine(leftX, topY, leftX, topY + height);
                    gr.drawLine(leftX + width - 1, topY, leftX + width - 1, topY + height);
                    gr.setColor(254, 254, 64);
                    gr.drawLine(leftX + 1, topY, leftX + 1, topY + height);
                    gr.drawLine(leftX + width - 2, topY, leftX + width - 2, topY + height);
                    gr.setColor(255, 255, 255);
                    gr.fillRect(leftX + 2, topY, width - 4, height);
                }
                // The 14 by 8 windows at the top and bottom ends show parts of images[9] at the
                // same x offset.
                gr.setClip(leftX - 3, topY, 14, 8);
                gr.drawImage(GameCanvas.images[9], leftX - 43, topY, Graphics.TOP | Graphics.LEFT);
                gr.setClip(leftX - 3, topY + height - 8, 14, 8);
                gr.drawImage(GameCanvas.images[9], leftX - 43, topY + height - 16, Graphics.TOP | Graphics.LEFT);

                break;
        }
    }

    /**
     * Edges are inclusive, so boxes that only touch count: a platform at x 0 with width 16
     * overlaps a box whose leftX is 16.
     */
    public final boolean overlaps(int leftX, int topY, int width0, int height0) {
        int rightX = x + width;
        int bottomY = y + height;

        if (leftX <= rightX && leftX + width0 >= x && topY <= bottomY && topY + height0 >= y) {
            return true;
        }
        return false;
    }
}
