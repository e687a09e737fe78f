/*
 * Controls one side's eleven units. Each update picks which unit the side controls, gives that
 * unit a human player's keys or runs the computer's AI, and moves every unit. paint marks the
 * controlled and targeted units, and save and load stream the whole state through PngStore in one
 * fixed order. The static direction, pendingMode, pendingKey and flash fields are shared by every
 * Agent, so keys that onKey records are used and cleared in update. setTarget and setActive keep
 * the lock fields (delay, lockedSlot, targetSlot, waitTime) in step, on this side and on its
 * partner.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Agent
{
  public Unit[] units;
  public int playerIndex;
  public int baseDir = 0;
  public boolean isComputer;
  public boolean mirrored;

  public int currentIndex;
  public int targetIndex = -1;
  private int variant;
  private int cooldown;

  /**
   * Angle of the last arrow key on a 256-step circle (UP 0, RIGHT 64, DOWN 128, LEFT 192), or -1
   * when none is held.
   */
  public static int direction = -1;
  /**
   * -123456 marks "no input"; update resets both to it on a redraw or when the battle is neither
   * running nor ready.
   */
  public static int pendingMode = -123456, pendingKey = -123456;
  public static boolean flash;

  public short energy = 0;
  public int timer = 0;
  public int delay;
  public int goalCentreX;
  public int attackGoalY;
  public int ownGoalY;
  public int savedLevel;

  public int[] slots;
  public int stepCount;
  public int moveCount;
  public int nextTurn = 0;
  public int lastStep;
  public int pendingIndex = -1;
  public int resultIndex = -1;

  public boolean active = false;
  public int ticks = 0;
  public Agent partner;

  /**
   * Only human sides record keys: game keys A to D also become the pending mode, and while neither
   * the curl nor the lift timer runs, an arrow key sets the shared direction and resets moveCount.
   */
  public final void onKey(int key)
  {
    if (!isComputer)
    {
      if (key >= Canvas.GAME_A && key <= Canvas.GAME_D) pendingMode = key;
      pendingKey = key;
      if (Battle.curlTimer <= 0 && Battle.liftTimer <= 0)
      {
        // savedLevel is stamped with the current tick up front and put back after the switch, so
        // only an arrow key leaves the new tick in place.
        int savedLevel = this.savedLevel;
        this.savedLevel = Battle.tick;
        switch (pendingKey)
        {
          case Canvas.UP:
          {
            direction = 0;
            moveCount = 0;
            return;
          }
          case Canvas.LEFT:
          {
            direction = 192;
            moveCount = 0;
            return;
          }
          case Canvas.RIGHT:
          {
            direction = 64;
            moveCount = 0;
            return;
          }
          case Canvas.DOWN:
          {
            direction = 128;
            moveCount = 0;
            return;
          }
        }
        this.savedLevel = savedLevel;
      }
    }
  }

  /**
   * Returns -1 outside phase 7, while a slot is locked, or when the pending mode is not A or B and
   * is also not C or D on an inactive side; otherwise it returns the nearest mode-0 unit from 1 to
   * 10 that faces the held direction, or baseDir when no arrow was pressed.
   */
  public final int findTarget()
  {
    int best = -1;
    if (Battle.phase != 7 || pendingMode != Canvas.GAME_A && pendingMode != Canvas.GAME_B &&
      (active || pendingMode != Canvas.GAME_C && pendingMode != Canvas.GAME_D) || lockedSlot != -1) return best;

    int dir;
    if ((dir = direction) == -1) dir = baseDir;
    // Only units no farther than this table value qualify, and <= lets a later unit win a tie.
    int bestCost = Unit.attributeTable[9][7];

    for (int i = 1; i < 11; i++)
    {
      int angleGap;
      // The & 255 wraps the difference into 0..255, so 224..255 is up to 32 steps behind and 0..32
      // up to 32 ahead; dir 64 with goalAngle 80 gives 16 and passes, goalAngle 20 gives 212 and
      // fails.
      if (units[i].mode == 0 && units[i].distance <= bestCost && ((angleGap = units[i].goalAngle - dir & 255) >= 224 || angleGap <= 32))
      {
        bestCost = units[i].distance;
        best = i;
      }
    }
    return best;
  }

  /**
   * Clears both result fields, asks the controlled unit to queue a pass with 75 in phases 2 to 4
   * or 25 in phase 5 whatever the zone, and returns resultIndex as it stands after that call; with
   * no controlled unit or in another phase it returns -1.
   */
  public final int pick()
  {
    pendingIndex = -1;
    resultIndex = -1;
    int phase = Battle.phase;
    if (currentIndex != -1)
    {
      if (phase == 4) units[currentIndex].tryQueuePass(75);
      else if (phase == 3) units[currentIndex].tryQueuePass(75);
      else if (phase == 2) units[currentIndex].tryQueuePass(75);
      else if (phase == 5)
      {
        int zone;
        if ((zone = Camera.getHorizontalZone(Battle.startY)) == 2 || zone == playerIndex) units[currentIndex].tryQueuePass(25);
        else units[currentIndex].tryQueuePass(25);

      }
    }
    return resultIndex;
  }

  public SpriteSheet state;
  public SpriteSheet slotState;
  public byte[][] frames = null;

  /**
   * An unmirrored side gets baseDir 128; the eleven units are created with their own index before
   * frames and goals are set.
   */
  public Agent(int playerIndex, boolean isComputer, boolean mirrored, int frameSet)
  {
    lastStep = -1;
    lockedSlot = -1;
    waitTime = -1;
    targetSlot = -1;
    slots = new int[4];
    cooldowns = new int[4];
    this.playerIndex = playerIndex;
    this.isComputer = isComputer;
    this.mirrored = mirrored;
    savedLevel = 0;
    baseDir = 0;
    savedLevel = 0;
    if (!this.mirrored) baseDir = 128;
    units = new Unit[11];
    for (int i = 0; i < 11; i++) units[i] = new Unit(this, this.playerIndex, i);
    currentIndex = -1;
    setFrameSet(frameSet);
    initGoals();
  }

  public final void setFrameSet(int index)
  {
    variant = index;
    frames = GameResources.getByteRows(8 + index);
  }

  private final void initGoals()
  {
    goalCentreX = 28800;
    attackGoalY = 5888;
    ownGoalY = 71424;
    if (!mirrored)
    {
      attackGoalY = 71424;
      ownGoalY = 5888;
    }
  }

  /**
   * Runs once per frame: counts timers down, drops stale input, forwards a human side's input or
   * runs the AI, may hand control to a better placed unit, then moves every unit.
   */
  public final void update()
  {
    if (timer > 0) --timer;
    // A redraw request uses up and clears pending keys, so input from before it is not replayed.
    if (Battle.shouldRedraw)
    {
      Battle.shouldRedraw = false;
      pendingKey = -123456;
      pendingMode = -123456;
    }

    if (!Battle.running && !Battle.ready)
    {
      pendingMode = -123456;
      pendingKey = -123456;
    }

    if (active && !Battle.timingEnabled) ++ticks;
    if (cooldown > 0) --cooldown;

    // When a lock delay runs out, the locked unit's current heading is stored in targetSlot for
    // setActive to apply later; delay only becomes nonzero through setTarget with immediate set.
    if (delay > 0)
    {
      --delay;
      if (delay == 0) targetSlot = units[lockedSlot].heading;
    }

    if (!isComputer)
    {
      if (active) units[currentIndex].findTeammate(true, 256);
      else targetIndex = -1;

      if (pendingKey != -123456 || pendingMode != -123456)
      {
        if (currentIndex != -1 && Battle.curlTimer <= 0 && Battle.liftTimer <= 0) units[currentIndex].handleInput(pendingKey, pendingMode);

        // During a curl or lift an arrow key goes to applyDirectionNudge instead of the unit and
        // is cleared at once, so it is not applied again next frame.
        if (pendingKey != -123456 && (Battle.curlTimer > 0 || Battle.liftTimer > 0))
        {
          Unit.applyDirectionNudge(pendingKey);
          pendingKey = -123456;
        }
      }
    }

    if (Battle.isInPlay() && isComputer && currentIndex != -1) units[currentIndex].updateAi();
    int free = 1;
    if (currentIndex != -1)
    {
      short mode;
      // With a controlled unit, switching needs it in mode 0, an expired timer and phase 7; with
      // none, switching stays allowed.
      if ((mode = units[currentIndex].mode) != 0 || timer != 0 || mode == 1 || Battle.phase != 7) free = 0;
    }

    if (free != 0 && !active && delay == 0)
    {
      // Outside play the side controls no unit; in play it picks one only while running, or while
      // ready on its own turn.
      if (!Battle.isInPlay()) currentIndex = -1;
      else if (Battle.running || Battle.ready && Battle.side == playerIndex)
      {
        int pick;
        if (Battle.phase == 2)
        {
          pick = 0;
        }
        else
        {
          int bestCost = -1;
          if ((pick = findTarget()) == -1)
          {
            // No unit lies in the held direction, so each unit from 1 to 10 in mode 0 with zero
            // cooldown is scored, and the lowest score wins.
            for (int slot = 1; slot < 11; ++slot)
            {
              if (units[slot].mode == 0 && units[slot].cooldown == 0)
              {
                int distSq;
                int score;
                // Units within distSq 6400 score 1; the others score their distance, and the
                // current unit scores 5 lower (not below 0), which favours keeping it.
                if ((distSq = units[slot].distSq) < 6400)
                {
                  score = 1;
                }
                else
                {
                  score = units[slot].distance;
                  if (slot == currentIndex)
                  {
                    score -= 5;
                    if (score < 0) score = 0;
                  }
                }

                if (slot == 0) score = units[slot].distSq;
                if (direction != -1 && !isComputer)
                {
                  int headingGap;
                  // A unit within 32 steps of the held direction passes both tests and is halved
                  // twice, while one within 64 steps is halved once; a score of 400 becomes 100 or
                  // 200.
                  if ((headingGap = units[slot].goalAngle - direction + 256 & 255) >= 224 || headingGap <= 32) score /= 2;
                  if (headingGap >= 192 || headingGap <= 64) score /= 2;
                }

                int headingGap = 0;
                // The 128 offset turns the projectile heading half a turn when that heading lies
                // strictly between 64 and 192 and baseDir is 0, or lies outside that band and
                // baseDir is 128.
                if (Projectile.heading > 64 && Projectile.heading < 192)
                {
                  if (baseDir == 0) headingGap = 128;
                }
                else if (baseDir == 128) headingGap = 128;

                int gap;
                // The same two halvings are applied against the adjusted projectile heading, and
                // they stack with the key-direction ones down to a sixteenth of the raw score.
                if ((gap = units[slot].goalAngle - Projectile.heading + 256 - headingGap & 255) >= 224 || gap <= 32)
                  score /= 2;
                if (gap >= 192 || gap <= 64) score /= 2;

                // A later unit must beat the best by more than 10 percent in integer maths:
                // against 100 it needs below 90, and against a best of 1 the bound is 0, so
                // nothing replaces it.
                if ((bestCost == -1 || score < bestCost * 9 / 10) &&
                  (slot == 0 && score <= 6400 || slot > 0))
                {
                  pick = slot;
                  bestCost = score;
                }
              }
            }
          }
        }

        if (pick != currentIndex && pick != -1)
        {
          // Unit 0 outside phase 2 is set to walking speed; any other newly picked unit is
          // stopped.
          if (units[pick].unitIndex == 0 && Battle.phase != 2)
          {
            units[pick].setWalkSpeed();
          }
          else
          {
            units[pick].stopMoving();
          }

          // The old index is kept because setTarget overwrites currentIndex; a computer side then
          // waits 5 updates, which also hides its markers in paint, while a human side gives the
          // old unit a cooldown of 10, which keeps it out of the scoring loop while nonzero.
          int previousIndex = currentIndex;
          setTarget(pick, false);
          if (previousIndex != -1)
          {
            if (isComputer)
            {
              cooldown = 5;
            }
            else
            {
              units[previousIndex].startCooldown(10, false);
            }
          }

          // A human holding an arrow turns the new unit straight to that direction, and an active
          // side also refreshes its goal.
          if (direction != -1 && !isComputer)
          {
            units[pick].setHeading(direction);
            if (active) units[pick].updateGoal();
          }
        }
      }
    }

    for (int i = 0; i < 11; ++i)
    {
      if (flash && units[i].moveBoost > 0) units[i].moveBoost--;

      // Only the controlled unit decides actions, and only while neither the game nor the round is
      // over; every other unit just moves.
      if (i == currentIndex)
      {
        if (!Battle.gameOver && !Battle.roundOver) units[i].decideAction();
        else units[i].updateMovement();
      }
      else
      {
        units[i].updateMovement();
      }
    }
  }

  public final void tickAll()
  {
    for (int i = 0; i < 11; i++) units[i].tick();
  }

  public final void endAll()
  {
    for (int i = 0; i < 11; i++) units[i].updateDistances();
  }

  /**
   * Fills up to count entries of slots, and count must not exceed 4, the array size. First comes,
   * for each cooldowns[n], a unit whose GameState.passing value matches it, skipping modes 5, 7
   * and 8; these are sorted nearest first by distSq. Then the nearest other eligible units are
   * added until count is reached or none remain.
   */
  public final void buildSlots(int count)
  {
    for (int i = 0; i < 3; i++) slots[i] = -1;
    int filled = 0;

    for (int n = 0; n < count; n++)
    {
      for (int unit = 1; unit < 11; unit++)
      {
        short mode = units[unit].mode;
        // The first eligible match in index order is taken; a match in mode 5, 7 or 8 lets the
        // search go on to later units.
        if (GameState.passing[playerIndex][unit] == cooldowns[n])
        {
          if (mode == 5 || mode == 7 || mode == 8) continue;
          slots[filled] = unit;
          filled++;
          break;
        }
      }
    }

    // Bubble sort by distSq over the filled part; filled-1 passes are enough to order it.
    for (int pass = 1; pass < filled; pass++)
      for (int j = 1; j < filled; j++) if (units[slots[j - 1]].distSq > units[slots[j]].distSq)
      {
        int tmp = slots[j - 1];
        slots[j - 1] = slots[j];
        slots[j] = tmp;
      }

    if (filled == count) return;

    while (filled != count)
    {
      // Each round adds the nearest eligible unit not yet listed; when none is found the list
      // stays short and the method returns.
      int bestDist = 67108864;
      int bestUnit = -1;
      for (int unit2 = 1; unit2 < 11; unit2++)
      {
        short mode = units[unit2].mode;
        if (units[unit2].distSq < bestDist)
        {
          if (mode == 5 || mode == 7 || mode == 8) continue;
          if (unit2 == slots[0] || unit2 == slots[1] || unit2 == slots[2] || unit2 == slots[3]) continue;
          bestUnit = unit2;
          bestDist = units[unit2].distSq;
        }
      }
      if (bestUnit == -1) return;
      slots[filled] = bestUnit;
      filled++;
    }
  }

  /**
   * Reads fields in exactly the order save writes them (100 bytes before the units' own data), so
   * both methods must change together; the frame set is then reloaded for the restored variant.
   */
  public final void load()
  {
    currentIndex = PngStore.readInt();
    targetIndex = PngStore.readInt();
    nextTurn = PngStore.readInt();
    timer = PngStore.readInt();
    cooldown = PngStore.readInt();
    pendingIndex = PngStore.readInt();
    resultIndex = PngStore.readInt();
    active = PngStore.readBoolean();
    ticks = PngStore.readInt();
    lastStep = PngStore.readInt();
    direction = PngStore.readInt();
    delay = PngStore.readInt();
    lockedSlot = PngStore.readInt();
    waitTime = PngStore.readInt();
    targetSlot = PngStore.readInt();
    flash = PngStore.readBoolean();
    moveCount = PngStore.readInt();
    stepCount = PngStore.readInt();
    energy = PngStore.readShort();
    for (int i = 0; i < 4; i++)
    {
      slots[i] = PngStore.readInt();
      cooldowns[i] = PngStore.readInt();
    }

    for (int i = 0; i < 11; i++) units[i].readState();
    variant = PngStore.readInt();
    setFrameSet(variant);
  }

  public int lockedSlot;
  public int waitTime;
  public int targetSlot;
  public int[] cooldowns;

  /**
   * Draws nothing while the side's switch cooldown runs or timing is enabled. Pass 0 draws the
   * controlled unit's sprite and label; pass 1 draws only the target's label, on even frames, for
   * a human side outside phase 4, so that label blinks.
   */
  public final void paint(Graphics graphics)
  {
    if (cooldown <= 0 && !Battle.timingEnabled)
    {
      for (int pass = 0; pass < 2; pass++)
      {
        int index = -1;
        if (pass == 0)
        {
          index = currentIndex;
        }
        else if ((Battle.frameCount & 1) == 0 && !isComputer && Battle.phase != 4)
        {
          index = targetIndex;
        }

        if (index != -1)
        {
          Unit unit = units[index];
          // Positions are shifted right by 8 and offset by the camera, and the label is placed
          // above the unit.
          int screenX = (GameResources.addHalf(unit.posX) >> 8) - Camera.viewX + GameResources.addHalf(-2);
          int screenY = (GameResources.addHalf(unit.posY) >> 8) - Camera.viewY + GameResources.addHalf(-20);
          byte label = GameState.shooting[playerIndex][index];
          GameResources.selectFont(6);
          // Centres a height of 6 in the font's line height; with lineHeight 10, halfGap is 2.
          int halfGap = GameResources.getCurrentFont().lineHeight - 6 >> 1;
          String text = String.valueOf(label);
          if (pass == 0) unit.render(graphics, screenX - 6, screenY + GameResources.getCurrentFont().lineHeight / 2 - 1);
          GameResources.getCurrentFont().draw(graphics, screenX, screenY - halfGap, text);
        }
      }
    }
  }

  /**
   * Also deactivates the side, which clears the partner's locks as well.
   */
  public final void reset()
  {
    for (int i = 0; i < 11; i++)
    {
      units[i].moveBoost = 0;
      units[i].cooldown = 0;
    }
    setActive(false);
    ticks = 0;
    targetIndex = -1;
    moveCount = 0;
    energy = 0;
  }

  public final void save()
  {
    PngStore.writeInt(currentIndex);
    PngStore.writeInt(targetIndex);
    PngStore.writeInt(nextTurn);
    PngStore.writeInt(timer);
    PngStore.writeInt(cooldown);
    PngStore.writeInt(pendingIndex);
    PngStore.writeInt(resultIndex);
    PngStore.writeBoolean(active);
    PngStore.writeInt(ticks);
    PngStore.writeInt(lastStep);
    PngStore.writeInt(direction);
    PngStore.writeInt(delay);
    PngStore.writeInt(lockedSlot);
    PngStore.writeInt(waitTime);
    PngStore.writeInt(targetSlot);
    PngStore.writeBoolean(flash);
    PngStore.writeInt(moveCount);
    PngStore.writeInt(stepCount);
    PngStore.writeShort(energy);

    for (int i = 0; i < 4; i++)
    {
      PngStore.writeInt(slots[i]);
      PngStore.writeInt(cooldowns[i]);
    }

    for (int i = 0; i < 11; i++) units[i].writeState();
    PngStore.writeInt(variant);
  }

  /**
   * If the requested unit is in mode 5, searches up to unit 10 and then back down from 10 to 1 for
   * one that is not. Index 8 with units 8, 9 and 10 in mode 5 ends on 7, and with every unit in
   * mode 5 the result is -1; the downward search never reaches unit 0.
   */
  public final void setTarget(int index, boolean immediate)
  {
    if (index != -1 && units[index].mode == 5)
    {
      // look forward, then backward, for a unit not in mode 5
      int found = 0;
      for (; index < 11; index++) if (units[index].mode != 5)
      {
        found = 1;
        break;
      }
      if (found == 0)
      {
        index--;
        for (; index >= 1; index--) if (units[index].mode != 5)
        {
          found = 1;
          break;
        }
      }
      if (found == 0) index = -1;
    }

    currentIndex = index;
    if (index == -1)
    {
      setActive(false);
      timer = 0;
      targetSlot = -1;
      lockedSlot = -1;
      waitTime = 0;
      delay = 0;
    }
    else
    {
      // Control starts with a timer of 4 updates that blocks another switch; computer sides add 16
      // minus four times player 1's tier, so tier 2 gives 12.
      timer = 4;
      if (isComputer) timer += 16 - (GameState.tierByPlayer[1] << 2);
    }

    // An immediate switch locks the unit for 20 updates; this runs after the -1 branch and so
    // overrides the delay and timer it cleared.
    if (immediate)
    {
      delay = 20;
      timer = 20;
      lockedSlot = index;
      targetSlot = -1;
    }
    else
    {
      delay = 0;
      targetSlot = -1;
      lockedSlot = -1;
      waitTime = 0;
    }
  }

  /**
   * Drops every pending lock on the partner and ends this side's delay; a locked unit first gets
   * targetSlot as its heading, so the fields are cleared only after setHeading.
   */
  public final void setActive(boolean active)
  {
    this.active = active;
    if (partner != null)
    {
      partner.delay = 0;
      partner.timer = 0;
      partner.targetSlot = -1;
      partner.lockedSlot = -1;
      partner.waitTime = 0;
    }
    delay = 0;
    if (lockedSlot != -1)
    {
      units[lockedSlot].setHeading(targetSlot);
      targetSlot = -1;
      lockedSlot = -1;
      waitTime = 0;
    }
  }
}
