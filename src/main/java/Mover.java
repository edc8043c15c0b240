/**
 * Runs a short timed animation per object whose update returns false once it has finished. The
 * constructor sets size, speeds and a timer from the type, and stores types 2, 3, 5 and 6 as type
 * 1. Each update counts timer down. When it reaches zero, timer is reset to period and step is
 * added to progress. Type 0 then ends once progress passes 48 and type 4 once it passes 64, while
 * types 1 and 7 set done but keep returning true. Type 7 also arcs under gravity. While update
 * returns true, the position moves by dx and dy.
 */
public final class Mover {

    public int x;
    public int y;
    public int dx;
    public int height;
    public int width;
    public int dy;
    public byte timer;
    public byte period;
    public byte progress;
    public byte step;
    /**
     * Set per type by the constructor; update never changes it.
     */
    public int offset;
    public boolean done;
    public int type;

    public Mover(int x0, int y0, byte type0) {
        x = x0;
        y = y0;
        width = 16;
        height = 16;
        type = type0;
        dy = 0;
        dx = 0;
        period = 3;
        timer = 3;
        step = 16;
        switch (type) {
            case 0:
                width = 16;
                height = 16;
                period = 3;
                progress = 0;
                step = 16;
                offset = 0;
                break;
            // Type 1 and the types stored as 1 have step 0, so progress stays fixed; with timer
            // 10, done turns true on the 10th update.
            case 1:
                width = 16;
                height = 10;
                timer = 10;
                progress = 0;
                step = 0;
                offset = 16;
                dy = -4;
                break;
            case 2:
                width = 32;
                height = 16;
                timer = 10;
                progress = 64;
                step = 0;
                offset = 0;
                dy = -2;
                type = 1;
                break;
            case 3:
                width = 32;
                height = 16;
                timer = 10;
                progress = 64;
                step = 0;
                offset = 16;
                dy = 2;
                type = 1;
                break;
            case 4:
                width = 16;
                height = 16;
                period = 3;
                progress = 32;
                step = 16;
                offset = 16;
                dy = 2;
                break;
            case 5:
                width = 12;
                height = 10;
                timer = 10;
                progress = 0;
                step = 0;
                offset = 26;
                dy = -4;
                type = 1;
                break;
            case 6:
                width = 16;
                height = 8;
                timer = 10;
                progress = 0;
                step = 0;
                offset = 32;
                dy = -4;
                type = 1;
                break;
            case 7:
                width = 8;
                height = 8;
                timer = 10;
                progress = 16;
                step = 0;
                offset = 32;
                dy = -8;
                // The parity of the start y picks the side: an even y sends it right at 6, an odd
                // y left at -6.
                if (y % 2 == 0) {
                    dx = 6;
                } else {
                    dx = -6;
                }
                break;
        }
        done = false;
    }

    public final boolean update() {
        // For type 0 (timer 3, step 16), progress reaches 16, 32, 48 and then 64 on the 12th
        // update, which passes 48 and returns false; type 4 starts at 32 and ends on the 9th
        // update at 80.
        timer--;
        if (timer == 0) {
            timer = period;
            // The cast is needed because byte addition gives an int; the progress values used here
            // stay well below 127.
            progress = (byte) (progress + step);
            switch (type) {
                case 0:
                    if (progress > 48) {
                        done = true;
                        return false;
                    }
                    break;
                case 1:
                    done = true;
                    break;
                case 4:
                    if (progress > 64) {
                        done = true;
                        return false;
                    }
                    break;
                case 7:
                    done = true;
                    break;
            }
        }
        // Gravity and drag for type 7: dy rises from -8 by 1 per update to 8. dx moves 1 toward 0
        // whenever the new dy is even, so a dx of 6 reaches 0 after 12 updates.
        if (type == 7) {
            if (dy < 8) {
                dy++;
            }
            if (dy % 2 == 0) {
                if (dx > 0) {
                    dx--;
                } else if (dx < 0) {
                    dx++;
                }
            }
        }
        x += dx;
        y += dy;
        return true;
    }
}
