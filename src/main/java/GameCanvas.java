/*
 * Runs a one-screen platform game on a MIDP Canvas. A thread calls step about every 50 ms, and
 * step moves the player, updates the enemies and the short-lived Mover effects, scores deaths,
 * counts down the timers and then calls repaint. Nearly all game state is static and is shared by
 * step, paint, the key handlers and the tests; step, paint and newGame synchronize on the canvas.
 * buildLevel makes each level from flat int tables. Losing the last life or finishing the last
 * level calls endGame, whose timer leads to a name TextBox, and its OK command hands the name,
 * score and level to ScoreSubmitter.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    // levels in the 128 x 128 field; platforms: x, y, width, height, kind
    static final int[][] PLATFORMS = {
        {0, 112, 128, 16, 2, 0, 0, 8, 64, 4, 32, 84, 40, 6, 1, 80, 56, 32, 16, 3},
        {0, 112, 40, 16, 8, 64, 112, 64, 16, 8, 16, 84, 24, 6, 0, 96, 0, 8, 100, 7, 72, 56, 40, 8, 6},
        {0, 112, 128, 16, 3, 0, 0, 128, 8, 5, 8, 84, 32, 6, 1, 88, 84, 32, 6, 0, 48, 56, 32, 16, 3}
    };
    // enemies: x, y, speed, platform index (the platform a type 3 crawls round), type, variant
    static final int[][] ENEMIES = {
        {48, 60, 0, 0, 5, 0, 96, 30, 0, 0, 5, 0, 112, 88, 0, 0, 5, 0, 100, 40, 1, 0, 0, 0, 80, 40, 0, 3, 3, 0, 56, 30, 0, 0, 7, 0},
        {24, 60, 0, 0, 5, 0, 48, 70, 0, 0, 5, 0, 116, 90, 0, 0, 5, 0, 64, 24, 1, 0, 1, 0, 112, 8, 0, 0, 4, 0, 80, 90, 0, 0, 6, 0},
        {16, 60, 0, 0, 5, 0, 104, 60, 0, 0, 5, 0, 60, 20, 0, 0, 5, 0, 28, 128, 0, 0, 2, 0, 16, 40, 1, 0, 0, 0, 48, 40, 0, 4, 3, 0, 112, 16, 0, 0, 4, 0}
    };
    // the player's start in each level
    static final int[] START = {10, 92, 4, 92, 56, 92};

    // the score table account
    static final int SCORE_GAME = 7;
    /**
     * The constructor sets this and SCORE_GAME on ScoreSubmitter, and ScoreTest expects them in
     * the post as cid and gid.
     */
    static final int SCORE_PLAYER = 1;
    static final String SCORE_PASSWORD = "platform";

    /**
     * Never assigned in this class; step uses its display to show the name box, and commandAction
     * uses it to return to the canvas or to quit.
     */
    static Startup midlet;
    /**
     * Filled by the constructor from /image0.bin to /image9.bin; paint uses 0 for the player, 5 as
     * the enemy sheet and 8 as the effect sheet.
     */
    static Image[] images = new Image[10];
    /**
     * Frame counter, raised once per unpaused step; the hazards of kinds 6 and 7 take their on and
     * off phase from tick % 50.
     */
    static int tick;
    /**
     * Margins that center the 128 x 128 field on the screen, for example 24 and 40 on a 176 x 208
     * screen; they are negative on smaller screens.
     */
    static int offsetX;
    static int offsetY;
    static int playerX;
    static int playerY;
    /**
     * Vertical speed in pixels per frame, positive downwards: a jump sets -9, and gravity adds 1 a
     * frame up to 6.
     */
    static int playerDy;
    static int walk;        //-1 left, 1 right
    static int carry;       //conveyor push
    /**
     * Set only by a landing in movePlayer, and keyPressed starts a jump only while it is true.
     */
    static boolean onGround;
    /**
     * Collectibles still to take; step lowers it for each dead type 5 enemy and ends the level
     * when it reaches 0.
     */
    static int enemiesLeft;
    /**
     * Stops step from starting the level-end timer again on the frames after enemiesLeft has
     * reached 0.
     */
    static boolean levelDone;
    /**
     * True before the first game and after the last life or level; it halts the player and
     * enemies, while the movers and the timer still run.
     */
    static boolean gameOver;
    static int timer;       //frames to the next level or the name entry
    static int safeTimer;   //frames the player can't be hit
    static int lives;
    static int score;
    static int level;
    static Vector platforms = new Vector();
    static Vector enemies = new Vector();
    /**
     * Short-lived effects that step advances every frame, even after game over, until update
     * returns false or done is set.
     */
    static Vector movers = new Vector();
    /**
     * Null until a name is confirmed, so paint and keyPressed can tell whether a score is being or
     * has been sent.
     */
    static ScoreSubmitter submitter;

    /**
     * The loop in run keeps going only while this still names the running thread; stop sets it to
     * null.
     */
    Thread thread;
    boolean paused;
    Command exitCommand = new Command("Exit", Command.EXIT, 1);
    Command okCommand = new Command("OK", Command.OK, 1);
    TextBox nameBox;

    public GameCanvas() throws IOException {
        // All ten images share one palette, which is loaded once here and used for each image.
        PngLoader loader = new PngLoader("/palette.bin");
        for (int i = 0; i < images.length; i++) {
            images[i] = loader.loadImage("/image" + i + ".bin");
        }
        offsetX = (getWidth() - 128) / 2;
        offsetY = (getHeight() - 128) / 2;
        // Starting in the game-over state makes the first setup call newGame.
        gameOver = true;
        ScoreSubmitter.setGameId(SCORE_GAME);
        ScoreSubmitter.setPlayerId(SCORE_PLAYER);
        ScoreSubmitter.setPassword(SCORE_PASSWORD);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * Starts the loop thread only when none is set, and starts a new game only after game over, so
     * a resumed game carries on where it paused.
     */
    public final void setup() {
        paused = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        if (gameOver) {
            newGame();
        }
    }

    /**
     * step does nothing while paused; the repaint puts PAUSED on the screen.
     */
    public final void pauseGame() {
        paused = true;
        repaint();
    }

    /**
     * The loop notices this only after its current step and sleep, so a caller that needs the
     * thread gone must join it, as Phone.stopLoop does.
     */
    public final void stop() {
        thread = null;
    }

    public final void run() {
        Thread current = Thread.currentThread();
        while (thread == current) {
            step();
            try {
                // 50 ms between frames gives at most 20 frames a second, so each 40-frame timer
                // lasts about two seconds or more.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public final synchronized void newGame() {
        lives = 3;
        score = 0;
        gameOver = false;
        // Clearing the submitter puts paint back to GAME OVER for the next game over, until a new
        // name is sent.
        submitter = null;
        buildLevel(0);
    }

    /**
     * Static so that tests can jump to any level; it rebuilds everything from row n of each table,
     * but leaves lives, score, safeTimer and walk as they are.
     */
    public static final void buildLevel(int n) {
        level = n;
        levelDone = false;
        timer = 0;
        enemiesLeft = 0;
        platforms = new Vector();
        enemies = new Vector();
        int[] data = PLATFORMS[n];
        // Five ints per platform: in level 0 the first group 0, 112, 128, 16, 2 is a 128-wide
        // floor whose top is at y 112.
        for (int i = 0; i < data.length; i += 5) {
            platforms.addElement(new Platform(data[i], data[i + 1], data[i + 2], data[i + 3], (byte) data[i + 4]));
        }
        data = ENEMIES[n];
        for (int i = 0; i < data.length; i += 6) {
            Enemy enemy = new Enemy(data[i], data[i + 1], data[i + 2], data[i + 3], (byte) data[i + 4], data[i + 5]);
            if (enemy.type == 3) {
                // Type 3 enemies find their platform by the fourth int, so all platforms must be
                // built first; in level 0 the index 3 gives the block at 80, 56.
                enemy.platform = (Platform) platforms.elementAt(data[i + 3]);
            }
            enemies.addElement(enemy);
        }
        movers = new Vector();
        // START keeps each level's x and y side by side at 2n and 2n + 1, so level 1 starts at 4,
        // 92.
        playerX = START[n << 1];
        playerY = START[(n << 1) + 1];
        playerDy = 0;
    }

    /**
     * Used both for the last life and for the last level; step shows the name box when this
     * 40-frame timer runs out.
     */
    public static final void endGame() {
        gameOver = true;
        timer = 40;
        movers.addElement(new Mover(48, 40, (byte) 3));
    }

    public static final void onPlayerHit() {
        // Hits are ignored during the 40 safe frames after a hit and after game over, so one touch
        // costs at most one life.
        if (safeTimer > 0 || gameOver) {
            return;
        }
        lives--;
        safeTimer = 40;
        movers.addElement(new Mover(playerX, playerY, (byte) 4));
        if (lives == 0) {
            endGame();
        }
    }

    // the first solid platform the box touches
    public static final Platform solidAt(int x, int y, int width, int height) {
        // Walks the list backwards, so where solid platforms overlap, the one added later is
        // returned. Kinds 5, 6 and 7 are left out because they hurt instead of blocking.
        for (int i = platforms.size(); --i >= 0;) {
            Platform p = (Platform) platforms.elementAt(i);
            if ((p.kind < 5 || p.kind == 8) && p.overlaps(x, y, width, height)) {
                return p;
            }
        }
        return null;
    }

    public static final void movePlayer() {
        // The conveyor push from the last frame's landing adds to walking: walking right on a kind
        // 1 conveyor moves 3 pixels a frame, and walking left moves 1.
        int move = walk * 2 + carry;
        playerX += move;
        if (solidAt(playerX, playerY, 19, 19) != null) {
            // The whole move is undone instead of stopping at the edge, so the player can halt a
            // few pixels short of a wall.
            playerX -= move;
        }
        // 108 keeps the 20-pixel-wide sprite inside the 128-wide field.
        playerX = Math.max(0, Math.min(108, playerX));
        if (playerDy < 6) {
            playerDy++;
        }
        playerY += playerDy;
        onGround = false;
        // Cleared every frame, so the push lasts only while the player stands on a conveyor.
        carry = 0;
        Platform p = solidAt(playerX, playerY, 19, 19);
        if (p != null) {
            if (playerDy > 0) {
                // The feet go on the platform's top, for example 84 - 20 = 64 on level 0's
                // conveyor.
                playerY = p.y - 20;
                onGround = true;
                carry = p.kind == 0 ? -1 : p.kind == 1 ? 1 : 0;
            } else {
                // Rising into a platform puts the head just under it, and the zeroed speed lets
                // gravity take over.
                playerY = p.y + p.height + 1;
            }
            playerDy = 0;
        }
        // Kind 5 always hurts; kind 6 hurts on ticks 26 to 49 of each 50 and kind 7 on ticks 0 to
        // 24, so the two kinds alternate.
        for (int i = platforms.size(); --i >= 0;) {
            p = (Platform) platforms.elementAt(i);
            if (p.overlaps(playerX, playerY, 19, 19)
                    && (p.kind == 5 || (p.kind == 6 && tick % 50 > 25) || (p.kind == 7 && tick % 50 < 25))) {
                onPlayerHit();
            }
        }
        if (playerY > 128) { // fell out of the field
            // Clearing the safe frames makes every fall cost a life before the player is put back
            // at the level's start.
            safeTimer = 0;
            onPlayerHit();
            playerX = START[level << 1];
            playerY = START[(level << 1) + 1];
            playerDy = 0;
        }
    }

    // one frame of the game
    public final synchronized void step() {
        // Returning before tick++ freezes the hazards, the timers and the movers during a pause.
        if (paused) {
            return;
        }
        tick++;
        if (safeTimer > 0) {
            safeTimer--;
        }
        if (!gameOver) {
            movePlayer();
            // Backwards, so that removing a dead enemy at i leaves the enemies still to visit
            // where they are.
            for (int i = enemies.size(); --i >= 0;) {
                Enemy e = (Enemy) enemies.elementAt(i);
                e.update();
                Platform p;
                // A type 0 enemy that falls into a solid platform is put on top of it and gets dy
                // -8.
                if (e.type == 0 && e.dy > 0 && (p = solidAt(e.x, e.y, e.width, e.height)) != null) { // bounce
                    e.y = p.y - e.height;
                    e.dy = -8;
                }
                if (e.dead) {
                    enemies.removeElementAt(i);
                    // Types below 5 give 100 points and four effects, type 5 gives 50 and counts
                    // toward clearing the level, type 6 gives a life, and any other type gives
                    // 500.
                    if (e.type < 5) {
                        score += 100;
                        movers.addElement(new Mover(e.x, e.y, (byte) 0));
                        movers.addElement(new Mover(e.x, e.y, (byte) 1));
                        movers.addElement(new Mover(e.x, e.y, (byte) 7));
                        movers.addElement(new Mover(e.x, e.y + 1, (byte) 7));
                    } else if (e.type == 5) {
                        score += 50;
                        enemiesLeft--;
                        movers.addElement(new Mover(e.x, e.y, (byte) 5));
                    } else if (e.type == 6) {
                        lives++;
                        movers.addElement(new Mover(e.x, e.y, (byte) 6));
                    } else {
                        score += 500;
                        movers.addElement(new Mover(e.x, e.y, (byte) 1));
                    }
                }
            }
            // levelDone makes this fire once per level; after the 40-frame timer the next level is
            // built.
            if (enemiesLeft == 0 && !levelDone) {
                levelDone = true;
                timer = 40;
                movers.addElement(new Mover(48, 64, (byte) 2));
            }
        }
        for (int i = movers.size(); --i >= 0;) {
            Mover m = (Mover) movers.elementAt(i);
            if (!m.update() || m.done) {
                movers.removeElementAt(i);
            }
        }
        // The timer counts only while set. At 0 it shows the name box after game over, builds the
        // next level, or ends the game after the last level, and endGame sets the timer again, so
        // the name box follows 40 frames later.
        if (timer > 0 && --timer == 0) {
            if (gameOver) {
                nameBox = new TextBox("NAME", "", 12, TextField.ANY);
                nameBox.addCommand(okCommand);
                nameBox.setCommandListener(this);
                midlet.display.setCurrent(nameBox);
            } else if (level + 1 < PLATFORMS.length) {
                buildLevel(level + 1);
            } else {
                endGame();
            }
        }
        repaint();
    }

    /**
     * Synchronized with step, so a frame is never drawn half-updated.
     */
    public final synchronized void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setClip(0, 0, width, height);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        for (int i = platforms.size(); --i >= 0;) {
            ((Platform) platforms.elementAt(i)).paint(g, offsetX, offsetY);
        }
        g.setClip(0, 0, width, height);
        for (int i = enemies.size(); --i >= 0;) {
            Enemy e = (Enemy) enemies.elementAt(i);
            // Clipping to the enemy's box and shifting the sheet left by frame and up by facing
            // shows one cell of images[5]; the movers below use images[8] the same way.
            g.setClip(offsetX + e.x, offsetY + e.y, e.width, e.height);
            g.drawImage(images[5], offsetX + e.x - e.frame, offsetY + e.y - e.facing, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = movers.size(); --i >= 0;) {
            Mover m = (Mover) movers.elementAt(i);
            g.setClip(offsetX + m.x, offsetY + m.y, m.width, m.height);
            g.drawImage(images[8], offsetX + m.x - m.progress, offsetY + m.y - m.offset, Graphics.TOP | Graphics.LEFT);
        }
        // Reset because each sprite draw above narrowed the clip.
        g.setClip(0, 0, width, height);
        // While safe, the player is shown for two frames out of every four; with safeTimer at 0 it
        // is always shown.
        if (safeTimer % 4 < 2) { // blinks while safe
            g.drawImage(images[0], offsetX + playerX, offsetY + playerY, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 255, 255);
        g.drawString("SCORE " + score + "  LIVES " + lives + "  L" + (level + 1), 0, 0, Graphics.TOP | Graphics.LEFT);
        // PAUSED comes first, and play shows no message. After game over the text follows the
        // submitter: not yet made, still sending, or done.
        String message = paused ? "PAUSED" : !gameOver ? null : submitter == null ? "GAME OVER"
                : submitter.done ? "SCORE SENT" : "SENDING";
        if (message != null) {
            g.drawString(message, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT) {
            walk = -1;
        } else if (action == RIGHT) {
            walk = 1;
        } else if (action == FIRE && gameOver && submitter != null && submitter.done) {
            newGame();
        } else if ((action == UP || action == FIRE) && onGround) {
            // With gravity of 1 a frame, -9 rises 8 + 7 + 6 + 5 + 4 = 30 pixels in five frames,
            // from 92 to 62 in PlayTest.
            playerDy = -9;
        }
    }

    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        // Only the key of the current direction stops walking, so a late release of right after
        // pressing left keeps the player walking left.
        if ((action == LEFT && walk < 0) || (action == RIGHT && walk > 0)) {
            walk = 0;
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.quit();
        } else if (c == okCommand) {
            ScoreSubmitter.payload = null; // never send an old entry again
            // The level goes as a 1-based string, so level index 1 is sent as 2.
            ScoreSubmitter.submitScore(nameBox.getString(), score, Integer.toString(level + 1));
            submitter = new ScoreSubmitter();
            submitter.send();
            // Puts the canvas back in place of the name box; paint then shows SENDING until the
            // submitter is done.
            midlet.display.setCurrent(this);
        }
    }
}
