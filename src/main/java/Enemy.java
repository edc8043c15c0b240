/**
 * Simulates one enemy per call to update. The constructor uses the type byte to set size,
 * hitpoints, starting speeds and an animation range. Each update steps a back-and-forth frame
 * counter, applies the movement rule for that type, checks contact against the player position
 * read from GameCanvas, and only then adds dx and dy to the position. Type 0 bounces between x 0
 * and 112 under gravity, type 1 sways sideways while bobbing, type 2 rises and returns to its
 * spawn height, type 3 circles the edges of its platform, type 4 homes in on the player, and types
 * 5 to 7 only change dy.
 */
public final class Enemy {

    int x;		//current x position
    int y;		//current y position
    int height; 	//height
    int width; 	//width	
    int hits; 	//hitpoints
    int dx;		//current x speed
    int dy;		//current y speed
    /**
     * Its use depends on type: types 1 and 5 to 7 add it to dy each update, flipping its sign at
     * the dy limits, and type 2 keeps the spawn y in it.
     */
    int step;
    /**
     * Type 2 uses 0 while waiting and 3 while rising; update skips its contact checks whenever
     * this is 1.
     */
    int state;
    /**
     * Countdown in updates before a type 2 enemy starts rising: 20 at first, then 4 after each
     * return.
     */
    int timer;
    /**
     * Which edge of the platform a type 3 enemy is travelling, from 0 to 3; the constructor takes
     * its start value from the speed argument.
     */
    int stage;
    boolean dead;
    byte type;		//enemy kind
    Platform platform;
    /**
     * Number of extra updates each frame is held; the counter below counts down from it.
     */
    byte frameDelay;
    byte frameCounter;
    int frame;
    /**
     * frame moves by frameStep between minFrame and maxFrame and reverses at each end; when
     * frameStep is 0 it stays put.
     */
    int minFrame;
    int maxFrame;
    int frameStep;
    /**
     * Set to 0 when moving left and 16 when moving right by the moving types; types 6 and 7 fix it
     * at 16 and 36.
     */
    int facing;
    int variant;

    /**
     * speed gives the doubled horizontal speed for types 0 and 1 and the starting stage for type
     * 3; other types ignore it.
     */
    public Enemy(int spawnX, int spawnY, int speed, int platformIndex, byte type0, int variant0) { //initialize
        type = type0;
        variant = variant0;
        width = 16;
        height = 16;
        x = spawnX;
        y = spawnY;
        dx = 0;
        dy = 0;
        frameDelay = 3;
        frameCounter = 0;
        state = 0;
        dead = false;
        switch (type) {
            case 0:
                minFrame = 0;
                frameStep = 0;
                maxFrame = 0;
                state = 0;
                hits = 12;
                // Starts type 0 with an upward speed of 8; update adds 1 per tick, so after 14
                // updates it falls at the cap of 6.
                dy = -8;
                // Doubling by shift: a speed of 3 gives dx 6.
                dx = speed << 1;
                step = 2;
                break;
            case 1:
                hits = 12;
                minFrame = 0;
                frameStep = 16;
                maxFrame = 16;
                dx = speed << 1;
                step = 1;
                height = 13;
                break;
            case 2:
                hits = 8;
                height = 20;
                minFrame = 0;
                frameStep = 0;
                maxFrame = 0;
                facing = 0;
                timer = 20;
                // Keeps the spawn y so update can put the enemy back there after it rises past y
                // -200.
                step = y;
                break;
            case 3:
                hits = 8;
                minFrame = 0;
                frameStep = 16;
                maxFrame = 16;
                frameDelay = 1;
                this.stage = speed;
                break;
            case 4:
                hits = 8;
                minFrame = 0;
                frameStep = 16;
                maxFrame = 32;
                frameDelay = 1;
                break;
            case 5:
                width = 10;
                height = 18;
                // Only type 5 adds to the shared GameCanvas.enemiesLeft count.
                GameCanvas.enemiesLeft++;
                dy = 1;
                step = 1;
                break;
            case 6:
                minFrame = 16;
                facing = 16;
                frameStep = 0;
                maxFrame = 16;
                hits = 16;
                width = 16;
                height = 16;
                break;
            case 7:
                minFrame = 0;
                maxFrame = 0;
                hits = 16;
                facing = 36;
                width = 16;
                height = 12;
                break;
        }
        frame = minFrame;
    }

    public final void update() {
        int playerY = GameCanvas.playerY;
        int playerX = GameCanvas.playerX;

        // With min 0, max 32, step 16 and delay 1, frame goes 16, 32, 16, 0, 16 and so on, each
        // value held for two updates.
        if (frameCounter > 0) {
            frameCounter--;
        } else {
            frameCounter = frameDelay;
            frame += frameStep;
            if (frame >= maxFrame) {
                frameStep = -frameStep;
                frame = maxFrame;
            } else if (frame <= minFrame) {
                frameStep = -frameStep;
                frame = minFrame;
            }
        }
        switch (type) {
            case 0:
                if (dx < 0) {
                    facing = 0;
                } else {
                    facing = 16;
                }
                if (x < 0) {
                    x = 0;
                    dx = -dx;
                }
                // Keeps type 0 inside x 0 to 112, reversing dx at either limit.
                if (x > 112) {
                    x = 112;
                    dx = -dx;
                }
                if (dy < 6) {
                    dy++;
                }
                break;
            case 1:
                // Speeds up by 1 per update to at most 2 in the current direction, and drops to
                // speed 1 the other way once x passes 96 or falls below 16.
                if (dx > 0) {
                    if (dx < 2) {
                        dx++;
                    }
                    if (x > 96) {
                        dx = -1;
                    }
                } else {
                    if (dx > -2) {
                        dx--;
                    }
                    if (x < 16) {
                        dx = 1;
                    }
                }
                // With step 1 from dy 0, dy runs 1, 2, 1, 0, -1, -2, -1, so the vertical speed
                // swings between -2 and 2.
                if (dy == 2 || dy == -2) {
                    step = -step;
                }
                dy += step;
                if (dx < 0) {
                    facing = 0;
                } else {
                    facing = 16;
                }
                break;
            case 2:
                // State 0 counts the timer down; at zero it switches to state 3, which speeds up
                // upward by 1 per update to 6 until y is below -200, then returns to the spawn y
                // and waits 4 updates.
                if (state == 0) {
                    if (timer > 0) {
                        timer--;
                    } else {
                        dy = 0;
                        state = 3;
                    }
                }
                if (state == 3) {
                    if (dy > -6) {
                        dy--;
                    }
                    if (y < -200) {
                        timer = 4;
                        state = 0;
                        y = step;
                        dy = 0;
                    }
                }
                break;
            case 3:
                if (platform != null) {
                    // Moves 2 pixels per update right along the top, then down, left and up again;
                    // each time an edge is passed, the position is set to that edge and stage
                    // moves on, wrapping from 3 back to 0.
                    switch (stage) {
                        case 0:
                            if (x > platform.x + platform.width) {
                                dx = 0;
                                stage++;
                                x = platform.x + platform.width;
                            } else {
                                dx = 2;
                            }
                            break;
                        case 1:
                            if (y > platform.y + platform.height) {
                                dy = 0;
                                stage++;
                                y = platform.y + platform.height;
                            } else {
                                dy = 2;
                            }
                            break;
                        case 2:
                            if (x < platform.x - 16) {
                                dx = 0;
                                stage++;
                                x = platform.x - height;
                            } else {
                                dx = -2;
                            }
                            break;
                        case 3:
                            if (y < platform.y - 16) {
                                dy = 0;
                                stage = 0;
                                y = platform.y - height;
                            } else {
                                dy = -2;
                            }
                            break;
                    }
                }
                break;
            case 4:
                // On each axis dx and dy change by 1 per update toward the player, each capped at
                // 2 either way.
                if (playerX < x && dx > -2) {
                    dx--;
                }
                if (playerX > x && dx < 2) {
                    dx++;
                }
                if (playerY < y && dy > -2) {
                    dy--;
                }
                if (playerY > y && dy < 2) {
                    dy++;
                }
                if (dx < 0) {
                    facing = 0;
                } else {
                    facing = 16;
                }
                break;
            case 5:
                // With step 1 or -1, dy swings between -3 and 3, because the sign only flips after
                // the limit of 2 is passed.
                dy += step;
                if (dy > 2) {
                    step = -1;
                }
                if (dy < -2) {
                    step = 1;
                }
                break;
            case 6:
                dy += step;
                if (dy > 2) {
                    step = -1;
                }
                if (dy < -2) {
                    step = 1;
                }
                break;
            case 7:
                dy += step;
                if (dy > 2) {
                    step = -1;
                }
                if (dy < -2) {
                    step = 1;
                }
                break;
        }

        // No contact is checked while the level is done or while state is 1.
        if (state != 1 && !GameCanvas.levelDone) {
            // The player is treated as a 20 by 20 box from playerX, playerY, and edges count when
            // they touch: an enemy at x 50 with width 16 is touched horizontally by any playerX
            // from 30 to 66.
            if (playerY + 20 >= y && playerY <= y + height) {
                if (playerX + 20 >= x && playerX <= x + width) {
                    // Types below 5 hurt the player and lose one hit, and die only when hits
                    // reaches exactly 0. Types 5 to 7 are simply flagged dead.
                    if (type < 5) {
                        GameCanvas.onPlayerHit();
                        hits--;
                        if (hits == 0) {
                            dead = true;
                        }
                        // Pushes frame past maxFrame for a hit frame; the next animation step
                        // clamps it back to maxFrame.
                        frame = maxFrame + width;
                    } else {
                        dead = true;
                    }
                }
            }
            // A second band runs from height pixels above the enemy's top to 4 pixels below it.
            // There a type below 5 loses a hit without calling onPlayerHit, and dies on the first
            // touch after hits is 0. Both bands can trigger in one update.
            if (type < 5 && playerY + 20 >= y - height && playerY <= y + 4) {
                if (playerX + 20 >= x && playerX <= x + width) {
                    if (hits > 0) {
                        hits--;
                        frame = maxFrame + width;
                    } else {
                        dead = true;
                    }
                }
            }
        }
        // The move is applied after the contact checks, so those checks use the position from
        // before this update.
        x += dx;
        y += dy;
    }
}
