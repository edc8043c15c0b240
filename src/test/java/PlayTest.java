/*
 * Gameplay tests that build a level, strip or place the pieces they need and step frames by hand.
 * They check walking, jumping and conveyors, enemy hits and deaths, collectibles and the level
 * change, the hazards, game over, bouncing, crawling and how long effects last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    static GameCanvas level(int n) {
        GameCanvas canvas = Phone.start().canvas;
        // Phone.start has already built level 0; this builds the level asked for and clears the
        // safe frames, so a hit counts at once.
        GameCanvas.buildLevel(n);
        GameCanvas.safeTimer = 0;
        return canvas;
    }

    // the level's first enemy of the type, alone in the field
    static Enemy alone(int type) {
        Enemy enemy = GameTest.firstOfType(type);
        // Removing enemies leaves enemiesLeft as it is, so the level is not counted as cleared.
        GameCanvas.enemies.removeAllElements();
        GameCanvas.enemies.addElement(enemy);
        return enemy;
    }

    /**
     * Holds the key for the given frames, then releases it; getKeyCode maps the game action to a
     * key for keyPressed.
     */
    static void press(GameCanvas canvas, int action, int frames) {
        canvas.keyPressed(canvas.getKeyCode(action));
        GameTest.steps(canvas, frames);
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    static int moverTypes() {
        int types = 0;
        for (int i = 0; i < GameCanvas.movers.size(); i++) {
            // One bit per mover type present, for example types 0, 1, 4 and 7 give 0x93.
            types |= 1 << ((Mover) GameCanvas.movers.elementAt(i)).type;
        }
        return types;
    }

    @Test
    public void playerWalksJumpsLandsAndIsCarried() {
        GameCanvas canvas = level(0);
        GameCanvas.enemies.removeAllElements();
        // Level 0 starts the player at 10, 92, standing on the floor whose top is at 112.
        GameTest.steps(canvas, 2);
        assertTrue(GameCanvas.onGround);
        press(canvas, Canvas.RIGHT, 1);
        assertEquals(12, GameCanvas.playerX);
        GameTest.steps(canvas, 3);
        assertEquals(12, GameCanvas.playerX); // released: it stands
        press(canvas, Canvas.UP, 5);
        assertFalse(GameCanvas.onGround);
        assertEquals(62, GameCanvas.playerY);
        // Eight frames right carry the falling player over the kind 1 conveyor at 32, 84, where it
        // lands at 84 - 20 = 64.
        press(canvas, Canvas.RIGHT, 8);
        assertTrue(GameCanvas.onGround);
        assertEquals(64, GameCanvas.playerY); // on the right conveyor
        int x = GameCanvas.playerX;
        GameTest.steps(canvas, 4);
        // Kind 1 pushes 1 pixel a frame with no key held.
        assertEquals(x + 4, GameCanvas.playerX);
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT)); // the other key's late release
        GameTest.steps(canvas, 2);
        // Walking left gives -2 and the conveyor +1, so two frames take 2 pixels back.
        assertEquals(x + 2, GameCanvas.playerX); // walks left against the conveyor
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
    }

    @Test
    public void touchingAnEnemyCostsOneLife() {
        GameCanvas canvas = level(0);
        Enemy crawler = alone(3);
        // Eight frames of contact cost only one life, because the first hit starts 40 safe frames.
        crawler.hits = 100;
        for (int i = 0; i < 8; i++) {
            GameCanvas.playerX = crawler.x;
            GameCanvas.playerY = crawler.y;
            canvas.step();
        }
        assertEquals(2, GameCanvas.lives);
        assertTrue((moverTypes() & 1 << 4) != 0);
    }

    @Test
    public void anEnemyWornDownDiesWithPointsAndEffects() {
        GameCanvas canvas = level(0);
        Enemy crawler = alone(3);
        for (int i = 0; i < 12 && !crawler.dead; i++) {
            GameCanvas.playerX = crawler.x;
            GameCanvas.playerY = crawler.y;
            canvas.step();
        }
        assertTrue(crawler.dead);
        assertFalse(GameCanvas.enemies.contains(crawler));
        assertEquals(100, GameCanvas.score);
        // Bits 0, 1 and 7 come from the crawler's death, and bit 4 from the hit on the player
        // touching it.
        assertEquals(1 << 0 | 1 << 1 | 1 << 4 | 1 << 7, moverTypes());
    }

    @Test
    public void takingEveryCollectibleClearsTheLevel() {
        GameCanvas canvas = level(0);
        // Puts the player on each collectible until none is left: 3 × 50 = 150 points.
        for (Enemy e; (e = GameTest.firstOfType(5)) != null;) {
            GameCanvas.playerX = e.x;
            GameCanvas.playerY = e.y;
            canvas.step();
        }
        assertEquals(150, GameCanvas.score);
        assertEquals(0, GameCanvas.enemiesLeft);
        assertTrue(GameCanvas.levelDone);
        // The 40-frame timer then builds level 1, whose table again holds three collectibles.
        GameTest.steps(canvas, 40);
        assertEquals(1, GameCanvas.level);
        assertFalse(GameCanvas.levelDone);
        assertEquals(3, GameCanvas.enemiesLeft);
    }

    @Test
    public void aLitLaserHurtsAndADarkOneLetsThrough() {
        GameCanvas canvas = level(1);
        GameCanvas.enemies.removeAllElements();
        GameCanvas.playerX = 94;
        // step then sees ticks 31 to 35, past 25 in the 50-frame cycle, when kind 7 is off; the
        // player walks through the non-solid hazard at x 96 from 94 to 104.
        GameCanvas.tick = 30; // dark
        press(canvas, Canvas.RIGHT, 5);
        assertEquals(104, GameCanvas.playerX);
        assertEquals(3, GameCanvas.lives);
        // step raises tick to 1, which is under 25, so the hazard is on.
        GameCanvas.tick = 0; // lit
        canvas.step();
        assertEquals(2, GameCanvas.lives);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() {
        GameCanvas canvas = level(0);
        GameCanvas.lives = 1;
        // A y past 128 counts as a fall; with one life left it ends the game, and 40 frames later
        // the name box is made.
        GameCanvas.playerY = 130; // out of the field
        canvas.step();
        assertEquals(0, GameCanvas.lives);
        assertTrue(GameCanvas.gameOver);
        assertTrue((moverTypes() & 1 << 1) != 0); // the falling game over
        GameTest.steps(canvas, 40);
        assertNotNull(canvas.nameBox); // asks for the name
    }

    @Test
    public void aBouncerBouncesOffThePlatforms() {
        GameCanvas canvas = level(0);
        Enemy bouncer = alone(0);
        for (int i = 0; i < 60; i++) {
            canvas.step();
            // The floor's top is at 112, and the test takes 16 as the bouncer's height.
            assertTrue(bouncer.y <= 112 - 16);
        }
    }

    @Test
    public void aCrawlerGoesRoundItsPlatform() {
        level(0);
        Enemy crawler = GameTest.firstOfType(3);
        Platform block = crawler.platform;
        int sides = 0;
        for (int i = 0; i < 80; i++) {
            crawler.update();
            // Bits for reaching the block's right, bottom, left and top sides; 15 means the
            // crawler went all the way round, and the inset box check keeps it off the block.
            sides |= (crawler.x == block.x + block.width ? 1 : 0) | (crawler.y == block.y + block.height ? 2 : 0)
                    | (crawler.x == block.x - 16 ? 4 : 0) | (crawler.y == block.y - 16 ? 8 : 0);
            assertFalse(block.overlaps(crawler.x + 1, crawler.y + 1, 13, 13));
        }
        assertEquals(15, sides);
    }

    @Test
    public void moversLastTheirTimes() {
        GameCanvas canvas = level(0);
        GameCanvas.enemies.removeAllElements();
        // Frames each mover type lasts, indexed by type.
        int[] lifeTimes = {12, 10, 10, 10, 9, 10, 10, 10};
        for (int type = 0; type < 8; type++) {
            GameCanvas.movers.addElement(new Mover(0, type, (byte) type));
            // Each mover is still there after one frame less than its life and gone after the
            // next; with no enemies and enemiesLeft unchanged, no other mover appears.
            GameTest.steps(canvas, lifeTimes[type] - 1);
            assertEquals("mover " + type, 1, GameCanvas.movers.size());
            canvas.step();
            assertEquals("mover " + type, 0, GameCanvas.movers.size());
        }
    }
}
