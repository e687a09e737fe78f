/*
 * Simulates one moving object whose whole state lives in static fields: a fixed-point position
 * with 8 fractional bits, a height, a ground speed with a per-frame decay, a vertical speed and a
 * heading kept in 0..255. The launch methods (reset, advance, advanceFast, fire, start, placeAt)
 * set heading and speed through setSpeed and clear timers shared on Battle. update is then called
 * once per frame to apply gravity and bounces, step along the heading, and react to fixed tile
 * rows and columns by deflecting, stopping or calling Battle's restart methods. readState and
 * writeState must keep the same field order, and every instance shares one state except ceiling
 * and turnTimer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Drawable {
    public static int heading;
    /**
     * Position in 1/256 tile units; posX >> 8 and posY >> 8 give the tile coordinates update tests
     * against.
     */
    public static int posX;
    public static int posY;
    /**
     * Height above ground; update keeps it in 0..4864, or 0..6144 once boosted.
     */
    public static int height;
    /**
     * Added to height each frame and reduced by 160; zero means no vertical motion at all.
     */
    private static int verticalSpeed;
    /**
     * Subtracted from speed once per update; setSpeed derives it and boost overrides it with 70.
     */
    private static int speedDecay;
    /**
     * Set when decay drives speed below zero; read by isStalledBelow.
     */
    private static boolean stopped;
    public static int frameCounter;
    private static boolean boosted;
    /**
     * Index 0 is the current position and indices 1 and 2 are the predicted positions from
     * computeTrail.
     */
    public static int[] trailX;
    public static int[] trailY;
    private static SpriteSheet sprite;
    /**
     * Ground distance per frame in 1/256 tile units; setSpeed caps it at 2048.
     */
    public static int speed;

    /**
     * Both tables are indexed by the dirX or dirY value that update picks when deflecting, plus 2
     * for the upper half of the field.
     */
    private static int[] cardinalHeadings;
    private static int[] diagonalHeadings;
    /**
     * Height at or below which update applies its tile rules; update rerolls it every frame as
     * (randomInt(6) + 17) << 8, so 4352 equals the low end 17 << 8.
     */
    public int ceiling;
    /**
     * Distance left before another deflection can trigger; set to 1024 (four tiles) and reduced by
     * each slice travelled.
     */
    private int turnTimer;


    public Projectile() {
        this.ceiling = 4352;
        this.turnTimer = 0;
        // 28800 and 38784 are tiles 112.5 and 151.5, which sit on the x split at 112 and the y
        // split at 151 used by update.
        setPosition(28800, 38784, 0);
        setHeading(0);
        setSpeed(0, 0, 80);
    }

    /**
     * delay goes to cursorA and dir to cursorB; setSpeed(3, 0, 120) gives speed 768, decay 120 and
     * no vertical speed.
     */
    public final void reset(int dir, int d, int delay) {
        Battle.cursorA = delay;
        Battle.cursorB = dir;
        setHeading(d);
        setSpeed(3, 0, 120);
        Battle.turnIndex = heading;
        Battle.curlTimer = 0;
        Battle.liftTimer = 0;
        Battle.pendingCurl = 0;
        Battle.pendingLift = 0;
        frameCounter = 0;
        boosted = false;
    }

    public final void advance(int charMode, int curId, int dir, int delay, boolean sample, boolean snd) {
        // Phase is read before fire runs, because fire sets it to 7; the countdown below depends
        // on the earlier phase.
        int p = Battle.phase;
        if (Battle.phase == 2 && snd) {
            this.advanceFast(charMode, curId, dir, delay, sample, snd);
            return;
        }
        // The negated delay lets fire add 2 to the strength in phases 3 and 5; 768 is a positive
        // vertical argument, so setSpeed gives a vertical speed of 768.
        this.fire(charMode, curId, dir, -delay, 768, snd, 294);
        if (sample) {
            Battle.curlTimer = 0;
            Battle.liftTimer = 0;
        }
        if (p == 2) {
            Battle.countdownTimer = 10;
        }
    }

    /**
     * The arguments arrive in advance's order, so advance's dir lands in curId and delay in delay.
     */
    public final void advanceFast(int charMode, int cursor, int curId, int delay, boolean vertical, boolean snd) {
        int p = Battle.phase;
        int dir = 3;
        if (p == 2) {
            dir = 4;
        }
        this.fire(charMode, cursor, curId, delay, dir << 8, snd, 294);
        // Set after fire, because fire clears pendingLift; the stored value is 768 or 1024, while
        // the vertical speed itself is 768 either way.
        Battle.pendingLift = dir << 8;
        Battle.liftTimer = 12;
        if (p == 2) {
            Battle.countdownTimer = 10;
        }
    }

    /**
     * The parameter heading shadows the static field and is only the vertical argument to
     * setSpeed; Projectile.heading is the real direction.
     */
    public final void fire(int charMode, int d, int curId, int delay, int heading, boolean setSpeed, int sound) {
        GameResources.playSound(sound);
        Battle.pending = true;
        Battle.cursorA = curId;
        Battle.cursorB = charMode;
        Battle.countdownTimer = 5;
        Agent.flash = true;
        setHeading(d);
        Battle.running = true;
        // A negative delay marks the caller; for example, -4 in phase 3 becomes 6, so setSpeed
        // gives speed 1536.
        if (delay < 0) {
            delay = -delay;
            if (Battle.phase == 3) {
                ++heading;
                delay += 2;
            }
            if (Battle.phase == 5) {
                ++heading;
                delay += 2;
            }
        }
        // In phase 4 the vertical argument becomes 1, and a straight heading of 128 or 0 is bent 8
        // steps to one side depending on Battle.mirrored.
        if (Battle.phase == 4) {
            heading = 1;
            if (d == 128) {
                if (Battle.mirrored) {
                    setHeading(120);
                } else {
                    setHeading(136);
                }
            } else if (d == 0) {
                if (Battle.mirrored) {
                    setHeading(8);
                } else {
                    setHeading(248);
                }
            }
        }
        // In phase 3 a heading of 192 or 64 is bent 3 steps, and charMode picks the side.
        if (Battle.phase == 3) {
            if (Projectile.heading == 192) {
                setHeading(195);
                if (charMode != 1) {
                    setHeading(189);
                }
            } else if (Projectile.heading == 64) {
                setHeading(67);
                if (charMode == 1) {
                    setHeading(61);
                }
            }
        }
        setSpeed(delay, heading, 80);
        // Curl and lift timers run only for a rising launch without setSpeed, outside phases 1 and
        // 4.
        if (heading > 0 && !setSpeed && Battle.phase != 4 && Battle.phase != 1) {
            Battle.curlTimer = 12;
            Battle.liftTimer = 12;
        } else {
            Battle.curlTimer = 0;
            Battle.liftTimer = 0;
        }
        // Phase 7 enables the out-of-play checks in update.
        Battle.phase = 7;
        Battle.turnIndex = Projectile.heading;
        frameCounter = 0;
        Battle.pendingCurl = 0;
        Battle.pendingLift = 0;
        boosted = false;
        if (charMode == 1) {
            Agent.direction = -1;
            return;
        }
        Agent.direction = -1;
    }

    /**
     * Does nothing while Battle.countdownTimer is nonzero; delay supplies the heading and heading
     * supplies the launch strength, while 512 always yields a vertical speed of 768.
     */
    public final void start(int charMode, int delay, int curId, int heading, int marker) {
        if (Battle.countdownTimer == 0) {
            if (marker == 0) {
                GameResources.playSound(294);
            }
            Battle.cursorA = curId;
            Battle.cursorB = charMode;
            Battle.countdownTimer = 5;
            setHeading(delay);
            setSpeed(heading, 512, 80);
            Battle.turnIndex = Projectile.heading;
            Battle.curlTimer = 0;
            Battle.liftTimer = 0;
            Battle.pendingCurl = 0;
            Battle.pendingLift = 0;
            frameCounter = 0;
            boosted = false;
        }
    }

    public final void update() {
        int direction = GameResources.randomInt(6) + 17;
        this.ceiling = direction << 8;
        if (frameCounter > 0) {
            --frameCounter;
        }
        // Gravity step; a landing faster than -2048 bounces with 240 lost (for example, -2560
        // becomes 2320), and a slower landing stops vertical motion.
        if (verticalSpeed != 0) {
            height += verticalSpeed;
            if (!boosted && height > 4864) {
                height = 4864;
            } else if (boosted && height > 6144) {
                height = 6144;
            }
            if (height < 0) {
                height = 0;
                GameResources.playSound(296);
                if (verticalSpeed > -2048) {
                    verticalSpeed = 0;
                } else {
                    verticalSpeed = -verticalSpeed - 240;
                }
            } else {
                verticalSpeed -= 160;
                // An exact zero is nudged to 1 so the arc continues; for example, 640 falls 480,
                // 320, 160, then 0 becomes 1.
                if (verticalSpeed == 0) {
                    verticalSpeed = 1;
                }
            }
        }
        int speed = Projectile.speed;
        if (Projectile.speed > 0) {
            // Moves in slices of at most 256 so no tile row or column is skipped; for example,
            // speed 600 moves 256, 256 and then 88.
            for (int velocity = Projectile.speed; velocity > 0; velocity -= 256) {
                int oldX = posX;
                int oldY = posY;
                int action = 0;
                int substep = 256;
                if (256 > velocity) {
                    substep = velocity;
                }
                if (turnTimer > 0) {
                    turnTimer -= substep;
                    if (turnTimer < 0) {
                        turnTimer = 0;
                    }
                }
                posX += substep * GameResources.sineOf(heading) >> 8;
                posY += substep * -GameResources.cosineOf(heading) >> 8;
                int dirX = -1;
                int dirY = -1;
                direction = 0;
                int tileX = posX >> 8;
                int tileY = posY >> 8;
                // Above the ceiling, none of the tile rules below apply.
                if (height <= ceiling) {
                    // Rows 23 and 279 with columns 84..87 or 133..136 deflect the object. For
                    // example, heading 100 at column 85 gives dirY 0, then either the mirror
                    // heading 28 or, in the upper half, diagonalHeadings[2] = 224.
                    if (tileY == 23 || tileY == 279) {
                        if (turnTimer == 0) {
                            if (tileX >= 84 && tileX <= 87) {
                                turnTimer = 1024;
                                direction = 1;
                                if (heading > 127) {
                                    dirX = 0;
                                } else {
                                    dirY = 0;
                                }
                            } else if (tileX >= 133 && tileX <= 136) {
                                turnTimer = 1024;
                                direction = 1;
                                if (heading < 129) {
                                    dirX = 1;
                                } else {
                                    dirY = 1;
                                }
                            }
                            if (direction != 0) {
                                if (dirX != -1) {
                                    if (tileY <= 151) {
                                        dirX += 2;
                                    }
                                    setHeading(cardinalHeadings[dirX]);
                                } else {
                                    int result = GameResources.randomInt(100);
                                    if (result > 50) {
                                        setHeading(128 - heading);
                                    } else {
                                        if (tileY <= 151) {
                                            dirY += 2;
                                        }
                                        setHeading(diagonalHeadings[dirY]);
                                    }
                                }
                            }
                        }
                    }
                    // Covers columns 86..135 at or beyond rows 23 and 279.
                    if ((tileY <= 23 || tileY >= 279) && tileX >= 86 && tileX <= 135) {
                        // Exactly at the ceiling on the boundary row, the heading is mirrored by
                        // 128 - heading.
                        if (height == ceiling && (tileY == 23 || tileY == 279)) {
                            direction = 0;
                            setHeading(128 - heading);
                            GameResources.playSound(297);
                        } else if (Battle.phase == 7 && (tileY == 21 || tileY == 281)) {
                            if (tileY <= 22) {
                                if (direction == 0 || heading <= 63 || heading >= 193) {
                                    verticalSpeed = -512;
                                    if (height > 3840) {
                                        height = 3840;
                                    }
                                    Battle.startKickOff(1, Battle.BANNER_GOAL);
                                }
                            } else if (direction == 0 || heading >= 65 && heading <= 191) {
                                verticalSpeed = -512;
                                if (height > 3840) {
                                    height = 3840;
                                }
                                Battle.startKickOff(0, Battle.BANNER_GOAL);
                            }
                        }
                        // action 1 marks rows 16 and 284, and action 2 marks columns 86 and 135
                        // between those rows and the goal rows.
                        if (tileY == 16) {
                            action = 1;
                        } else if (tileY == 284) {
                            action = 1;
                        } else if (tileY < 22 && tileY > 16 || tileY > 280 && tileY < 284) {
                            if (tileX == 86) {
                                action = 2;
                            }
                            if (tileX == 135) {
                                action = 2;
                            }
                        }
                    }
                }
                // A deflection undoes this slice's step so the next slice leaves along the new
                // heading.
                if (direction != 0) {
                    GameResources.playSound(297);
                    posX = oldX;
                    posY = oldY;
                }
                // In phase 1 any marked tile stops the object; zeroing velocity ends the slice
                // loop.
                if (action > 0 && Battle.phase == 1) {
                    GameResources.playSound(298);
                    Projectile.speed = 0;
                    velocity = 0;
                    posX = oldX;
                    posY = oldY;
                }
                // Each restart check below runs only in phase 7; the choice depends on the row, on
                // whether the column is left of 112, and on cursorB.
                if (Battle.phase != 7) continue;
                int bCX = posX >> 8;
                int bCY = posY >> 8;
                if (bCY == 21) {
                    if (bCX < 112) {
                        if (Battle.cursorB == 1) {
                            Battle.startCorner(0, true);
                            continue;
                        }
                        Battle.startGoalKick(1, true);
                        continue;
                    }
                    if (Battle.cursorB == 1) {
                        Battle.startCorner(0, false);
                        continue;
                    }
                    Battle.startGoalKick(1, false);
                    continue;
                }
                if (bCY == 281) {
                    if (bCX < 112) {
                        if (Battle.cursorB == 0) {
                            Battle.startCorner(1, true);
                            continue;
                        }
                        Battle.startGoalKick(0, true);
                        continue;
                    }
                    if (Battle.cursorB == 0) {
                        Battle.startCorner(1, false);
                        continue;
                    }
                    Battle.startGoalKick(0, false);
                    continue;
                }
                // A throw-in fires only when column 7 is entered moving left or column 217 moving
                // right; it restarts at x 2560 or 54784 with the previous y.
                if (bCX == 7 && bCX < oldX >> 8) {
                    Battle.startThrowIn(Battle.cursorB == 1 ? 0 : 1, true, 2560, oldY);
                    continue;
                }
                if (bCX != 217 || bCX <= oldX >> 8) continue;
                Battle.startThrowIn(Battle.cursorB == 1 ? 0 : 1, false, 54784, oldY);
            }
            // When decay overshoots, the object stops on the ground and stopped is set.
            Projectile.speed -= speedDecay;
            if (Projectile.speed < 0) {
                Projectile.speed = 0;
                verticalSpeed = 0;
                height = 0;
                stopped = false;
                if (Projectile.speed < speed || Projectile.speed == 0) {
                    stopped = true;
                }
            }
            if (posX <= 0 || posY <= 0 || posX >= 57600 || posY >= 77568) {
                Projectile.speed = 0;
            }
        }
        // Outside rows 23..279 (except in phase 1) the object is stopped past 0..83200, and
        // otherwise forced to speed 1024 even when it was at rest.
        if (posY < 5888 || posY > 71424) {
            if (Battle.phase != 1 && (posY < 0 || posY > 83200)) {
                Projectile.speed = 0;
                return;
            }
            if (Battle.phase != 1 && Projectile.speed < 1024) {
                Projectile.speed = 1024;
            }
        }
    }

    /**
     * Predicts positions after one and two frames of decay without the tile rules; for example,
     * speed 1024 and decay 80 give 1024 and 1968 units ahead.
     */
    public final void computeTrail() {
        trailX[0] = posX;
        trailY[0] = posY;
        int tempSpeed = speed;
        int slow = speedDecay;
        int count = 0;
        for (int i = 1; i < 3; ++i) {
            count += tempSpeed - slow * (i - 1);
            trailX[i] = posX + (count * GameResources.sineOf(heading) >> 8);
            trailY[i] = posY + (count * -GameResources.cosineOf(heading) >> 8);
        }
    }

    public static final boolean isStalledBelow(int threshold) {
        if (speed < threshold && stopped) {
            return true;
        }
        return false;
    }

    /**
     * Works only while rising; raises the height cap to 6144 and sets decay to 70.
     */
    public static final void boost(int improved) {
        if (verticalSpeed > 0) {
            verticalSpeed += improved;
            boosted = true;
            speedDecay = 70;
        }
    }

    public static final void setHeading(int heading) {
        // Masking wraps any value into 0..255; for example, -8 becomes 248.
        Projectile.heading = heading & 255;
    }

    public static final void turn(int heading) {
        // Adds a relative turn; for example, heading 10 turned by -20 gives 246.
        setHeading(Projectile.heading + heading + 256);
    }

    public final int getDepth() {
        return posY;
    }

    public static final int getVerticalSpeed() {
        return verticalSpeed;
    }

    public static final boolean isHighAltitude() {
        // True at height 2560 or more, or above 1792 while still rising faster than 128.
        if (height < 2560 && (height <= 1792 || getVerticalSpeed() <= 128)) {
            return false;
        }
        return true;
    }

    public static final boolean isAtRest() {
        if (verticalSpeed == 0 && speed == 0) {
            return true;
        }
        return false;
    }

    public static final void setPosition(int x, int y, int height) {
        posX = x;
        posY = y;
        Projectile.height = height;
        setSpeed(0, 0, 80);
    }

    /**
     * vel 0 stops ground motion and keeps the old decay. vel 1..7 gives vel * 256, and larger
     * values give 2048 with decay dec - (vel - 9); for example, vel 12 and dec 80 give decay 77.
     * Any positive accel gives 768, and zero or negative values are stored as they are.
     */
    public static final void setSpeed(int vel, int accel, int dec) {
        if (vel == 0) {
            speed = 0;
        } else {
            if (vel < 8) {
                speed = vel << 8;
            } else {
                speed = 2048;
            }
            vel -= 9;
            if (vel < 0) {
                vel = 0;
            }
            speedDecay = dec - vel;
        }
        if (accel < 1) {
            verticalSpeed = accel;
        } else {
            verticalSpeed = 768;
        }
    }

    public final void placeAt(int s, int x, int y, int heading, int dir, int depth) {
        Battle.cursorA = dir;
        Battle.cursorB = s;
        setHeading(heading);
        setSpeed(0, 0, 80);
        // offsetY scales the x offset and offsetX the y offset; both are 3 unless directionIndex
        // returns 2 or 7.
        int quadrant = Unit.directionIndex(heading);
        int offsetY = 3;
        int offsetX = 3;
        switch (quadrant) {
            case 2:
                offsetY = 2;
                break;
            case 7:
                offsetY = 5;
                offsetX = 5;
                break;
        }
        // Places the object (offset + depth) sine units ahead of x, y along the heading, with no
        // >> 8 scaling.
        posX = x + (offsetY + depth) * GameResources.sineOf(heading);
        posY = y + (offsetX + depth) * -GameResources.cosineOf(heading);
        height = 0;
        Battle.turnIndex = Projectile.heading;
        Battle.curlTimer = 0;
        Battle.liftTimer = 0;
        Battle.pendingCurl = 0;
        Battle.pendingLift = 0;
        frameCounter = 0;
        boosted = false;
    }

    /**
     * Must read in exactly writeState's order; trailY is not stored.
     */
    public final void readState() {
        posX = PngStore.readInt();
        posY = PngStore.readInt();
        height = PngStore.readInt();
        speed = PngStore.readInt();
        verticalSpeed = PngStore.readInt();
        speedDecay = PngStore.readInt();
        heading = PngStore.readInt();
        boosted = PngStore.readBoolean();
        stopped = PngStore.readBoolean();
        frameCounter = PngStore.readInt();
        trailX[0] = PngStore.readInt();
        trailX[1] = PngStore.readInt();
        trailX[2] = PngStore.readInt();
        this.ceiling = PngStore.readInt();
        this.turnTimer = PngStore.readInt();
    }

    public final void writeState() {
        PngStore.writeInt(posX);
        PngStore.writeInt(posY);
        PngStore.writeInt(height);
        PngStore.writeInt(speed);
        PngStore.writeInt(verticalSpeed);
        PngStore.writeInt(speedDecay);
        PngStore.writeInt(heading);
        PngStore.writeBoolean(boosted);
        PngStore.writeBoolean(stopped);
        PngStore.writeInt(frameCounter);
        PngStore.writeInt(trailX[0]);
        PngStore.writeInt(trailX[1]);
        PngStore.writeInt(trailX[2]);
        PngStore.writeInt(this.ceiling);
        PngStore.writeInt(this.turnTimer);
    }

    public final void render(Graphics g) {
        if (Battle.phase == 4 && speed == 0) {
            return;
        }
        if (sprite == null) {
            return;
        }
        int x = (GameResources.addHalf(posX) >> 8) - Camera.viewX;
        // The object is drawn raised by its height at sprite frame 32.
        int y = (GameResources.addHalf(posY - height) >> 8) - Camera.viewY;
        int soffset = 32;
        sprite.drawFrame(g, x, y, soffset);
        dispatch(sprite, x, y, soffset);
    }

    public final void renderElevated(Graphics g) {
        if (Battle.phase == 4 && speed == 0) {
            return;
        }
        if (sprite == null) {
            return;
        }
        // The second image is shifted by a quarter of the height and drawn 2 pixels right at frame
        // 33. It is skipped above row 23 within x 86..135 in tiles.
        int xAug = posX + (height >> 2);
        if (posY + (height >> 2) >= 5888 || xAug < 22016 || xAug > 34560) {
            int x = (GameResources.addHalf(posX + (height >> 2)) >> 8) - Camera.viewX;
            x += 2;
            int y = (GameResources.addHalf(posY + (height >> 2)) >> 8) - Camera.viewY;
            int soffset = 33;
            sprite.drawFrame(g, x, y, soffset);
            dispatch(sprite, x, y, soffset);
        }
    }

    public static final void setSprite(SpriteSheet projPng) {
        sprite = projPng;
    }

    static {
        stopped = false;
        frameCounter = 0;
        trailX = new int[3];
        trailY = new int[3];
        cardinalHeadings = new int[]{96, 160, 32, 224};
        diagonalHeadings = new int[]{160, 96, 224, 32};
    }
}
