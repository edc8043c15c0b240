/*
 * JUnit tests that start the game through Phone, then call step directly so that each frame is
 * deterministic. They check level building, frame updates, pausing and resuming, painting, image
 * loading and platform placement. All tests share GameCanvas's static state, so each starts from
 * Phone.start or PlayTest.level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {

    /**
     * Returns the first enemy of that type in list order, or null if the level has none.
     */
    static Enemy firstOfType(int type) {
        for (int i = 0; i < GameCanvas.enemies.size(); i++) {
            Enemy e = (Enemy) GameCanvas.enemies.elementAt(i);
            if (e.type == type) {
                return e;
            }
        }
        return null;
    }

    /**
     * Runs frames on the test's thread; Phone.start has already stopped the loop thread, so only
     * these steps advance the game.
     */
    static void steps(GameCanvas canvas, int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.step();
        }
    }

    @Test
    public void startLoadsImagesAndBuildsLevelOne() {
        Phone.start();
        for (int i = 0; i < 10; i++) {
            assertNotNull("image " + i, GameCanvas.images[i]);
        }
        assertEquals(20, GameCanvas.images[0].getWidth());
        assertEquals(0, GameCanvas.level);
        // Level 0's tables hold 20 platform ints and 36 enemy ints: 4 platforms and 6 enemies, 3
        // of them collectibles.
        assertEquals(4, GameCanvas.platforms.size());
        assertEquals(6, GameCanvas.enemies.size());
        assertEquals(3, GameCanvas.enemiesLeft);
        assertEquals(3, GameCanvas.lives);
    }

    @Test
    public void framesMoveEnemiesAndMovers() {
        GameCanvas canvas = Phone.start().canvas;
        Enemy bouncer = firstOfType(0);
        int x = bouncer.x;
        int tick = GameCanvas.tick;
        Mover mover = new Mover(40, 40, (byte) 1);
        GameCanvas.movers.addElement(mover);
        canvas.step();
        assertEquals(tick + 1, GameCanvas.tick);
        // One frame moves the bouncer 2 pixels and lifts the type 1 mover 4 pixels; ten frames in
        // all remove the mover.
        assertEquals(x + 2, bouncer.x);
        assertEquals(36, mover.y);
        steps(canvas, 9);
        assertTrue(GameCanvas.movers.isEmpty());
    }

    @Test
    public void pauseHoldsFramesAndSetupResumes() {
        Startup midlet = Phone.start();
        midlet.pauseApp();
        Enemy crawler = firstOfType(3);
        int x = crawler.x;
        int tick = GameCanvas.tick;
        // While paused, these five steps change neither tick nor the crawler.
        steps(midlet.canvas, 5);
        assertEquals(tick, GameCanvas.tick);
        assertEquals(x, crawler.x);
        midlet.startApp();
        // The loop is stopped again, so that only the test's step below raises tick.
        Phone.stopLoop(midlet.canvas);
        assertEquals(0, GameCanvas.level); // the game goes on, not anew
        assertTrue(crawler == firstOfType(3));
        tick = GameCanvas.tick;
        midlet.canvas.step();
        assertEquals(tick + 1, GameCanvas.tick);
    }

    @Test
    public void paintDrawsTheLevel() {
        GameCanvas canvas = PlayTest.level(0);
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Samples the floor at field point 64, 120, then the middle of the player.
        image.getRGB(pixel, 0, 1, GameCanvas.offsetX + 64, GameCanvas.offsetY + 120, 1, 1);
        assertEquals(0x28a028, pixel[0] & 0xffffff); // the ground tile
        image.getRGB(pixel, 0, 1, GameCanvas.offsetX + GameCanvas.playerX + 10, GameCanvas.offsetY + GameCanvas.playerY + 10, 1, 1);
        assertEquals(0xffdc00, pixel[0] & 0xffffff); // the player
    }

    @Test
    public void pngLoaderRebuildsImagesFromTheSharedPalette() {
        Phone.start();
        PngLoader loader = new PngLoader("/palette.bin");
        Image image = loader.loadImage("/image9.bin");
        assertEquals(56, image.getWidth());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 50, 10, 1, 1);
        assertEquals(0xc800c8, pixel[0] & 0xffffff);
        // A missing resource gives null instead of an exception.
        assertNull(loader.loadImage("/missing.bin"));
    }

    @Test
    public void platformsAtTheTopEdgeReachTheScreenTop() {
        Phone.start();
        Platform wall = (Platform) GameCanvas.platforms.elementAt(1);
        // The level 0 platform of kind 4 at y 0 is stretched up to the screen's top edge, while a
        // kind 1 platform at y 0 keeps its place and height.
        assertEquals(-GameCanvas.offsetY, wall.y);
        assertEquals(64 + GameCanvas.offsetY, wall.height);
        Platform conveyor = new Platform(0, 0, 16, 8, (byte) 1);
        assertEquals(0, conveyor.y);
        assertEquals(8, conveyor.height);
    }
}
