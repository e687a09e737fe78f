/*
 * Drives one member of a side in a real-time ball match: its AI, its reaction to keys, its contact
 * with the ball, its walk to a formation or keeper spot, its sprite frame and the saving of its
 * state. Positions are world pixels times 256, headings run 0..255 for a full turn with x stepped
 * by sineOf and y by minus cosineOf, and squared distances are compared with values of the form
 * r*r*256. parent is the unit's own side and squad the opposing side. The AI, contact and movement
 * methods read distSq, distance, goalAngle and pathStep, so updateDistances must have run for the
 * current ball; tick then applies timers and moves the unit. The static timers, goalX/goalY and
 * savedHeading are shared by every unit, and loadTables must run before any of this.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Unit extends Drawable {

    /**
     * Shared by every unit, not per instance: counts down between decisions of the side holding
     * the ball in updateAi, is refilled from THINK_DELAYS, and is also saved and restored with
     * each unit.
     */
    private static short thinkTimer = 0;
    /**
     * Indexed by GameState.tierByPlayer, so a higher tier waits fewer updateAi calls between
     * decisions, from 25 at tier 0 down to 6 at tier 4.
     */
    private static final short[] THINK_DELAYS;
    /**
     * Shared countdown for the defending side's tackle checks in updateAi; whichever unit drives
     * it below zero refills it from MOVE_DELAYS (also tier indexed) and makes the check on that
     * call.
     */
    private static short moveTimer = 0;
    private static final short[] MOVE_DELAYS;
    private static short[][] keyDirPhase3Up;
    private static short[][] keyDirPhase3;
    /**
     * Read as (x, y) pairs by applyDirectionNudge when the shot's direction index is odd;
     * NUDGE_EVEN serves even indices.
     */
    private static final int[] NUDGE_ODD;
    /**
     * Angle from this unit to the ball's current position, set by updateDistances; goalAngle
     * instead targets the chosen trail point.
     */
    public int angleToGoal;
    public int goalAngle;
    /**
     * Frames before this unit may act again; findTeammate skips teammates whose cooldown is not
     * zero and updateKeeper dives and catches only at zero. Set by startCooldown, lowered by tick.
     */
    public short cooldown;
    /**
     * Squared distance to the ball in the r*r*256 scale, from updateDistances; for a jumping
     * keeper it is measured from a point shifted sideways.
     */
    public int distSq;
    /**
     * Squared distance to the trail point at pathStep, equal to distSq when the ball is still or
     * far away.
     */
    public int distance;
    /**
     * Min/max ball heights read in pairs at stateTimer*2 during a phase 0 keeper jump; ten entries
     * cover stateTimer 0..4, and startJump gives such a keeper stateTimer 4.
     */
    private int[] rangeA;
    private static byte[][] layoutOpponent;
    private static byte[][] layoutOwn;
    /**
     * 0 is the keeper, handled by updateKeeper and drawn from slotState; 1..10 are the field units
     * scanned by the teammate and opponent loops.
     */
    public int unitIndex;
    /**
     * Walk cycle counter in 0..5; render halves it to pick one of three frames per direction.
     */
    private short animTick;
    /**
     * Maps a GameState.passing value (0..10) to a row of the formation layout used by
     * updateMovement.
     */
    private static byte[] layoutRow;
    private static short[][] keyDirPhase2;
    /**
     * Keeper jump frames indexed by the step 0..3 that render derives from stateTimer; the A pair
     * is used when heading is at most 128 and the B pair otherwise, the _ALT arrays when
     * parent.baseDir is not zero.
     */
    private static final int[] KEEPER_FRAMES_B_ALT;
    private static final int[] KEEPER_FRAMES_B;
    private static final int[] KEEPER_FRAMES_A_ALT;
    private static final int[] KEEPER_FRAMES_A;
    /**
     * Set to 12 by adjustGoal for units lined up in front of a set piece; while positive,
     * moveToward leaves heading and speed alone and maybeIdle uses other height limits.
     */
    public short moveBoost = 0;
    /**
     * Like rangeA but for keeper jumps with phase 1 or 2, whose stateTimer starts at 5, hence
     * twelve entries.
     */
    private int[] rangeB;
    private Agent parent;
    private static short[][] keyDirDefault;
    /**
     * The opposing side: its active flag means it holds the ball, currentIndex is its controlled
     * unit, and its units are the opponents checked for lanes and tackles.
     */
    public Agent squad;
    private static short[][] keyDirPhase6;
    /**
     * Behaviour state: 0 free, 1 jumping or lunging, 2 recovering after a jump, 3 knocked down, 4
     * strike pose in phase 4, 7 sidestepping before becoming 8, which walks to the off-field spot
     * and turns back to 0 on arrival; 5 and 6 face away from the ball while stateTimer runs, after
     * which 6 returns to 0 and 5 heads for the off-field spot.
     */
    public short mode = 0;
    /**
     * Countdown whose meaning follows mode: jump ticks in mode 1, recovery in 2, strike,
     * knock-down or sidestep ticks in 3, 4 and 7; it also indexes JUMP_SPEEDS and the keeper
     * height windows.
     */
    public short stateTimer;
    /**
     * Loaded by loadTables; a row selects one use (reach, speeds, catch limit, reaction level) and
     * the column is one of the unit's GameState ratings.
     */
    public static int[][] attributeTable;
    /**
     * Index 0..2 into Projectile.trailX/trailY of the predicted ball point this unit chases.
     */
    private short pathStep;
    /**
     * Heading before the latest lunge started from handleInput; shared by all units and used to
     * read keys and aim during that lunge.
     */
    public static int savedHeading = 0;
    /**
     * Jump variant from startJump: 0 on the ground, 1 for a high ball under height 2560, 2 for a
     * higher one; above 0 only while the opponents don't hold the ball.
     */
    public short phase;
    /**
     * Ticks during which updateMovement keeps the unit on its current spot instead of taking a
     * formation target; set with cooldown and cleared outside phase 7.
     */
    public short idleDelay;
    private static final int[] NUDGE_EVEN;
    private static short[][] keyDirPhase4Up;
    private static short[][] keyDirPhase4;
    /**
     * Indexed by the angle between this unit's and the carrier's lines to the ball, divided by 16:
     * opposite approaches (around 128) weigh 8, the same direction 1.
     */
    private static final int[] pursuitWeights;
    /**
     * Target point shared by all units and rewritten by whichever unit is updating;
     * updateMovement, adjustGoal, updateKeeper and tryFastMove read it within the same call.
     */
    private static int goalX;
    private static int goalY;
    /**
     * World position in pixels times 256; render shifts it right by 8.
     */
    public int posX;
    public int posY;
    /**
     * 0..255 per full turn; setHeading wraps any int into this range.
     */
    public short heading;
    /**
     * zoneMap gives a zone per cell of a 5 x 7 field grid and zoneHeadings four headings per zone;
     * the Mirrored tables serve sides with parent.mirrored, the Edge maps positions outside
     * outsideBounds.
     */
    private static short[][] zoneHeadingsMirrored;
    private static short[][] zoneHeadings;
    private static byte[][] zoneMapMirrored;
    private static byte[][] zoneMap;
    private static byte[][] zoneMapMirroredEdge;
    private static byte[][] zoneMapEdge;
    /**
     * Four orders in which chooseZoneHeading tries a zone's four headings; one is chosen at
     * random.
     */
    private static byte[][] headingOrder;
    /**
     * Per-tier roll a defender must beat in tryLunge; higher tiers lunge more readily, 55 at tier
     * 0 down to 35 at tier 4.
     */
    private static final int[] KICK_CHANCE_LIMITS;
    /**
     * Speed indexed by the remaining stateTimer of a jump: a field jump starts at 7 (2304) and
     * slows to 0 over seven advanceWaypoint ticks.
     */
    private static final int[] JUMP_SPEEDS;
    /**
     * Distance per tick factor applied in tick; 0 means standing, and values over 384 run the walk
     * cycle twice as fast.
     */
    private int speed;

    static {
        layoutRow = new byte[]{0, 4, 1, 8, 5, 2, 3, 6, 7, 9, 10};
        THINK_DELAYS = new short[]{25, 20, 15, 10, 6};
        MOVE_DELAYS = new short[]{12, 10, 8, 6, 4};
        KICK_CHANCE_LIMITS = new int[]{55, 50, 45, 40, 35};
        JUMP_SPEEDS = new int[]{0, 256, 768, 1024, 1536, 1792, 2048, 2304};
        KEEPER_FRAMES_A = new int[]{43, 42, 41, 40};
        KEEPER_FRAMES_B = new int[]{36, 37, 39, 38};
        KEEPER_FRAMES_A_ALT = new int[]{46, 47, 41, 40};
        KEEPER_FRAMES_B_ALT = new int[]{45, 44, 39, 38};
        // Index is (slot - dir/2)*2 with slot 4..7 and dir/2 0..3, so it stays within 2..14 of
        // these 16 entries; e.g. UP (slot 4) with dir 2 reads entries 6 and 7, giving x -4 and y
        // 0.
        NUDGE_EVEN = new int[]{0, 0, 4, 0, 0, 768, -4, 0, 0, 0, 4, 0, 0, 768, -4, 0};
        NUDGE_ODD = new int[]{-4, 0, 4, 0, 4, 768, -4, 768, -4, 0, 4, 0, 4, 768, -4, 768};
        pursuitWeights = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 8, 7, 6, 5, 4, 3, 2, 1};
    }

    public Unit(Agent parent, int kind, int index) {
        this.distance = 0;
        this.goalAngle = 0;
        // -1 marks no trail point chosen yet; updateDistances replaces it with 0..2.
        this.pathStep = -1;
        this.rangeA = new int[]{768, 3840, 1280, 4352, 2304, 5376, 2304, 5376, 1280, 4352};
        this.rangeB = new int[]{0, 3072, 768, 3840, 1280, 4352, 2304, 5376, 1280, 4352, 768, 3840};
        this.parent = parent;
        this.unitIndex = index;
        this.setPosition(0, 0);
        this.setHeading(192);
        this.setSpeedMode(0);
        this.animTick = 0;
        this.distSq = 0;
        this.angleToGoal = 0;
        this.cooldown = 0;
        // A new unit starts with a cooldown of 10 + (8 - tier) frames; this call already reads
        // parent and GameState, so both must be ready.
        this.startCooldown(10, false);
        this.idleDelay = 0;
    }

    /**
     * Picks the pass target among own units 1..10 (the keeper is never chosen), stores it in
     * parent.targetIndex and the pass angle in parent.nextTurn, and returns it or -1; unless
     * selectOnly is set it passes at once through passToTarget.
     */
    public final int findTeammate(boolean selectOnly, int excludedAngle) {
        int best = -1;
        int bestAngle = 0;
        // A side without the ball has no one to pass to, so the target is cleared.
        if (!this.parent.active) {
            this.parent.targetIndex = -1;
            return -1;
        }
        // Both bounds start at the same large value, 1560*1560*256, so any teammate inside the
        // cone beats it.
        int bestDist = 623001600;
        int limit = 623001600;
        for (int idx = 1; idx < 11; ++idx) {
            if (idx != this.unitIndex && this.parent.units[idx].cooldown == 0 && this.mode != 5) {
                int dx = this.parent.units[idx].posX - this.posX;
                int dy = this.parent.units[idx].posY - this.posY;
                int arc;
                // Half-width of the cone around heading: computer sides get 3*stamina + 24
                // (stamina 4 gives 36), human sides 9 + stamina in phase 7 and 16 otherwise.
                if (this.parent.isComputer) {
                    byte spread = GameState.stamina[this.parent.playerIndex][this.unitIndex];
                    arc = spread + spread + spread;
                    arc += 24;
                } else if (Battle.phase == 7) {
                    arc = 9 + GameState.stamina[this.parent.playerIndex][this.unitIndex];
                } else {
                    arc = 16;
                }

                if (this.withinArc(GameResources.computeAngle(dx, dy) - this.heading, arc)) {
                    int blocked = 0;
                    // This test uses only excludedAngle and heading, not the teammate, so when
                    // excludedAngle lies inside the cone every candidate is rejected and the
                    // result is -1; 256 turns the test off.
                    if (excludedAngle != 256 && this.withinArc(excludedAngle - this.heading, arc)) {
                        blocked = 1;
                    }

                    // Ranks teammates by their own distSq, their squared distance to the ball the
                    // side holds.
                    if (blocked == 0 && this.parent.units[idx].distSq < bestDist && this.parent.units[idx].distSq < limit) {
                        best = idx;
                        bestDist = this.parent.units[idx].distSq;
                        bestAngle = GameResources.computeAngle(dx, dy);
                    }
                }
            }
        }

        this.parent.targetIndex = best;
        if (best == -1) {
            // With no target the pass goes straight along the current heading.
            this.parent.nextTurn = this.heading;
        } else {
            this.parent.nextTurn = bestAngle;
        }

        if (selectOnly) {
            return best;
        }
        this.passToTarget();
        return best;
    }

    /**
     * Defender tackle attempt: turns to the ball's trail point and jumps when randomInt(100)
     * exceeds the limit, which is the tier value while the opponents hold the ball and 33
     * otherwise.
     */
    private void tryLunge() {
        int chance;
        if (this.squad.active) {
            chance = KICK_CHANCE_LIMITS[GameState.tierByPlayer[this.parent.playerIndex]];
        } else {
            chance = 33;
        }

        if (GameResources.randomInt(100) > chance) {
            this.setHeading(this.goalAngle);
            this.startJump();
        }
    }

    /**
     * Turns an arrow key pressed after a kick into curl or lift for the ball in flight, relative
     * to the shot direction in Battle.turnIndex.
     */
    public static final void applyDirectionNudge(int key) {
        int slot = -1;
        switch (key) {
            case Canvas.UP:
                slot = 4;
                break;
            case Canvas.LEFT:
                slot = 7;
                break;
            case Canvas.RIGHT:
                slot = 5;
                break;
            case Canvas.DOWN:
                slot = 6;
                break;
            default:
                break;
        }

        if (slot != -1) {
            // dir is the 0..7 sector of the shot; odd sectors read NUDGE_ODD.
            int dir = directionIndex(Battle.turnIndex);
            int index = (slot - dir / 2) * 2;
            int nudgeX;
            int nudgeY;
            if ((dir & 1) == 0) {
                nudgeX = NUDGE_EVEN[index++];
                nudgeY = NUDGE_EVEN[index];
            } else {
                nudgeX = NUDGE_ODD[index++];
                nudgeY = NUDGE_ODD[index];
            }

            // Curl scales with the time left: nudge 4 with curlTimer 6 gives pendingCurl 8.
            if (Battle.curlTimer > 0 && nudgeX != 0) {
                Battle.pendingCurl = nudgeX * Battle.curlTimer / 3;
            }

            if (Battle.liftTimer > 0 && nudgeY != 0) {
                // With more than 7 lift ticks left (12 - liftTimer under 5) the ball's
                // frameCounter is also set to 10.
                if (12 - Battle.liftTimer < 5) {
                    Projectile.frameCounter = 10;
                }

                Battle.pendingLift = nudgeY;
            }
        }
    }

    /**
     * Strikes with ball.advance at power plus randomInt(2); markAttacking runs first so phase 4
     * shows the strike pose, and the unit then cools down for 10 + (8 - tier) frames.
     */
    private void issueAttack(int angle, int power, boolean lofted) {
        this.markAttacking();
        Battle.ball.advance(this.parent.playerIndex, angle, this.unitIndex, power + GameResources.randomInt(2), lofted, this.parent.isComputer);
        this.startCooldown(10, true);
    }

    /**
     * Same as issueAttack, but through ball.advanceFast.
     */
    private void issueHighAttack(int angle, int power, boolean lofted) {
        this.markAttacking();
        Battle.ball.advanceFast(this.parent.playerIndex, angle, this.unitIndex, power + GameResources.randomInt(2), lofted, this.parent.isComputer);
        this.startCooldown(10, true);
    }

    /**
     * Plays the pass set up by findTeammate; targetIndex and nextTurn are copied before
     * startCooldown, which can call parent.setTarget.
     */
    private void passToTarget() {
        this.markAttacking();
        int target = this.parent.targetIndex;
        int angle = this.parent.nextTurn;
        int power = 6;
        int longPass = 0;
        this.startCooldown(10, true);
        if (target != -1) {
            power = 9;
            this.parent.setTarget(target, true);
            int range;
            // range is distSq / 256, a squared pixel distance with steps at 69, 83, 91, 98 and 111
            // pixels; e.g. distSq 2,000,000 gives 7812, over 6889 so power 11 but under 8281 so
            // still a short pass.
            if ((range = this.parent.units[target].distSq >> 8) > 4761) {
                power = 10;
            }

            if (range > 6889) {
                power = 11;
            }

            // Past 91*91 the pass becomes a long one, restarting at power 9 and rising again past
            // 98*98 and 111*111.
            if (range > 8281) {
                longPass = 1;
                power = 9;
            }

            if (range > 9604) {
                power = 10;
            }

            if (range > 12321) {
                power = 11;
            }
        }

        // Long passes use ball.advance except in phase 4; phase 4 always uses fire with power
        // reduced by 2.
        if (longPass != 0 && Battle.phase != 4) {
            Battle.ball.advance(this.parent.playerIndex, angle, this.unitIndex, power, false, this.parent.isComputer);
            return;
        }
        if (Battle.phase == 4) {
            Battle.ball.fire(this.parent.playerIndex, angle, this.unitIndex, power - 2, 0, this.parent.isComputer, 293);
            return;
        }
        Battle.ball.fire(this.parent.playerIndex, angle, this.unitIndex, power, 0, this.parent.isComputer, 293);
    }

    /**
     * Runs only in phase 7 or while this unit is free (mode 0).
     */
    public final void updateAi() {
        if (Battle.phase != 7 && this.mode != 0) {
            return;
        }
        // Before the restart, parent.ticks scripts the kick: at 10 the heading is saved and a turn
        // rate computed if pick finds something, 1..19 sweep the heading, 20..21 wait on a pending
        // mode, and from 22 the kick is taken.
        if (!Battle.running) {
            if (this.parent.ticks == 10) {
                Battle.savedValue = this.heading;
                if (this.parent.pick() != -1) {
                    Battle.computeTurnRate(10, Battle.savedValue);
                }
            }

            if (this.parent.ticks >= 22) {
                Battle.messageTimer = 0;
                // A pass queued by tryQueuePass goes to whichever teammate findTeammate now finds
                // in the cone, with Battle.angle excluded.
                if (this.parent.pendingIndex != -1) {
                    this.findTeammate(false, Battle.angle);
                    return;
                }

                int zone;
                // In phase 5 a kick from the middle zone (2) or this side's own horizontal zone is
                // a high attack at 9; phases 2 and 3 use a high attack at 10, all others a normal
                // attack at 9.
                if (Battle.phase == 5 && ((zone = Camera.getHorizontalZone(this.posY)) == 2 || zone == this.parent.playerIndex)) {
                    this.issueHighAttack(Battle.angle, 9, false);
                    return;
                }

                if (Battle.phase != 2 && Battle.phase != 3) {
                    this.issueAttack(Battle.angle, 9, false);
                    return;
                }

                this.issueHighAttack(Battle.angle, 10, false);
                return;
            }

            if (this.parent.ticks > 0 && this.parent.ticks < 20) {
                if (this.parent.pendingIndex != -1) {
                    // turnRate is in 1/256 heading steps per tick; with a queued pass the sweep
                    // continues from the value saved at tick 10, e.g. turnRate 512 at tick 14 adds
                    // 8.
                    this.setHeading(Battle.savedValue + (Battle.turnRate * (this.parent.ticks - 10) >> 8));
                    this.updateGoal();
                    return;
                }
                this.setHeading(Battle.heading + (Battle.turnRate * this.parent.ticks >> 8));
                this.updateGoal();
                return;
            }

            // -123456 marks no pending mode; consuming one moves ticks back by randomInt(5) + 1
            // but not below 20, e.g. 22 minus 3 gives 19, which becomes 20.
            if (this.parent.ticks >= 20 && Agent.pendingMode != -123456) {
                Agent.pendingMode = -123456;
                this.parent.ticks -= GameResources.randomInt(5) + 1;
                if (this.parent.ticks < 21) {
                    this.parent.ticks = 20;
                }
            }
            return;
        }

        // Side without the ball: tackle attempts against the carrier.
        if (!this.parent.active) {
            // An extra check every fourth frame while the ball is high and the opponents don't
            // hold it, with reach from agility (attributeTable row 11).
            if (Projectile.isHighAltitude() && !this.squad.active && (Battle.frameCount & 3) == 0) {
                int reach = attributeTable[11][GameState.agility[this.parent.playerIndex][this.unitIndex]];
                if (this.mode == 0 && this.distance <= reach && this.unitIndex != 0 && this.inOpenArea()) {
                    if (this.inSafeZone()) {
                        this.tryLunge();
                        return;
                    }

                    // Lunges when the opponents have no controlled unit or this unit is at least
                    // as far from its trail point as theirs, and facesAway allows it.
                    if ((this.squad.currentIndex == -1 || this.distance >= this.squad.units[this.squad.currentIndex].distance) && this.facesAway()) {
                        this.tryLunge();
                        return;
                    }
                }
            }

            if (--moveTimer < 0) {
                this.resetMoveTimer();
                int reach;
                if (Projectile.isHighAltitude()) {
                    reach = attributeTable[11][GameState.agility[this.parent.playerIndex][this.unitIndex]];
                } else {
                    // Reach comes from agility (row 11) for a high ball and from tackling (row 9)
                    // otherwise.
                    reach = attributeTable[9][GameState.tackling[this.parent.playerIndex][this.unitIndex]];
                }

                if (this.mode == 0 && this.distance <= reach && this.unitIndex != 0 && this.inOpenArea()) {
                    // Against a side holding the ball the unit tries a lunge at once; otherwise it
                    // tries one in the safe zone, holds back while closer to its trail point than
                    // the opposing controlled unit, and else tries one if facesAway allows.
                    if (this.squad.active) {
                        this.tryLunge();
                        return;
                    }

                    if (this.inSafeZone()) {
                        this.tryLunge();
                        return;
                    }

                    if (this.squad.currentIndex != -1 && this.distance < this.squad.units[this.squad.currentIndex].distance) {
                        return;
                    }

                    if (this.facesAway()) {
                        this.tryLunge();
                    }
                }
                return;
            }
            return;
        }

        // Side with the ball: aim is the shot direction from Battle.aimBetween.
        int aim = Battle.aimBetween(this.posX, this.posY, this.parent.playerIndex, this.unitIndex);
        int attackGoalDist;
        // Within 50*50*256 of the attacking goal the timer drops twice per call, so decisions come
        // about twice as often, e.g. every 10 calls instead of 20 at tier 1.
        if ((attackGoalDist = this.distToAttackGoal()) <= 640000) {
            --thinkTimer;
        }

        if (thinkTimer <= 0) {
            this.resetThinkTimer();
            // Near goal with the ball under height 768 it shoots: on rolls over 50 a high attack
            // at power 6, otherwise a normal attack at 9.
            if (attackGoalDist <= 640000 && Projectile.height < 768) {
                if (GameResources.randomInt(100) > 50) {
                    this.issueHighAttack(aim, 6, false);
                    return;
                }

                this.issueAttack(aim, 9, false);
                return;
            }

            if (this.findTeammate(true, this.heading) != -1 && Projectile.height < 768) {
                this.passToTarget();
                return;
            }

            // A human side with no direction held makes no choice this time, and the refilled
            // timer loses one tick.
            if (!this.squad.isComputer && Agent.direction == -1) {
                GameResources.randomInt(100);
                --thinkTimer;
                return;
            }

            int lane;
            // findOpenLane returns the angle of an opponent pressing from some side, or -1; with
            // no such opponent the carrier keeps going with no decision.
            if ((lane = this.findOpenLane(this.heading)) != -1) {
                // Pressed within 90*90*256 of the attacking goal: two chances to pass with the
                // presser's angle excluded, then a shot at power 9.
                if (attackGoalDist <= 2073600 && Projectile.height < 768) {
                    if (GameResources.randomInt(90) < 30 && this.findTeammate(true, lane) != -1 && Projectile.height < 768) {
                        this.passToTarget();
                        return;
                    }

                    if (GameResources.randomInt(60) < 30 && this.findTeammate(true, lane) != -1 && Projectile.height < 768) {
                        this.passToTarget();
                        return;
                    }

                    GameResources.randomInt(100);
                    this.issueAttack(aim, 9, false);
                    return;
                }

                // Pressed in its own vertical zone: a high clearance toward heading 0 (mirrored
                // sides) or 128, tilted by up to 11 toward x 28800, the middle of the field span;
                // e.g. a mirrored unit left of that line kicks at +offset, one right of it at
                // -offset.
                if (Camera.getVerticalZone(this.posY) == this.parent.playerIndex) {
                    int offset = GameResources.randomInt(12);
                    if (this.parent.mirrored) {
                        if (this.posX < 28800) {
                            this.issueHighAttack(0 + offset & 255, 9, false);
                        } else {
                            this.issueHighAttack(0 - offset & 255, 9, false);
                        }

                        return;
                    }

                    if (this.posX < 28800) {
                        this.issueHighAttack(128 - offset & 255, 9, false);
                        return;
                    }

                    this.issueHighAttack(128 + offset & 255, 9, false);
                    return;
                }

                // Far from its own goal (over 90*90*256) the unit passes with the presser's angle
                // excluded when a teammate is found.
                if (this.distToOwnGoal() > 2073600 && Projectile.height < 768 && this.findTeammate(true, lane) != -1 && Projectile.height < 768) {
                    this.passToTarget();
                    return;
                }

                // Otherwise a long attack toward (28672, 11776) for player 0 or (28672, 65536) for
                // the other, with randomInt(23) - 11 added as jitter on the angle.
                int targetY = 65536;
                if (this.parent.playerIndex == 0) {
                    targetY = 11776;
                }

                this.issueAttack(GameResources.computeAngle(28672 - this.posX, targetY - this.posY) - (GameResources.randomInt(23) - 11) & 255, 9, false);
            }
            return;
        }

        // Not yet time: one more tick (two near goal).
        --thinkTimer;
    }

    /**
     * Applies a key and game action to this unit; returns true when the action was used up by a
     * lunge, shot or pass.
     */
    public final boolean handleInput(int key, int action) {
        int facing = this.heading;
        // During a lunge the human side's keys are read against the pre-lunge heading kept in
        // savedHeading.
        if (this.mode == 1 && this.parent.playerIndex == 0) {
            facing = savedHeading;
        }

        if (Battle.phase != 7 && this.mode != 0) {
            return false;
        }

        // Columns: UP 0, LEFT 1, DOWN 2, RIGHT 3.
        int column = -1;
        switch (key) {
            case Canvas.UP:
                column = 0;
                break;
            case Canvas.LEFT:
                column = 1;
                break;
            case Canvas.RIGHT:
                column = 3;
                break;
            case Canvas.DOWN:
                column = 2;
                break;
            default:
                break;
        }

        int target = 0;
        if (column != -1) {
            // Eight 32-step sectors centred on multiples of 32, e.g. facing 250 gives (266 & 255)
            // >> 5 = 0 and facing 40 gives 1.
            int row = (facing + 16 & 255) >> 5;
            // Entries hold heading + 1, possibly negated; 0 means the key does nothing in that
            // sector and is treated as no key below.
            target = keyDirDefault[row][column];
            if (Battle.phase == 3) {
                if (Battle.heading == 64) {
                    target = keyDirPhase3Up[row][column];
                } else {
                    target = keyDirPhase3[row][column];
                }
            } else if (Battle.phase == 2) {
                target = keyDirPhase2[row][column];
            } else if (Battle.phase == 6) {
                target = keyDirPhase6[row][column];
            } else if (Battle.phase == 4) {
                if (Battle.heading == 64) {
                    target = keyDirPhase4Up[row][column];
                } else {
                    target = keyDirPhase4[row][column];
                }
            }
        }

        if (target == 0) {
            column = -1;
        }

        // During a lunge a key only records the requested heading in parent.lastStep, which
        // decideAction uses to aim the contact.
        if (this.mode == 1) {
            if (column != -1) {
                if (target < 0) {
                    target = -target;
                }

                this.parent.lastStep = target - 1;
            }

            return false;
        }

        // Defender action: a lunge when the side has no ball, play is in phase 7 and no slot is
        // locked; diff is the turn needed to face the trail point, folded to 0..128.
        if (!this.parent.active && Battle.phase == 7 && (action == Canvas.GAME_A || action == Canvas.GAME_B || !this.parent.active && (action == Canvas.GAME_C || action == Canvas.GAME_D)) && this.parent.lockedSlot == -1) {
            Agent.pendingMode = -123456;
            int diff;
            if ((diff = this.goalAngle - this.heading & 255) > 128) {
                diff = 256 - diff;
            }

            int newHeading;
            // For a turn over 32 the unit jumps instead at 32 either side of the ball's current
            // angle, whichever needs less turn: heading 0 with angleToGoal 100 gives 132 (a 124
            // turn) and 68 (a 68 turn), so 68.
            if (diff > 32) {
                int diffLeft;
                if ((diffLeft = (newHeading = this.angleToGoal + 32 & 255) - this.heading & 255) > 128) {
                    diffLeft = 256 - diffLeft;
                }

                int rightHeading;
                int diffRight;
                if ((diffRight = (rightHeading = this.angleToGoal - 32 & 255) - this.heading & 255) > 128) {
                    diffRight = 256 - diffRight;
                }

                if (diffLeft > diffRight) {
                    newHeading = rightHeading;
                }
            } else {
                newHeading = this.goalAngle;
            }

            // Kept so keys pressed during the lunge and decideAction's aim refer to the pre-lunge
            // heading.
            savedHeading = this.heading;
            this.setHeading(newHeading);
            this.startJump();
            return true;
        }

        // Direction key: the sign of the entry is dropped and the heading becomes the magnitude
        // minus 1.
        if (column != -1) {
            Agent.pendingKey = -123456;
            int dir = target;
            // Before the restart the unit only turns and is placed behind the ball again, clearing
            // the message.
            if (!Battle.running) {
                if (dir < 0) {
                    dir = -dir;
                }

                if (dir - 1 != this.heading) {
                    this.setHeading(dir - 1);
                    this.updateGoal();
                    Battle.messageTimer = 0;
                }
            } else if (this.parent.active) {
                if (dir < 0) {
                    dir = -dir;
                }

                if (dir - 1 != this.heading) {
                    Battle.ball.placeAt(this.parent.playerIndex, this.posX, this.posY, dir - 1, this.unitIndex, 0);
                }

                this.setHeading(dir - 1);
                if (this.parent.active) {
                    this.updateGoal();
                    this.setSpeedMode(5);
                } else {
                    this.setSpeedMode(8);
                }
            } else {
                if (dir < 0) {
                    dir = -dir;
                }

                this.setHeading(dir - 1);
            }
        }

        // A or B with the ball shoots along the heading at 9 plus randomInt(2); C or D with the
        // ball passes to a free teammate in the cone, with no angle excluded (256).
        if (action != Canvas.GAME_A && action != Canvas.GAME_B) {
            if ((action == Canvas.GAME_C || action == Canvas.GAME_D) && this.parent.active) {
                Battle.messageTimer = 0;
                this.findTeammate(false, 256);
                Agent.pendingMode = -123456;
                return true;
            }
        } else if (this.parent.active) {
            Battle.messageTimer = 0;
            Battle.ball.advance(this.parent.playerIndex, this.heading, this.unitIndex, 9 + GameResources.randomInt(2), false, this.parent.isComputer);
            this.startCooldown(10, true);
            Agent.pendingMode = -123456;
            return true;
        }

        return false;
    }

    /**
     * Counts the player's 16 squad slots whose GameState.form is 2 or more; several events are
     * skipped once it reaches 3.
     */
    private int countElite(int player) {
        int count = 0;

        for (int slot = 0; slot < 16; ++slot) {
            if (GameState.form[player][slot] >= 2) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Squared distance (r*r*256 scale) to the centre of this side's own goal line;
     * distToAttackGoal measures to the goal it attacks.
     */
    private int distToOwnGoal() {
        return GameResources.tileDistanceSquared(this.parent.goalCentreX - this.posX, this.parent.ownGoalY - this.posY);
    }

    private int distToAttackGoal() {
        return GameResources.tileDistanceSquared(this.parent.goalCentreX - this.posX, this.parent.attackGoalY - this.posY);
    }

    /**
     * Adjusts the shared goalX/goalY set by updateMovement and returns the stand-off radius: it
     * lines up three units in front of an opposing set piece, or else keeps the target out of the
     * circle around the restart spot.
     */
    private int adjustGoal(int step) {
        if (Battle.phase == 5 && Battle.side != this.parent.playerIndex && Battle.turning
                && (this.unitIndex == this.parent.slots[0] || this.unitIndex == this.parent.slots[1] || this.unitIndex == this.parent.slots[2])) {
            // The line is built on the segment from the restart spot toward (28672, 5888) for
            // player 1 or (28672, 71424) otherwise, 35 units out.
            int targetY = 5888;
            if (this.parent.playerIndex != 1) {
                targetY = 71424;
            }

            int angle = GameResources.computeAngle(28672 - Battle.startX, targetY - Battle.startY);
            goalX = Battle.startX + 35 * GameResources.sineOf(angle);
            goalY = Battle.startY + 35 * -GameResources.cosineOf(angle);
            // Slots 0 and 2 stand 8 units to either side, a quarter turn (64) off the line; slot 1
            // stays in the middle.
            if (this.unitIndex == this.parent.slots[0] || this.unitIndex == this.parent.slots[2]) {
                int side = 64;
                if (this.unitIndex == this.parent.slots[2]) {
                    side = -64;
                }

                int sideAngle = angle + side & 255;
                goalX += 8 * GameResources.sineOf(sideAngle);
                goalY += 8 * -GameResources.cosineOf(sideAngle);
            }

            // Radius 1 confines updateMovement's teammate stop to within 1*1*256 of the trail
            // point, and moveBoost marks these units.
            step = 1;
            this.moveBoost = 12;
            Agent.flash = false;
        } else {
            int dx = goalX - Battle.startX;
            int dy = goalY - Battle.startY;
            int distSquared = GameResources.tileDistanceSquared(dx, dy);
            // The circle is 35 units (313600 = 35*35*256), or 50 in phase 2 (640000 = 50*50*256).
            int radius = 35;
            int limit = 313600;
            if (Battle.phase == 2) {
                radius = 50;
                limit = 640000;
            }

            // keep the goal out of the circle around the start spot
            if (distSquared < limit) {
                // A target inside the circle is pushed out along the same angle onto its edge.
                int angle = GameResources.computeAngle(dx, dy);
                goalX = Battle.startX + radius * GameResources.sineOf(angle);
                goalY = Battle.startY + radius * -GameResources.cosineOf(angle);
            }
        }
        return step;
    }

    /**
     * Mode 7 shuffle: one unit sideways per tick, at -64 from heading while bit 1 of stateTimer is
     * set and +64 while it is clear, so the side switches every two ticks.
     */
    private void sidestep() {
        int offset = -64;
        if ((this.stateTimer & 2) == 0) {
            offset = 64;
        }

        this.setPosition(this.posX + 1 * GameResources.sineOf(this.heading + offset & 255), this.posY + 1 * -GameResources.cosineOf(this.heading + offset & 255));
    }

    /**
     * Gives this unit's side possession, sets the carrier's heading and places the ball; does
     * nothing while Battle.idleTicks runs.
     */
    private void gainBall() {
        if (Battle.idleTicks > 0) {
            return;
        }
        // A computer side that just won the ball drops any pending mode and key.
        if (this.parent.isComputer && !this.parent.active) {
            Agent.pendingMode = -123456;
            Agent.pendingKey = -123456;
        }

        // A fresh possession restarts the side's tick script and the think timer.
        if (!this.parent.active) {
            this.parent.ticks = 0;
            this.resetThinkTimer();
        }

        this.parent.setActive(true);
        this.squad.setActive(false);
        if (!Battle.running) {
            this.setHeading(Battle.heading);
            this.updateGoal();
            this.setSpeedMode(0);
        } else {
            // The heading is kept only when Battle.cursorB is this side and either cursorA is this
            // unit or a key is pending (Agent.pendingKey not -123456); otherwise a human held
            // direction in phase 7 is used and consumed, or else a random heading of the current
            // zone.
            if ((Battle.cursorB != this.parent.playerIndex || Battle.cursorA != this.unitIndex) && (Battle.cursorB != this.parent.playerIndex || Agent.pendingKey == -123456)) {
                if (!this.parent.isComputer && Battle.phase == 7 && Agent.direction != -1) {
                    this.setHeading(Agent.direction);
                    Agent.direction = -1;
                } else {
                    this.setHeading(this.chooseZoneHeading(256, this.parent.baseDir));
                }
            }

            Battle.ball.placeAt(this.parent.playerIndex, this.posX, this.posY, this.heading, this.unitIndex, 0);
            this.setSpeedMode(5);
        }

        // Ball and carrier share the new heading, and updateGoal puts the unit behind the ball.
        Projectile.setHeading(this.heading);
        this.updateGoal();
    }

    // 256 picks a random heading of the zone, a negative value the closest one, otherwise one within 32 of it
    private int chooseZoneHeading(int preferred, int fallback) {
        // Cells are 10496 by 9398 units from (2560, 5888); division truncates toward zero, so up
        // to one cell before the origin still maps to column or row 0, and anything else outside
        // the 5 x 7 grid returns fallback.
        int column = (this.posX - 2560) / 10496;
        int row = (this.posY - 5888) / 9398;
        boolean edge = this.outsideBounds();
        if (column < 5 && row < 7 && column >= 0 && row >= 0) {
            byte zone;
            if (this.parent.mirrored) {
                if (edge) {
                    zone = zoneMapMirroredEdge[row][column];
                } else {
                    zone = zoneMapMirrored[row][column];
                }
            } else if (edge) {
                zone = zoneMapEdge[row][column];
            } else {
                zone = zoneMap[row][column];
            }

            if (preferred == 256) {
                int pick = GameResources.randomInt(4);
                short choice;
                if (this.parent.mirrored) {
                    choice = zoneHeadingsMirrored[zone][pick];
                } else {
                    choice = zoneHeadings[zone][pick];
                }
                return choice;
            }

            // Distance is (reference - choice) & 255, counted one way round: with reference 10,
            // choice 250 scores 16 and choice 20 scores 246, so 250 wins.
            if (preferred < 0) {
                int reference = -preferred;
                short best = -1;
                // 300 is above any 0..255 distance, so the first heading is always taken as the
                // starting best.
                int bestDiff = 300;
                for (int n = 0; n < 4; ++n) {
                    short choice;
                    if (this.parent.mirrored) {
                        choice = zoneHeadingsMirrored[zone][n];
                    } else {
                        choice = zoneHeadings[zone][n];
                    }

                    int diff;
                    if ((diff = reference - choice & 255) < bestDiff) {
                        best = choice;
                        bestDiff = diff;
                    }
                }

                if (best == -1) {
                    return fallback;
                }
                return best;
            }

            // A random order from headingOrder is tried, and the first heading within 32 of
            // preferred wins.
            int pick = GameResources.randomInt(4);
            for (int n = 0; n < 4; ++n) {
                byte order = headingOrder[pick][n];
                short choice;
                if (this.parent.mirrored) {
                    choice = zoneHeadingsMirrored[zone][order];
                } else {
                    choice = zoneHeadings[zone][order];
                }

                if (this.withinArc(preferred - choice, 32)) {
                    return choice;
                }
            }
            return fallback;
        }
        return fallback;
    }

    /**
     * Keeper logic in three parts: decide whether to dive or rush at a shot, catch or clear when
     * the ball is reachable, and otherwise walk to a spot on an arc in front of the goal.
     */
    private void updateKeeper() {
        int rush = 0;
        int dist = this.distance;
        int angle = this.goalAngle;
        // Dive reach comes from attributeTable row 10 at the keeper's own stepTable rating (slot
        // 0).
        int reach = attributeTable[10][GameState.stepTable[this.parent.playerIndex][0]];
        // Reacts only when not jumping, off cooldown, without possession, in phase 7 and with the
        // ball heading toward its goal: 66..190 for mirrored sides, under 63 or over 193
        // otherwise.
        if (this.mode != 1 && dist <= reach && this.cooldown == 0 && !this.parent.active && Battle.phase == 7
                && (this.parent.mirrored && Projectile.heading > 65 && Projectile.heading < 191 || !this.parent.mirrored && (Projectile.heading < 63 || Projectile.heading > 193))) {
            int dive = 0;
            // A ball straight ahead (within 32 of 0 for mirrored sides, 96..160 otherwise) gets a
            // straight dive when high and inside a quarter of the reach, otherwise a rush with no
            // jump.
            if (this.withinArc(angle, 32) && this.parent.mirrored) {
                if (Projectile.isHighAltitude() && dist < reach >> 2) {
                    dive = 1;
                } else {
                    rush = 1;
                }
            } else if (angle >= 96 && angle <= 160 && !this.parent.mirrored) {
                if (Projectile.isHighAltitude() && dist < reach >> 2) {
                    dive = 1;
                } else {
                    rush = 1;
                }
            }

            // Balls off to one side give side dive 2 or 3; at the shared edges 32, 96, 160 and 224
            // this overrides the straight dive.
            if (angle >= 32 && angle <= 64 && this.parent.mirrored) {
                dive = 2;
            } else if (angle >= 192 && angle <= 224 && this.parent.mirrored) {
                dive = 3;
            } else if (angle >= 64 && angle <= 96 && !this.parent.mirrored) {
                dive = 2;
            } else if (angle >= 160 && angle <= 192 && !this.parent.mirrored) {
                dive = 3;
            }

            if (dive > 0) {
                // The target is the keeper's chosen trail point; gap is the horizontal gap in
                // pixels.
                int ballX = Projectile.trailX[this.pathStep];
                int ballY = Projectile.trailY[this.pathStep];
                int gap;
                if ((gap = ballX - this.posX >> 8) < 0) {
                    gap = -gap;
                }

                // Close (12*12*256) or under 12 pixels sideways, a high ball still gets a straight
                // dive and a low one a rush instead.
                if (dist <= 36864 || gap < 12) {
                    if (Projectile.isHighAltitude()) {
                        dive = 1;
                    } else {
                        rush = 1;
                    }
                }

                if (rush == 0) {
                    if (dive >= 2) {
                        // Side dives aim 12 pixels (3072) beside the ball: +x for dive 2, -x for
                        // dive 3.
                        int shift = -3072;
                        if (dive == 2) {
                            shift = 3072;
                        }

                        int dx = ballX + shift - this.posX;
                        int dy = ballY - this.posY;
                        dist = GameResources.tileDistanceSquared(dx, dy);
                        angle = GameResources.computeAngle(dx, dy);
                    }

                    if (dive == 1) {
                        int dx = Projectile.trailX[1] - this.posX;
                        int reachSq = GameResources.tileDistanceSquared(dx, 0);
                        angle = GameResources.computeAngle(dx, 0);
                        // Straight dive: a purely horizontal jump to trail point 1, with stepCount
                        // half of sqrtIndex of the squared pixel distance, times 256.
                        this.parent.stepCount = Scene.sqrtIndex(reachSq >> 8) >> 1 << 8;
                    } else {
                        // Precedence makes this ((sqrtIndex(dist >> 8) >> pathStep) > 1 ? 2 : 1)
                        // << 8, so stepCount is 512 or 256.
                        this.parent.stepCount = (Scene.sqrtIndex(dist >> 8) >> this.pathStep > 1 ? 2 : 1) << 8;
                    }

                    this.setHeading(angle);
                    this.startJump();
                }
            }
        }

        // Catch window: the ball height must fall in the stateTimer's pair from rangeB (airborne
        // jump) or rangeA (ground jump, which also accepts up to 3072); a keeper not in mode 1
        // needs height under 2560.
        int inRange = 0;
        int index = this.stateTimer * 2;
        int height = Projectile.height;
        if (this.mode == 1 && this.phase >= 1) {
            if (height >= this.rangeB[index] && height <= this.rangeB[index + 1]) {
                inRange = 1;
            }
        } else if (this.mode == 1) {
            if (height >= this.rangeA[index] && height <= this.rangeA[index + 1]) {
                inRange = 1;
            } else if (height <= 3072) {
                inRange = 1;
            }
        } else if (height < 2560) {
            inRange = 1;
        }

        // A catch needs distSq within attributeTable row 3 at the keeper's rating, the height
        // window, phase 7 and no cooldown.
        int catchLimit = attributeTable[3][GameState.stepTable[this.parent.playerIndex][0]];
        if (this.distSq <= catchLimit && this.distSq <= attributeTable[3][GameState.stepTable[this.parent.playerIndex][0]] && inRange != 0 && Battle.phase == 7 && this.cooldown == 0) {
            int choice;
            // With Battle.cursorB on the other side and cursorA set, the outcome is randomInt(18)
            // - 9: under -2 catch (0), over 2 miss (3), else clear (1), with the same cut-offs for
            // computer and human; otherwise a catch.
            if (Battle.cursorB != this.parent.playerIndex && Battle.cursorA != -1) {
                int roll = GameResources.randomInt(18);
                roll -= 9;
                if (this.parent.isComputer) {
                    if (roll < -2) {
                        choice = 0;
                    } else if (roll > 2) {
                        choice = 3;
                    } else {
                        choice = 1;
                    }
                } else if (roll < -2) {
                    choice = 0;
                } else if (roll > 2) {
                    choice = 3;
                } else {
                    choice = 1;
                }
            } else {
                choice = 0;
            }

            // Later rules override in order: a miss becomes a clear while the opponents hold the
            // ball, isRecentlySeen false forces a miss, and outside x 14080..43264 the keeper
            // clears.
            if (choice == 3 && this.squad.active) {
                choice = 1;
            }

            if (!this.isRecentlySeen()) {
                choice = 3;
            }

            if (this.posX < 14080 || this.posX > 43264) {
                choice = 1;
            }

            int spin = 0;
            short throwHeading = this.heading;
            switch (choice) {
                case 0:
                    // Catch: a keeper in mode 1 or 2 with phase 0 holds the ball sideways with
                    // spin 12, heading 64 when facing 1..127 and 192 otherwise; other keepers move
                    // behind the ball.
                    if (this.mode != 1 && this.mode != 2 || this.phase != 0) {
                        this.updateGoal();
                    } else {
                        spin = 12;
                        throwHeading = 192;
                        if (this.heading > 0 && this.heading < 128) {
                            throwHeading = 64;
                        }
                    }

                    // A jump in progress ends at once: stateTimer 1 lets advanceWaypoint reach 0
                    // and switch to recovery (mode 2).
                    if (this.stateTimer > 0) {
                        this.stateTimer = 1;
                        this.advanceWaypoint();
                    }

                    Battle.ball.placeAt(this.parent.playerIndex, this.posX, this.posY, throwHeading, this.unitIndex, spin);
                    GameResources.playSound(295);
                    Battle.startAfterSave(this.parent.playerIndex, Projectile.posX, Projectile.posY);
                    return;
                case 1: {
                    if (this.mode != 1 && this.mode != 2 || this.phase != 0) {
                        this.updateGoal();
                    }

                    int ballHeading = Projectile.heading;
                    int clearAngle;
                    // Clear angle: 96 or 160 for unmirrored sides and 32 or 224 for mirrored ones,
                    // picked by which half the ball's heading lies in.
                    if (!this.parent.mirrored) {
                        if (ballHeading < 128) {
                            clearAngle = 96;
                        } else {
                            clearAngle = 160;
                        }
                    } else if (ballHeading < 128) {
                        clearAngle = 32;
                    } else {
                        clearAngle = 224;
                    }

                    int kickAngle = clearAngle & 255;
                    // Clearing takes the ball off a carrier, which gets a 20-frame cooldown.
                    if (this.squad.active) {
                        this.squad.units[this.squad.currentIndex].startCooldown(20, true);
                        this.squad.setActive(false);
                    }

                    this.issueAttack(kickAngle, 5, false);
                    if (this.stateTimer > 0) {
                        this.stateTimer = 1;
                        this.advanceWaypoint();
                    }

                    // Cooldown of 12 minus the keeper rating, plus (8 - tier) inside
                    // startCooldown; Battle.idleTicks 10 then keeps gainBall from acting.
                    this.startCooldown(12 - GameState.stepTable[this.parent.playerIndex][0], false);
                    Battle.idleTicks = 10;
                    return;
                }
                default:
                    this.startCooldown(12 - GameState.stepTable[this.parent.playerIndex][0], false);
                    return;
            }
        }

        // Positioning for a keeper that is neither jumping nor recovering.
        if (this.mode != 1 && this.mode != 2) {
            int targetX = Projectile.posX;
            if (!this.squad.active && !this.parent.active) {
                // With the ball loose the keeper follows its trail point's x, and before the
                // restart the restart spot.
                targetX = Projectile.trailX[this.pathStep];
            }

            if (!Battle.running) {
                targetX = Battle.startX;
            }

            if (!Battle.running && Battle.phase == 6) {
                goalX = 28672;
                if (this.parent.mirrored) {
                    goalY = 70912;
                } else {
                    goalY = 6400;
                }
            } else {
                goalX = targetX;
                // The spot lies on an arc of radius 22272 around a point beyond the goal line (y
                // -13056, or 90368 mirrored), with arcAngle linear in x over 22016..34560: x 28416
                // gives offset 6400, (25*40)/52 = 19, and arcAngle 148 - 19 = 129.
                int offset = targetX - 22016;
                goalY = -13056;
                if (this.parent.mirrored) {
                    goalY = 90368;
                }

                int arcAngle;
                if (offset <= 0) {
                    if (this.parent.mirrored) {
                        arcAngle = 236;
                    } else {
                        arcAngle = 148;
                    }
                } else if (offset >= 12544) {
                    if (this.parent.mirrored) {
                        arcAngle = 20;
                    } else {
                        arcAngle = 108;
                    }
                } else {
                    int scaled = (offset >> 8) * 40 / 52;
                    if (this.parent.mirrored) {
                        arcAngle = scaled + 236 & 255;
                    } else {
                        arcAngle = 148 - scaled;
                    }
                }

                goalY += 22272 * -GameResources.cosineOf(arcAngle) >> 8;
            }

            // The spot stays within the x band 22016..34560.
            if (goalX < 22016) {
                goalX = 22016;
            } else if (goalX > 34560) {
                goalX = 34560;
            }

            // After a game or round the unit walks off to x 2560 - ((50 + 4*index) << 8), -10240
            // for the keeper, and y 38784 + 8192 for player 0 or - 8192 otherwise.
            if (Battle.gameOver || Battle.roundOver) {
                goalX = 2560 - (50 + (this.unitIndex << 2) << 8);
                goalY = 38784 + (this.parent.playerIndex == 0 ? 8192 : -8192);
            }

            int dx = goalX - this.posX;
            int dy = goalY - this.posY;
            int distSquared;
            // Within 4*4*256 it snaps onto the spot, stops, adds to Battle.frameTicks and faces
            // the ball.
            if ((distSquared = GameResources.tileDistanceSquared(dx, dy)) <= 4096) {
                this.setPosition(goalX, goalY);
                this.setSpeedMode(0);
                Battle.frameTicks++;
                this.setHeading(GameResources.computeAngle(Projectile.posX - this.posX, Projectile.posY - this.posY));
            } else {
                // Every band uses speed mode 9 except a far target outside phase 7, which uses
                // mode 6.
                if (distSquared <= 20736) {
                    this.setSpeedMode(9);
                } else if (distSquared <= 57600) {
                    this.setSpeedMode(9);
                } else if (Battle.phase != 7) {
                    this.setSpeedMode(6);
                } else {
                    this.setSpeedMode(9);
                }

                this.setHeading(GameResources.computeAngle(dx, dy));
            }

            this.tryFastMove();
            return;
        }
    }

    /**
     * Run on each tick of a keeper jump by advanceWaypoint so the jump tracks trail point 1
     * horizontally; airborne jumps (phase 1 or 2) use half the pixel distance times 256 and turn
     * toward it, ground jumps keep their heading and use 512 or 256 as in updateKeeper.
     */
    private void aimKeeperDive() {
        int ballX = Projectile.trailX[1];
        int dx = ballX - this.posX;
        int reachSq = GameResources.tileDistanceSquared(dx, 0);
        int angle = GameResources.computeAngle(dx, 0);
        if (this.phase >= 1) {
            this.parent.stepCount = Scene.sqrtIndex(reachSq >> 8) >> 1 << 8;
            this.setHeading(angle);
            return;
        }

        this.parent.stepCount = (Scene.sqrtIndex(reachSq >> 8) >> this.pathStep > 1 ? 2 : 1) << 8;
    }

    /**
     * True in the x band 22016..34560 with y over 49408, heading over 96 and goalAngle under 160.
     */
    private boolean inSafeZone() {
        if (this.posX > 22016 && this.posX < 34560 && this.posY > 49408 && this.heading > 96 && this.goalAngle < 160) {
            return true;
        }
        return false;
    }

    /**
     * False only in that x band with y under 27904 while goalAngle is 33..239.
     */
    private boolean inOpenArea() {
        if (this.posX > 22016 && this.posX < 34560 && this.posY < 27904) {
            if (this.goalAngle > 32 && this.goalAngle < 240) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * False only in the same band with y under 27904 while the ball's flight heading minus
     * goalAngle, wrapped, is over 128.
     */
    private boolean facesAway() {
        if (this.posX > 22016 && this.posX < 34560 && this.posY < 27904 && (Projectile.heading - this.goalAngle & 255) > 128) {
            return false;
        }
        return true;
    }

    /**
     * Queues a set-piece pass for updateAi: on a roll over chance with a teammate found in the
     * cone, pendingIndex takes parent.lockedSlot and resultIndex the pass angle; otherwise
     * pendingIndex is cleared to -1.
     */
    public final boolean tryQueuePass(int chance) {
        if (GameResources.randomInt(100) > chance && this.findTeammate(true, 256) != -1) {
            this.parent.pendingIndex = this.parent.lockedSlot;
            this.parent.resultIndex = this.parent.nextTurn;
            return true;
        }
        this.parent.pendingIndex = -1;
        return false;
    }

    private void resetMoveTimer() {
        moveTimer = MOVE_DELAYS[GameState.tierByPlayer[this.parent.playerIndex]];
    }

    private void resetThinkTimer() {
        thinkTimer = THINK_DELAYS[GameState.tierByPlayer[this.parent.playerIndex]];
    }

    /**
     * Movement for a unit of the side without the ball.
     */
    private void moveToward() {
        // During Battle.readyDelay the unit walks to the restart spot and snaps onto it within
        // 5*5*256.
        if (Battle.readyDelay > 0) {
            int dx = Battle.startX - this.posX;
            int dy = Battle.startY - this.posY;
            if (GameResources.tileDistanceSquared(dx, dy) <= 6400) {
                this.posX = Battle.startX;
                this.posY = Battle.startY;
                this.setSpeedMode(0);
                return;
            }

            this.setHeading(GameResources.computeAngle(dx, dy));
            this.setSpeedMode(8);
            return;
        }

        // A unit marked by adjustGoal keeps its current heading and speed.
        if (this.moveBoost > 0) {
            return;
        }

        if (!this.parent.isComputer && Battle.phase == 7) {
            // Human side in phase 7: steering updates only while the lunge count is zero or the
            // ball stalls under 512; a stall also resets the count and stores the heading in
            // targetSlot.
            if (this.parent.moveCount == 0 || Projectile.isStalledBelow(512)) {
                if (this.parent.moveCount != 0) {
                    this.parent.targetSlot = this.heading;
                    this.parent.moveCount = 0;
                }

                if (Agent.direction == -1) {
                    this.setHeading(this.goalAngle);
                } else {
                    // With a direction held the unit turns to the trail point only if it already
                    // lies within an arc that depends on distance: within 10 pixels it always
                    // turns, within 20 the arc is 64, within 35 it is 32, beyond that 21.
                    int arc = 21;
                    if (this.distance < 25600) {
                        this.setHeading(this.goalAngle);
                    } else if (this.distance < 102400) {
                        arc = 64;
                    } else if (this.distance < 313600) {
                        arc = 32;
                    }

                    if (this.withinArc(this.goalAngle - this.heading, arc)) {
                        this.setHeading(this.goalAngle);
                    }
                }
            }
        } else {
            this.setHeading(this.goalAngle);
        }

        // After a human lunge moveCount is not zero, so the unit stands until the count is reset.
        if (this.parent.moveCount == 0) {
            this.setSpeedMode(8);
            return;
        }

        this.setSpeedMode(0);
    }

    /**
     * Angle to the nearest opponent within 32 of angle and closer than 30*30*256, or -1.
     */
    private int nearestOpponentAngle(int angle) {
        int bestAngle = -1;
        int bestDist = 230400;

        for (int idx = 1; idx < 11; ++idx) {
            if (this.mode != 5) {
                int dx = this.squad.units[idx].posX - this.posX;
                int dy = this.squad.units[idx].posY - this.posY;
                if (this.withinArc(GameResources.computeAngle(dx, dy) - angle, 32)) {
                    int distSquared = GameResources.tileDistanceSquared(dx, dy);
                    if (bestDist == -1 || distSquared < bestDist) {
                        bestDist = distSquared;
                        bestAngle = GameResources.computeAngle(dx, dy);
                    }
                }
            }
        }

        return bestAngle;
    }

    /**
     * Angle of the first opponent in index order inside one of four pressure sectors around angle:
     * ahead within 36 pixels, either side within 18, behind within 9; -1 when none qualifies.
     */
    private int findOpenLane(int angle) {
        for (int idx = 1; idx < 11; ++idx) {
            if (this.mode != 5) {
                int dx = this.squad.units[idx].posX - this.posX;
                int dy = this.squad.units[idx].posY - this.posY;
                int distSquared = GameResources.tileDistanceSquared(dx, dy);
                int opponentAngle = GameResources.computeAngle(dx, dy);
                if (this.withinArc(opponentAngle - angle, 32) && distSquared < 331776) {
                    return opponentAngle;
                }

                if (this.withinArc(opponentAngle - (angle + 64 & 255), 32) && distSquared < 82944) {
                    return opponentAngle;
                }

                if (this.withinArc(opponentAngle - (angle - 64 & 255), 32) && distSquared < 82944) {
                    return opponentAngle;
                }

                if (this.withinArc(opponentAngle - (angle + 128 & 255), 32) && distSquared < 20736) {
                    return opponentAngle;
                }
            }
        }

        return -1;
    }

    /**
     * Checks only the side's controlled unit: -1 with none; radius*radius << 8 unchanged when it
     * is this unit; otherwise its squared distance if it is off cooldown, within 32 of angle and
     * inside that radius, else -1.
     */
    private int teammateDistanceInArc(int angle, int radius) {
        int found = -1;
        int bestDist = radius * radius << 8;
        if (this.parent.currentIndex == -1) {
            return -1;
        }

        int current;
        if ((current = this.parent.currentIndex) != this.unitIndex) {
            if (this.parent.units[current].cooldown == 0 && this.mode != 5) {
                int dx = this.parent.units[current].posX - this.posX;
                int dy = this.parent.units[current].posY - this.posY;
                if (this.withinArc(GameResources.computeAngle(dx, dy) - angle, 32)) {
                    int distSquared = GameResources.tileDistanceSquared(dx, dy);
                    if (bestDist == -1 || distSquared < bestDist) {
                        found = current;
                        bestDist = distSquared;
                    }
                }
            }

            if (found == -1) {
                return -1;
            }
        }
        return bestDist;
    }

    /**
     * While Battle.isRecorded and neither the unit nor its target is on screen, a moving unit
     * jumps straight to goalX/goalY and stops; it relies on the static target set earlier in the
     * same update.
     */
    private boolean tryFastMove() {
        if (Battle.isRecorded() && !Camera.isOnScreen(this.posX, this.posY) && !Camera.isOnScreen(goalX, goalY) && this.speed != 0) {
            this.setPosition(goalX, goalY);
            this.setSpeedMode(0);
            return true;
        }
        return false;
    }

    /**
     * Takes the ball once it is low enough or stopped: the limit is 1536, or with moveBoost 3584,
     * or -256 while Projectile.frameCounter runs, so then the height test passes only at or under
     * -256.
     */
    private void maybeIdle() {
        int heightLimit = 1536;
        if (this.moveBoost > 0) {
            if (Projectile.frameCounter > 0) {
                heightLimit = -256;
            } else {
                heightLimit = 3584;
            }
        }

        if (Projectile.height <= heightLimit || Projectile.speed == 0) {
            this.gainBall();
        }
    }

    /**
     * False only for a human side whose Battle.readyDelay exceeds parent.savedLevel by more than
     * 200.
     */
    public final boolean isRecentlySeen() {
        if (!this.parent.isComputer && Battle.readyDelay - this.parent.savedLevel > 200) {
            return false;
        }
        return true;
    }

    /**
     * In phase 4 the striker shows the strike pose (mode 4) for two ticks, counted down by
     * countDownState.
     */
    private void markAttacking() {
        if (Battle.phase == 4) {
            this.mode = 4;
            this.stateTimer = 2;
        }
    }

    /**
     * Maps a speed mode to speed: 0 stop, 1 the jump speed for stateTimer, 2 256, 3 256 in phase 7
     * else 1536, 4 stepTable rating via rows 8/1 (computer/human), 5 speed rating via rows 8/1, 6
     * 1536, 7 384, 8 speed rating via rows 0/5 (human/computer) in phase 7 else 1536, 9 stepTable
     * rating via rows 6/7; any other value stops.
     */
    private void setSpeedMode(int speedMode) {
        int value = 0;
        switch (speedMode) {
            case 0:
                value = 0;
                break;
            case 1:
                value = JUMP_SPEEDS[this.stateTimer];
                break;
            case 2:
                value = 256;
                break;
            case 3:
                if (Battle.phase == 7) {
                    value = 256;
                    break;
                }
                value = 1536;
                break;
            case 4:
                if (this.parent.isComputer) {
                    value = attributeTable[8][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                    break;
                }
                value = attributeTable[1][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                break;
            case 5:
                if (this.parent.isComputer) {
                    value = attributeTable[8][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                    break;
                }
                value = attributeTable[1][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                break;
            case 6:
                if (this.posX < -4096) {
                    value = 1536;
                    break;
                }
                value = 1536;
                break;
            case 7:
                value = 384;
                break;
            case 8:
                if (Battle.phase == 7) {
                    if (!this.parent.isComputer) {
                        value = attributeTable[0][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                        break;
                    }
                    value = attributeTable[5][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                    break;
                }
                if (this.posX < -4096) {
                    value = 1536;
                    break;
                }
                value = 1536;
                break;
            case 9:
                if (this.parent.isComputer) {
                    value = attributeTable[6][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                    break;
                }
                value = attributeTable[7][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                break;
            default:
                break;
        }

        this.speed = value;
    }

    public final void setWalkSpeed() {
        this.setSpeedMode(6);
    }

    public final void stopMoving() {
        this.setSpeedMode(0);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Starts a lunge or keeper dive (mode 1).
     */
    private void startJump() {
        // Each human field lunge raises moveCount, which makes moveToward hold still and, above 2,
        // makes decideAction ignore contact.
        if (!this.parent.isComputer && this.unitIndex != 0) {
            ++this.parent.moveCount;
        }

        this.phase = 0;
        // Phase 1 or 2 only with the ball loose, play running and the ball high; under height 2560
        // it is phase 1.
        if (!this.squad.active && Battle.running && Projectile.isHighAltitude()) {
            if (Projectile.height < 2560) {
                this.phase = 1;
            } else {
                this.phase = 2;
            }
        }

        this.mode = 1;
        this.parent.lastStep = -1;
        // Field units jump for 7 ticks at JUMP_SPEEDS; keepers for 4 (5 when airborne) at
        // parent.stepCount as last set by updateKeeper.
        if (this.unitIndex != 0) {
            this.setStateTimer((short) 7);
            this.setSpeedMode(1);
            return;
        }

        this.setStateTimer((short) 4);
        if (this.phase >= 1) {
            this.setStateTimer((short) 5);
        }

        this.speed = this.parent.stepCount;
    }

    /**
     * cooldown and idleDelay become delay + (8 - tier), e.g. 10 at tier 2 gives 16; the side's
     * target is dropped when it is this unit, and parent.energy gets the frame after which a
     * computer carrier may turn again.
     */
    public final void startCooldown(int delay, boolean forced) {
        if (this.parent.currentIndex == this.unitIndex) {
            this.parent.setTarget(-1, false);
        }

        this.setSpeedMode(0);
        this.idleDelay = (short) (delay + (8 - GameState.tierByPlayer[this.parent.playerIndex]));
        this.cooldown = (short) (delay + (8 - GameState.tierByPlayer[this.parent.playerIndex]));
        this.parent.energy = (short) (Battle.frameCount + (4 - GameState.tierByPlayer[this.parent.playerIndex]));
    }

    /**
     * From a random one of slots 11..15, swaps this unit with the first slot whose form is at most
     * 1, cycling round; at least one such slot must exist for the loop to end.
     */
    private void assignSlot() {
        int slot = GameResources.randomInt(5);
        int searching = 1;

        while (searching != 0) {
            if (GameState.form[this.parent.playerIndex][slot + 11] <= 1) {
                GameState.swapPlayers(this.parent.playerIndex, this.unitIndex, slot + 11);
                searching = 0;
                continue;
            }

            if (++slot > 4) {
                slot = 0;
            }
        }
    }

    /**
     * True when the wrapped angle is within arc of zero either way: for arc 32, 0..32 and 224..255
     * pass and 33..223 fail.
     */
    private boolean withinArc(int angle, int arc) {
        int wrapped;
        if ((wrapped = angle & 255) < 256 - arc && wrapped > arc) {
            return false;
        }
        return true;
    }

    /**
     * Places the unit behind the ball, opposite its heading: 3 sine/cosine units back on each
     * axis, 2 on x for direction 2, 5 on both for direction 7; in phase 4 it stands on the restart
     * spot instead.
     */
    public final void updateGoal() {
        if (Battle.phase != 4) {
            int backX = 3;
            int backY = 3;
            switch (directionIndex(this.heading)) {
                case 2:
                    backX = 2;
                    break;
                case 7:
                    backY = 5;
                    backX = 5;
                    break;
                default:
                    break;
            }

            this.posX = Projectile.posX + backX * GameResources.sineOf(this.heading + 128 & 255);
            this.posY = Projectile.posY + backY * -GameResources.cosineOf(this.heading + 128 & 255);
            return;
        }

        this.posX = Battle.startX;
        this.posY = Battle.startY;
    }

    /**
     * Rolls whether contact with the carrier is penalised: pursuitWeights plus morale (within
     * 50*50*256 of the attacking goal) or tackling, true when under 6 + randomInt(3); weight 8
     * with a rating of 0 scores 8 and is never under the threshold.
     */
    private boolean shouldBlock() {
        if (this.squad.active && Battle.idleTicks == 0) {
            int weight = pursuitWeights[(this.angleToGoal - this.squad.units[this.squad.currentIndex].angleToGoal & 255) >> 4];
            int score;
            if (this.distToAttackGoal() <= 640000) {
                score = weight + GameState.morale[this.parent.playerIndex][this.unitIndex];
            } else {
                score = weight + GameState.tackling[this.parent.playerIndex][this.unitIndex];
            }

            if (score - (6 + GameResources.randomInt(3)) < 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * When the opponents hold the ball, pursuitWeights plus tackling at least equal to the
     * carrier's strength wins it, giving the carrier a 20-frame cooldown and returning false; a
     * weaker attempt, or a human side with no direction, returns true so the caller cools this
     * unit down. Otherwise the unit may pick up the ball through maybeIdle.
     */
    private boolean checkPursuit() {
        if (this.squad.currentIndex != -1) {
            if (this.squad.active && Battle.idleTicks == 0) {
                if (!this.parent.isComputer && Agent.direction != -1 || this.parent.isComputer) {
                    int weight = pursuitWeights[(this.angleToGoal - this.squad.units[this.squad.currentIndex].angleToGoal & 255) >> 4];
                    int attack = weight + GameState.tackling[this.parent.playerIndex][this.unitIndex];
                    if (attack - GameState.strength[this.squad.playerIndex][this.squad.currentIndex] >= 0) {
                        if (this.squad.active) {
                            this.squad.units[this.squad.currentIndex].startCooldown(20, true);
                            this.gainBall();
                            return false;
                        }
                        return false;
                    }
                    return true;
                }
                return true;
            }

            if (!this.squad.active) {
                this.maybeIdle();
            }
        } else if (!this.squad.active || !Battle.running) {
            this.maybeIdle();
        }

        return false;
    }

    /**
     * Ball contact for this unit.
     */
    public final void decideAction() {
        if (Battle.phase == 7 || this.mode == 0) {
            if (this.mode == 1) {
                // A lunge counts only within 9*9*256 of the ball in phase 7.
                if (this.distSq <= 20736 && Battle.phase == 7) {
                    int aim = this.heading;
                    // Aim starts at the heading, or the key pressed during the lunge when it lies
                    // within 32 of the pre-lunge heading.
                    if (this.parent.lastStep != -1 && this.withinArc(savedHeading - this.parent.lastStep, 32)) {
                        aim = this.parent.lastStep;
                    }

                    if (this.parent.isComputer || !this.parent.isComputer && (this.distToAttackGoal() <= 640000 || this.distToOwnGoal() <= 640000)) {
                        // For computer sides, or human sides near either goal: an aim against
                        // parent.baseDir (within 32 of baseDir + 128) turns 32 only when that
                        // moves it further from the own goal; other aims turn 32 when that brings
                        // them closer to the attacking goal.
                        if (this.withinArc(aim - this.parent.baseDir + 128, 32)) {
                            int target = this.angleToOwnGoal();
                            int straight = this.angleDiff(aim, target);
                            int left = this.angleDiff(aim + 32 & 255, target);
                            int right = this.angleDiff(aim - 32 & 255, target);
                            if (straight <= left || straight <= right) {
                                if (left > straight && left > right) {
                                    aim = aim + 32 & 255;
                                } else if (right > straight && right > left) {
                                    aim = aim - 32 & 255;
                                }
                            }
                        } else {
                            int target = this.angleToAttackGoal();
                            int straight = this.angleDiff(aim, target);
                            int left = this.angleDiff(aim + 32 & 255, target);
                            int right = this.angleDiff(aim - 32 & 255, target);
                            if (straight > left || straight > right) {
                                if (left <= straight && left <= right) {
                                    aim = aim + 32 & 255;
                                } else if (right <= straight && right <= left) {
                                    aim = aim - 32 & 255;
                                }
                            }
                        }
                    }

                    this.parent.setTarget(-1, false);
                    // After more than two human lunges, or in the first 5 ticks of Battle.elapsed,
                    // contact does nothing.
                    if (this.parent.moveCount > 2 || Battle.elapsed < 5) {
                        return;
                    }

                    // Loose ball: airborne lunges need height of at least 1280, ground ones at
                    // most 768; the ball is then played at power 9 and the jump shortened to two
                    // thirds (6 becomes 4).
                    if (!this.squad.active && !this.parent.active) {
                        if (this.phase >= 1 && Projectile.height < 1280) {
                            return;
                        }

                        if (this.phase == 0 && Projectile.height > 768) {
                            return;
                        }

                        Battle.ball.start(this.parent.playerIndex, aim, this.unitIndex, 9, this.phase);
                        this.setStateTimer((short) (this.stateTimer * 2 / 3));
                        return;
                    }

                    // Airborne lunges do not tackle a carrier.
                    if (this.phase >= 1) {
                        return;
                    }

                    if (this.shouldBlock()) {
                        GameResources.playSound(299);
                        int opponent = this.squad.currentIndex;
                        int roll = GameResources.randomInt(100);
                        int result = 0;
                        int elites = this.countElite(this.parent.playerIndex);
                        // Penalty level: a roll over 60 gives result 2 and sets form 1 unless form
                        // is already 1, and a roll over 90 with fewer than 3 elites then gives
                        // result 1 and form 3; a unit already at form 1 keeps result 0, since its
                        // roll is pinned at 81 or elites block the step.
                        if (roll > 60) {
                            if (GameState.form[this.parent.playerIndex][this.unitIndex] == 1) {
                                if (elites < 3) {
                                    roll = 81;
                                }
                            } else {
                                result = 2;
                                GameState.form[this.parent.playerIndex][this.unitIndex] = 1;
                            }
                        }

                        if (roll > 90 && elites < 3) {
                            result = 1;
                            GameState.form[this.parent.playerIndex][this.unitIndex] = 3;
                        }

                        Battle.startFreeKick(this.squad.playerIndex, this.squad.units[opponent].posX, this.squad.units[opponent].posY, result, this.unitIndex);
                        int opponentElites = this.countElite(this.squad.playerIndex);
                        // On a roll over 90 with fewer than 3 elites on its side the carrier goes
                        // to mode 7 (sidestep, then form 2 via countDownState) and a computer
                        // fouler sets Battle.paused; otherwise it is knocked down (mode 3). Either
                        // way it stops for 32 ticks.
                        if (GameResources.randomInt(100) > 90 && opponentElites < 3) {
                            this.squad.units[opponent].mode = 7;
                            if (this.parent.isComputer) {
                                Battle.paused = true;
                            }
                        } else {
                            this.squad.units[opponent].mode = 3;
                        }

                        this.squad.units[opponent].setSpeedMode(0);
                        this.squad.units[opponent].stateTimer = 32;
                        this.squad.setTarget(-1, false);
                        // The ball is knocked loose within 64 either side of aim at power 6.
                        Battle.ball.start(this.parent.playerIndex, aim - 64 + GameResources.randomInt(128) & 255, this.unitIndex, 6, 0);
                        return;
                    }

                    // Clean tackle: the carrier is knocked down for 20 ticks with a 20-frame
                    // cooldown and the ball knocked loose the same way.
                    if (this.squad.currentIndex != -1 && this.squad.active) {
                        this.squad.units[this.squad.currentIndex].mode = 3;
                        this.squad.units[this.squad.currentIndex].stateTimer = 20;
                        this.squad.units[this.squad.currentIndex].setSpeedMode(0);
                        this.squad.units[this.squad.currentIndex].startCooldown(20, false);
                        Battle.ball.start(this.parent.playerIndex, aim - 64 + GameResources.randomInt(128) & 255, this.unitIndex, 6, 0);
                        this.setStateTimer((short) (this.stateTimer * 2 / 3));
                    }
                }
                return;
            }

            // Side without the ball: contact range 7*7*256, widened to 14*14*256 for a human side
            // with moveBoost or a locked slot, or 4*4*256 for a computer side while the opponents
            // have a locked slot.
            if (!this.parent.active) {
                int range = 12544;
                if ((this.moveBoost > 0 || this.parent.lockedSlot != -1) && !this.parent.isComputer) {
                    range = 50176;
                }

                if (this.squad.lockedSlot != -1 && this.parent.isComputer) {
                    range = 4096;
                }

                // In range with no idle ticks a tackle is tried; during idle ticks the unit cools
                // down while the opponents hold the ball, otherwise it may pick the ball up.
                if (this.distSq <= range) {
                    if (Battle.idleTicks == 0) {
                        if (this.checkPursuit()) {
                            this.startCooldown(10, false);
                        }
                    } else if (this.squad.active) {
                        this.startCooldown(10, false);
                    } else if (!this.squad.active) {
                        this.maybeIdle();
                    } else {
                        this.moveToward();
                    }
                } else {
                    this.moveToward();
                }
                return;
            }

            // Carrier touching the ball (moving, within 4*4*256): a computer carrier may turn once
            // its energy frame has passed or it is outside bounds, when an opponent is within 30
            // ahead or it is at the edge; at the edge it takes the zone heading needing the
            // smallest turn toward lower values, elsewhere a random one.
            if (this.speed != 0 && this.distSq <= 4096) {
                if (this.parent.isComputer) {
                    boolean edge = this.outsideBounds();
                    if ((this.parent.energy <= Battle.frameCount || edge) && (this.nearestOpponentAngle(this.heading) != -1 || edge)) {
                        int newHeading;
                        if (edge) {
                            newHeading = this.chooseZoneHeading(-this.heading, this.heading);
                        } else {
                            newHeading = this.chooseZoneHeading(256, this.heading);
                        }

                        if (newHeading != this.heading) {
                            this.setHeading(newHeading);
                            this.parent.energy = (short) (Battle.frameCount + (4 - GameState.tierByPlayer[this.parent.playerIndex]));
                        }
                    }
                }

                // The ball is reset at the carrier on its heading on every such tick.
                Battle.ball.reset(this.parent.playerIndex, this.heading, this.unitIndex);
            }
        }
    }

    /**
     * Off-ball positioning for field units, with the keeper handed to updateKeeper, plus the
     * countdown for modes 5 and 6.
     */
    public final void updateMovement() {
        if (this.idleDelay > 0 && Battle.phase != 7) {
            this.idleDelay = 0;
        }

        // radius is the stand-off used at the end: 30, 10 in mode 8, 50 while idleDelay runs, or
        // what adjustGoal returns.
        int radius = 30;
        // Speed is zeroed first, so any path that sets no new speed leaves the unit standing.
        this.setSpeedMode(0);
        if (this.mode == 8) {
            radius = 10;
        }

        // Modes 5 and 6 with stateTimer left skip to the countdown at the end.
        if (this.mode != 5 && this.mode != 6 || this.stateTimer <= 0) {
            if (this.mode != 5) {
                // Field units in modes other than 0, 5 and 8 are not moved here; the keeper goes
                // on regardless.
                if (this.mode != 0 && this.unitIndex != 0 && this.mode != 8) {
                    return;
                }

                // A unit marked by adjustGoal stays while the ball's heading is within 32 of the
                // reverse of its own, and loses the mark once it isn't; phase 5 skips this.
                if (this.moveBoost > 0 && Battle.phase != 5) {
                    if (this.withinArc(Projectile.heading - this.heading - 128, 32)) {
                        return;
                    }

                    this.moveBoost = 0;
                    return;
                }

                if (Camera.shakeTimer > 0) {
                    return;
                }

                if (this.unitIndex == 0) {
                    this.updateKeeper();
                    return;
                }

                // With no idleDelay the target comes from the formation layout; otherwise the unit
                // holds its position.
                if (this.idleDelay == 0) {
                    int ballX = Projectile.trailX[this.pathStep];
                    int ballY = Projectile.trailY[this.pathStep];
                    // Before the restart the layout follows Battle.targetX/Y instead of the trail
                    // point, and in phase 1 uses the kickoff layouts, the own one for the side
                    // equal to Battle.side.
                    if (!Battle.running) {
                        ballX = Battle.targetX;
                        ballY = Battle.targetY;
                    }

                    byte[][] layout = this.parent.frames;
                    if (!Battle.running && Battle.phase == 1) {
                        layout = layoutOwn;
                        if (Battle.side != this.parent.playerIndex) {
                            layout = layoutOpponent;
                        }
                    }

                    // ball position in percent of the field
                    int relX = (ballX - 2560) * 100 / 52480;
                    int relY = (ballY - 5888) * 100 / 65792;
                    // Player 0 flips both percentages here and back below, so one layout serves
                    // both directions.
                    if (this.parent.playerIndex == 0) {
                        relX = 100 - relX;
                        relY = 100 - relY;
                    }

                    // Layout row: [0] is 100 minus the base x percent, [1] the base y percent,
                    // [2]/[3] the x shift with the ball fully right/left of centre, [4]/[5] the y
                    // shift for ball y above/below 50; e.g. ball x at 80 with [2] = 20 adds 30 *
                    // 20 / 50 = 12.
                    byte row = layoutRow[GameState.passing[this.parent.playerIndex][this.unitIndex]];
                    int baseX = 100 - layout[row][0];
                    int offX;
                    int percentX;
                    if ((offX = relX - 50) < 0) {
                        percentX = baseX + offX * layout[row][3] / 50;
                    } else {
                        percentX = baseX + offX * layout[row][2] / 50;
                    }

                    byte baseY = layout[row][1];
                    int offY;
                    int percentY;
                    if ((offY = relY - 50) < 0) {
                        percentY = baseY + offY * layout[row][5] / 50;
                    } else {
                        percentY = baseY + offY * layout[row][4] / 50;
                    }

                    if (this.parent.playerIndex == 0) {
                        percentX = 100 - percentX;
                        percentY = 100 - percentY;
                    }

                    // Percent back to world units: 50 percent gives x 28800 and y 38784.
                    goalX = 2560 + percentX * 52480 / 100;
                    goalY = 5888 + percentY * 65792 / 100;
                } else {
                    goalX = this.posX;
                    goalY = this.posY;
                }
            }

            // Outside phase 7 field targets are adjusted around restarts; after a game or round,
            // and in modes 5 and 8, units head for the off-field spot, index 1 at x -11264, and
            // mode 5 units count into Battle.frameTicks.
            if (!Battle.gameOver && !Battle.roundOver && this.mode != 5 && this.mode != 8) {
                if (this.unitIndex != 0 && Battle.phase != 7) {
                    radius = this.adjustGoal(radius);
                }
            } else {
                goalX = 2560 - (50 + (this.unitIndex << 2) << 8);
                goalY = 38784 + (this.parent.playerIndex == 0 ? 8192 : -8192);
                if (this.mode == 5) {
                    Battle.frameTicks++;
                }
            }

            // Phase 6 keeps targets out of one end: y at least 17920 when Battle.side is 0, at
            // most 59392 otherwise.
            if (Battle.phase == 6 && this.mode != 5) {
                if (Battle.side == 0) {
                    if (goalY < 17920) {
                        goalY = 17920;
                    }
                } else if (goalY > 59392) {
                    goalY = 59392;
                }
            }

            goalY = this.clampY(goalX, goalY);
            int dx = goalX - this.posX;
            int dy = goalY - this.posY;
            int distSquared;
            // Arrival within 4*4*256: a mode 8 unit becomes free, and at form 2 a human side sets
            // Battle.warning and requests PENDING_LINEUP when no banner is up or banner 20 shows,
            // while a computer side swaps it out through assignSlot.
            if ((distSquared = GameResources.tileDistanceSquared(dx, dy)) <= 4096) {
                this.setSpeedMode(0);
                if (this.mode == 8) {
                    this.mode = 0;
                    if (GameState.form[this.parent.playerIndex][this.unitIndex] == 2) {
                        if (!this.parent.isComputer) {
                            Battle.warning = true;
                            if (Battle.bannerTimer == 0 || Battle.bannerIndex == 20) {
                                Battle.pendingState = Battle.PENDING_LINEUP;
                            }
                        } else {
                            this.assignSlot();
                        }
                    }
                }

                if (this.idleDelay == 0) {
                    Battle.frameTicks++;
                }

                this.setHeading(GameResources.computeAngle(Projectile.posX - this.posX, Projectile.posY - this.posY));
            } else {
                // Speed by distance: within 9*9*256 mode 3, within 15*15*256 mode 2, otherwise
                // mode 8 in phase 7 and mode 6 outside it.
                if (distSquared <= 20736) {
                    this.setSpeedMode(3);
                } else if (distSquared <= 57600) {
                    this.setSpeedMode(2);
                } else if (Battle.phase != 7) {
                    this.setSpeedMode(6);
                } else {
                    this.setSpeedMode(8);
                }

                this.setHeading(GameResources.computeAngle(dx, dy));
            }

            if (this.idleDelay > 0) {
                radius = 50;
            }

            // During play a field unit whose trail point lies within radius stops and faces it if
            // the side's controlled unit stands in its way within that radius.
            if (this.distance < radius * radius << 8 && Battle.running && this.unitIndex != 0 && this.teammateDistanceInArc(GameResources.computeAngle(dx, dy), radius) != -1) {
                this.setSpeedMode(0);
                this.setHeading(this.goalAngle);
            }

            this.tryFastMove();
            return;
        }

        // Countdown for modes 5 and 6: the unit faces directly away from the ball as seen from
        // Battle.focusUnit (or itself), and mode 6 ends at zero.
        this.stateTimer--;
        if (this.stateTimer == 0 && this.mode == 6) {
            this.mode = 0;
        }

        this.setHeading((Battle.focusUnit != null ? Battle.focusUnit : this).angleToGoal - 128);
    }

    /**
     * Per-frame update: timers, mode progress, walk cycle and movement.
     */
    public final void tick() {
        if (this.cooldown > 0) {
            this.cooldown--;
        }

        if (this.idleDelay > 0) {
            this.idleDelay--;
        }

        // Mode 1 runs the jump; mode 7 sidesteps and then counts down like modes 2, 3 and 4.
        switch (this.mode) {
            case 1:
                this.advanceWaypoint();
                break;
            case 7:
                this.sidestep();
                // falls through
            case 2:
            case 3:
            case 4:
                this.countDownState();
                break;
            default:
                break;
        }

        if (this.speed != 0) {
            int step = 1;
            // Fast movement steps the 0..5 walk cycle by two per tick, e.g. 5 + 2 = 7 wraps to 1.
            if (this.speed > 384) {
                step++;
            }

            this.animTick += step;
            if (this.animTick > 5) {
                this.animTick -= 6;
            }

            this.posX += this.speed * GameResources.sineOf(this.heading) >> 8;
            this.posY += this.speed * -GameResources.cosineOf(this.heading) >> 8;
        } else {
            this.animTick = 0;
        }

        // clampY then limits y only inside the central x band.
        this.posY = this.clampY(this.posX, this.posY);
    }

    /**
     * Ends modes 2, 3, 4 and 7 when stateTimer runs out: mode 7 becomes mode 8 with form 2 and
     * banner 20 unless its side already has 3 elites; everything else returns to mode 0.
     */
    private void countDownState() {
        this.stateTimer--;
        if (this.stateTimer <= 0) {
            if (this.mode == 7 && this.countElite(this.parent.playerIndex) < 3) {
                this.mode = 8;
                Battle.bannerTimer = 20;
                Battle.bannerIndex = 20;
                GameState.form[this.parent.playerIndex][this.unitIndex] = 2;
                return;
            }

            this.mode = 0;
        }
    }

    /**
     * Refreshes distSq and angleToGoal toward the ball, and distance, goalAngle and pathStep
     * toward the predicted point to chase.
     */
    public final void updateDistances() {
        int dx = Projectile.posX - this.posX;
        // A keeper in mode 1, or in mode 2 with phase 0, is measured from 3840 (15 pixels) to the
        // side it faces: -x when heading is over 128.
        if (this.unitIndex == 0 && (this.mode == 1 || this.mode == 2 && this.phase == 0)) {
            int offset = 3840;
            if (this.heading > 128) {
                offset = -3840;
            }

            dx = Projectile.posX - (this.posX + offset);
        }

        int dy = Projectile.posY - this.posY;
        this.distSq = GameResources.tileDistanceSquared(dx, dy);
        this.angleToGoal = GameResources.computeAngle(dx, dy);
        // Trail points are used only while the ball moves and lies within 200*200*256.
        if (Projectile.speed != 0 && this.distSq < 10240000) {
            // The side's own controlled carrier simply uses trail point 1.
            if (this.parent.currentIndex != this.unitIndex || !this.parent.active) {
                int reactionLevel;
                // reactionLevel: field units use their speed rating and keepers their stepTable
                // rating, from row 2 for human sides and row 4 for computer sides.
                if (this.unitIndex != 0) {
                    if (!this.parent.isComputer) {
                        reactionLevel = attributeTable[2][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                    } else {
                        reactionLevel = attributeTable[4][GameState.speed[this.parent.playerIndex][this.unitIndex]];
                    }
                } else if (this.parent.isComputer) {
                    reactionLevel = attributeTable[4][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                } else {
                    reactionLevel = attributeTable[2][GameState.stepTable[this.parent.playerIndex][this.unitIndex]];
                }

                int best = 9999999;
                this.pathStep = -1;
                // pick the predicted ball position that is cheapest to reach
                for (short step = 0; step < 3; step++) {
                    int cost = GameResources.weightDistance(GameResources.tileDistanceSquared(Projectile.trailX[step] - this.posX, Projectile.trailY[step] - this.posY), reactionLevel);
                    // Ties use <=, so the later of equally cheap points wins.
                    if (this.pathStep == -1) {
                        best = cost;
                        this.pathStep = step;
                    } else if (cost <= best) {
                        best = cost;
                        this.pathStep = step;
                    }
                }
            } else {
                this.pathStep = 1;
            }

            int pathX = Projectile.trailX[this.pathStep] - this.posX;
            int pathY = Projectile.trailY[this.pathStep] - this.posY;
            this.distance = GameResources.tileDistanceSquared(pathX, pathY);
            this.goalAngle = GameResources.computeAngle(pathX, pathY);
            return;
        }

        // Still or far ball: chase its current position.
        this.pathStep = 0;
        this.distance = this.distSq;
        this.goalAngle = this.angleToGoal;
    }

    /**
     * One jump tick: field speed follows JUMP_SPEEDS at the new stateTimer and keeper speed
     * re-aims through aimKeeperDive; a field jump from 7 moves at 2048, 1792, 1536, 1024, 768 and
     * 256, ending on the seventh tick.
     */
    private void advanceWaypoint() {
        this.stateTimer--;
        if (this.unitIndex != 0) {
            this.setSpeedMode(1);
        } else {
            this.aimKeeperDive();
            this.speed = this.parent.stepCount;
        }

        // At zero the unit recovers in mode 2: keepers for 3 + (7 - rating) ticks, field units for
        // 10 ticks with a cooldown of 15 + (8 - tier).
        if (this.stateTimer <= 0) {
            this.setSpeedMode(0);
            this.mode = 2;
            if (this.unitIndex == 0) {
                this.stateTimer = (short) (3 + (7 - GameState.stepTable[this.parent.playerIndex][0]));
                return;
            }

            this.startCooldown(15, false);
            this.stateTimer = 10;
        }
    }

    /**
     * Fetches every table the units read by GameResources index; the AI, input and movement
     * methods index these without null checks.
     */
    public static final void loadTables() {
        layoutOpponent = GameResources.getByteRows(18);
        layoutOwn = GameResources.getByteRows(19);
        keyDirDefault = GameResources.getShortGrid(20);
        keyDirPhase3Up = GameResources.getShortGrid(21);
        keyDirPhase3 = GameResources.getShortGrid(22);
        keyDirPhase4Up = GameResources.getShortGrid(23);
        keyDirPhase4 = GameResources.getShortGrid(24);
        keyDirPhase6 = GameResources.getShortGrid(25);
        keyDirPhase2 = GameResources.getShortGrid(26);
        headingOrder = GameResources.getByteRows(27);
        zoneMapMirrored = GameResources.getByteRows(28);
        zoneMapMirroredEdge = GameResources.getByteRows(29);
        zoneHeadingsMirrored = GameResources.getShortGrid(30);
        zoneMap = GameResources.getByteRows(31);
        zoneMapEdge = GameResources.getByteRows(32);
        zoneHeadings = GameResources.getShortGrid(33);
        attributeTable = GameResources.getIntGrid(51);
    }

    /**
     * Drops the tables; loadTables must run again before units are updated.
     */
    public static final void releaseTables() {
        layoutOpponent = null;
        layoutOwn = null;
        keyDirDefault = null;
        keyDirPhase3Up = null;
        keyDirPhase3 = null;
        keyDirPhase4Up = null;
        keyDirPhase4 = null;
        keyDirPhase6 = null;
        keyDirPhase2 = null;
        headingOrder = null;
        zoneMapMirrored = null;
        zoneMapMirroredEdge = null;
        zoneHeadingsMirrored = null;
        zoneMap = null;
        zoneMapEdge = null;
        zoneHeadings = null;
        attributeTable = null;
    }

    /**
     * Overlay for units whose GameState.fatigue is 1: frames 34 and 35 of slotState alternate each
     * frame at the given spot.
     */
    public final void render(Graphics graphics, int x, int y) {
        if (GameState.fatigue[this.parent.playerIndex][this.unitIndex] == 1) {
            int frame = (Battle.frameCount & 1) + 34;
            this.parent.slotState.drawFrame(graphics, x, y, frame);
        }
    }

    /**
     * Shortest turn between two headings, 0..128: from 10 to 250 is 240, folded to 16.
     */
    private int angleDiff(int from, int to) {
        int diff;
        if ((diff = to - from & 255) > 128) {
            return 256 - diff & 255;
        }
        return diff;
    }

    /**
     * One of 8 sectors of 32, shifted by 15: 241..16 give 0 and 17..48 give 1; handleInput's row
     * uses 16, so its sector edges sit one step apart from these.
     */
    public static final int directionIndex(int angle) {
        return (angle + 15 & 255) >> 5;
    }

    private int angleToOwnGoal() {
        return GameResources.computeAngle(this.parent.goalCentreX - this.posX, this.parent.ownGoalY - this.posY);
    }

    private int angleToAttackGoal() {
        return GameResources.computeAngle(this.parent.goalCentreX - this.posX, this.parent.attackGoalY - this.posY);
    }

    public final int getDepth() {
        return this.posY;
    }

    /**
     * Reads fields in exactly writeState's order and widths; thinkTimer, moveTimer and
     * savedHeading are static, so after all units are read they hold the last unit's values.
     */
    public final void readState() {
        this.stateTimer = PngStore.readShort();
        this.moveBoost = PngStore.readShort();
        this.setPosition(PngStore.readInt(), PngStore.readInt());
        this.heading = PngStore.readShort();
        this.speed = PngStore.readInt();
        this.cooldown = PngStore.readShort();
        this.idleDelay = PngStore.readShort();
        this.phase = PngStore.readShort();
        this.mode = PngStore.readShort();
        this.animTick = PngStore.readShort();
        thinkTimer = PngStore.readShort();
        this.unitIndex = PngStore.readInt();
        this.distSq = PngStore.readInt();
        this.angleToGoal = PngStore.readInt();
        this.distance = PngStore.readInt();
        this.goalAngle = PngStore.readInt();
        this.pathStep = PngStore.readShort();
        moveTimer = PngStore.readShort();
        savedHeading = PngStore.readInt();
    }

    /**
     * Inner rectangle x 7808..49536, y 10587..66725; outside it chooseZoneHeading uses the Edge
     * zone maps.
     */
    private boolean outsideBounds() {
        return this.posX < 7808 || this.posX > 49536 || this.posY < 10587 || this.posY > 66725;
    }

    /**
     * Picks a sprite frame from mode, phase and direction and draws it, the keeper from
     * parent.slotState and the others from parent.state.
     */
    public final void render(Graphics graphics) {
        // World to screen: rounded by addHalf, taken out of the times-256 scale and offset by the
        // camera.
        int screenX = (GameResources.addHalf(this.posX) >> 8) - Camera.viewX;
        int screenY = (GameResources.addHalf(this.posY) >> 8) - Camera.viewY;
        int dir = directionIndex(this.heading);
        int frame = 0;
        switch (this.mode) {
            case 0:
            case 5:
            case 6:
            case 8:
                // A keeper within 20*20*256 of the ball faces parent.baseDir >> 5 instead, except
                // in phase 2.
                if (this.unitIndex == 0 && this.distSq < 102400 && Battle.phase != 2) {
                    dir = this.parent.baseDir >> 5;
                }

                // Three walk frames per direction: animTick halved gives 0..2, e.g. direction 3
                // and tick 4 give 2 + 9 = 11.
                frame = (this.animTick >> 1) + dir * 3;
                break;
            case 1:
                if (this.unitIndex == 0) {
                    if (this.phase >= 1) {
                        // Airborne keeper: frames 48, 49, 50, 49, 48 for stateTimer 1..5, moved up
                        // by 3 when baseDir is not zero.
                        switch (this.stateTimer) {
                            case 1:
                                frame = 48;
                                break;
                            case 2:
                                frame = 49;
                                break;
                            case 3:
                                frame = 50;
                                break;
                            case 4:
                                frame = 49;
                                break;
                            case 5:
                                frame = 48;
                                break;
                            default:
                                frame = 48;
                                break;
                        }

                        if (this.parent.baseDir != 0) {
                            frame += 3;
                        }
                        break;
                    }

                    int step;
                    // The ground dive step grows as stateTimer falls: 4 - stateTimer, kept within
                    // 0..3.
                    if ((step = 4 - this.stateTimer) > 3) {
                        step = 3;
                    }

                    if (step < 0) {
                        step = 0;
                    }

                    if (this.heading <= 128) {
                        if (this.parent.baseDir == 0) {
                            frame = KEEPER_FRAMES_A[step];
                            break;
                        }
                        frame = KEEPER_FRAMES_A_ALT[step];
                        break;
                    }

                    if (this.parent.baseDir == 0) {
                        frame = KEEPER_FRAMES_B[step];
                        break;
                    }
                    frame = KEEPER_FRAMES_B_ALT[step];
                    break;
                }

                if (this.phase == 1) {
                    frame = 40 + dir;
                    break;
                }

                if (this.phase == 2) {
                    frame = 66 + dir;
                    break;
                }

                frame = 24 + dir;
                break;
            case 2:
                if (this.unitIndex == 0) {
                    if (this.phase >= 1) {
                        frame = 48;
                        if (this.parent.baseDir != 0) {
                            frame = 51;
                        }
                        break;
                    }

                    if (this.heading <= 128) {
                        if (this.parent.baseDir == 0) {
                            frame = KEEPER_FRAMES_A[3];
                            break;
                        }
                        frame = KEEPER_FRAMES_A_ALT[3];
                        break;
                    }

                    if (this.parent.baseDir == 0) {
                        frame = KEEPER_FRAMES_B[3];
                        break;
                    }
                    frame = KEEPER_FRAMES_B_ALT[3];
                    break;
                }

                if (this.phase >= 1) {
                    frame = 32 + dir;
                    break;
                }

                frame = 24 + dir;
                break;
            case 3:
            case 7:
                frame = 32 + dir;
                break;
            case 4:
                frame = 48 + dir * 2 + 1;
                break;
            default:
                break;
        }

        // During a camera shake the side that didn't lose shows frames 64 and 65 in turn, and its
        // keeper instead bobs 2 pixels down on even ticks.
        if (Camera.shakeTimer > 0) {
            int blink = Camera.shakeTimer & 1;
            if (Battle.loser != this.parent.playerIndex) {
                if (this.unitIndex != 0) {
                    frame = 64 + blink;
                } else if (blink == 0) {
                    screenY += 2;
                }
            }
        }

        if (this.parent.currentIndex == this.unitIndex) {
        }

        // The phase 4 carrier shows the even frame of its direction pair; mode 4 shows the odd
        // one.
        if (Battle.phase == 4 && this.parent.currentIndex == this.unitIndex && this.parent.active) {
            frame = 48 + dir * 2;
        }

        if (this.unitIndex != 0) {
            this.parent.state.drawFrame(graphics, screenX, screenY, frame);
            dispatch(this.parent.state, screenX, screenY, frame);
            return;
        }

        this.parent.slotState.drawFrame(graphics, screenX, screenY, frame);
        dispatch(this.parent.slotState, screenX, screenY, frame);
    }

    /**
     * Order and widths must match readState.
     */
    public final void writeState() {
        PngStore.writeShort(this.stateTimer);
        PngStore.writeShort(this.moveBoost);
        PngStore.writeInt(this.posX);
        PngStore.writeInt(this.posY);
        PngStore.writeShort(this.heading);
        PngStore.writeInt(this.speed);
        PngStore.writeShort(this.cooldown);
        PngStore.writeShort(this.idleDelay);
        PngStore.writeShort(this.phase);
        PngStore.writeShort(this.mode);
        PngStore.writeShort(this.animTick);
        PngStore.writeShort(thinkTimer);
        PngStore.writeInt(this.unitIndex);
        PngStore.writeInt(this.distSq);
        PngStore.writeInt(this.angleToGoal);
        PngStore.writeInt(this.distance);
        PngStore.writeInt(this.goalAngle);
        PngStore.writeShort(this.pathStep);
        PngStore.writeShort(moveTimer);
        PngStore.writeInt(savedHeading);
    }

    /**
     * y is limited only inside the x band 22016..34560, where values outside 4096..71936 snap to
     * 4096 (if under 5888) or 71936; e.g. y 3000 becomes 4096 at x 28000 but stays 3000 at x
     * 10000.
     */
    private int clampY(int x, int y) {
        if (y >= 4096 && y <= 71936) {
            return y;
        } else {
            return x >= 22016 && x <= 34560 ? (y < 5888 ? 4096 : 71936) : y;
        }
    }

    /**
     * Wraps any int, e.g. -10 becomes 246.
     */
    public final void setHeading(int angle) {
        this.heading = (short) (angle & 255);
    }

    /**
     * Keeps at least 1, so 2 * 1 / 3 = 0 still leaves one tick for advanceWaypoint to end the
     * jump.
     */
    private void setStateTimer(short timer) {
        if (timer <= 0) {
            timer = 1;
        }
        this.stateTimer = timer;
    }
}
