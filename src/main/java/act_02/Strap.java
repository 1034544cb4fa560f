/*
 * Runs a platform that carries one rider, set up from a row of an AssetLoader table chosen by
 * kind. On each update, a patrol strap (kind 0) follows an ellipse, a closed loop of waypoints, or
 * a blink-and-vanish cycle, then moves its rider by the same displacement. A conveyor strap (kind
 * 100) stays in place and pushes its rider sideways at a fixed speed. The rider is whatever
 * setRider last stored. paint draws a patrol strap as one sprite and a conveyor as a row of slots
 * outside the view culled, and both advance frameTimer.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Strap that carries its rider. Kind 0 moves along a path read from patrolData. Kind 100 stays
 * in place as a row of slots from conveyorData and pushes its rider sideways.
 */
public class Strap extends Sprite
{
    static final byte TYPE_PATROL = 0;
    static final byte TYPE_CONVEYOR = 100;
    byte facing;
    byte tableIndex;
    byte direction;
    /**
     * Path points are stored as interleaved x,y pairs, so point i is at [2i] and [2i+1]; this is
     * filled only in mode 3.
     */
    short[] waypoints;
    /**
     * Holds one entry per conveyor slot, copied from after the six header fields; frameFor maps
     * each entry to an animation row.
     */
    short[] slotTypes;
    short kind;

    short timer;
    short mode;
    short speed;
    short prevWaypoint;
    short waypoint;
    short radiusX;
    short radiusY;
    short index;
    /**
     * Index into sineTable: the orbit phase in mode 2, and in mode 3 the heading of the current
     * segment, which passedTarget also reads.
     */
    short angle;
    short delay;
    short travelSpeed;

    int centerX;
    int centerY;
    int travel;
    int[] startPos;
    int[] endPos;
    boolean active;
    boolean paused;
    boolean fixed;
    Actor rider;

    /**
     * type selects the data table. Any value other than TYPE_PATROL or TYPE_CONVEYOR leaves position
     * and size unset.
     */
    Strap(int id, int type)
    {
        angle = 0;
        delay = 0;
        startPos = new int[2];
        endPos = new int[2];
        active = true;
        paused = false;
        kind = (short) type;
        switch (type)
        {
        case TYPE_PATROL:
            initPatrol(id);
            break;

        case TYPE_CONVEYOR:
            initConveyor(id);
            break;
        }
    }

    void initConveyor(int id)
    {
        short data[] = AssetLoader.conveyorData[id];
        x = data[0];
        y = data[1];
        width = data[2];
        // The stored height is one more than the table value and getBounds starts one pixel above
        // y, so the box spans y - 1 to y + data[3].
        height = (short)(data[3] + 1);
        direction = (byte) data[4];
        speed = data[5];
        slotTypes = new short[data.length - 6];
        System.arraycopy(data, 6, slotTypes, 0, slotTypes.length);
        tableIndex = (byte) id;
        sheet = 8;
    }

    /**
     * The fields read for every mode are [0] animId, [1] mode, [2] facing, [3..4] start position,
     * [5] travel speed and [6] fixed flag. Modes 2 and 3 also read fields further along the row.
     */
    void initPatrol(int id)
    {
        index = (short) id;
        short data[] = AssetLoader.patrolData[id];
        mode = data[1];
        animId = (short)(byte)data[0];
        switch (mode)
        {
        case 2:
            // Mode 2 reads the center from the same fields as the start position, so the strap
            // starts at the center and the first update puts it on the ellipse.
            centerX = data[3];
            centerY = data[4];
            travelSpeed = data[5];
            radiusX = data[8];
            radiusY = data[9];
            break;

        case 3:
            // The waypoints are everything after the eight header fields; there must be at least
            // two pairs, since point 1 is read right away.
            waypoints = new short[data.length - 8];
            System.arraycopy(data, 8, waypoints, 0, waypoints.length);
            prevWaypoint = 0;
            waypoint = (short)(prevWaypoint + 1);
            angle = (short)AssetLoader.angleBetween
            (waypoints[waypoint << 1] - waypoints[prevWaypoint << 1], waypoints[(waypoint << 1) + 1] - waypoints[(prevWaypoint << 1) + 1]);
            startPos[0] = waypoints[prevWaypoint << 1];
            startPos[1] = waypoints[(prevWaypoint << 1) + 1];
            endPos[0] = waypoints[waypoint << 1];
            endPos[1] = waypoints[(waypoint << 1) + 1];
            travelSpeed = data[5];
            travel = 0;
            break;

        case 20:
            animId = 1;
            break;
        }
        facing = (byte)data[2];
        x = data[3];
        y = data[4];
        // A nonzero fixed flag makes update return at once, so the strap neither moves nor carries
        // its rider.
        fixed = data[6] != 0;
        sheet = 0;
        rider = null;
        visible = true;
    }

    int[] getBounds()
    {
        switch (kind)
        {
        case TYPE_PATROL:
            // A mode 11 strap that has vanished has no bounds.
            if (!active)
                return null;
            return super.getBounds();

        case TYPE_CONVEYOR:
            return new int[] {x, y - 1, width, height};
        }
        return null;
    }

    void update()
    {
        if (fixed)
            return;
        // The old position is kept so the rider moves by exactly the strap's displacement this
        // tick.
        int oldX = x;
        int oldY = y;
        switch (kind)
        {
        case TYPE_PATROL:
            switch (mode)
            {
            case 2:
                // elliptic orbit around the center point
                x = centerX + (radiusX / 2 * AssetLoader.sineTable[angle] >> 6);
                // Adding 10 modulo 40 reads the table a quarter of its 40 steps ahead for the y
                // term. The >> 6 divides by 64, so radiusX 40 with a table entry of 64 gives an x
                // offset of 20 * 64 >> 6 = 20.
                y = centerY + (radiusY / 2 * AssetLoader.sineTable[(angle + 10) % 40] >> 6);
                angle++;
                if (angle > AssetLoader.sineTable.length - 1)
                    angle = 0;
                break;

            case 3:
                travel += travelSpeed;
                // Position is the segment start plus travel along the heading, scaled the same way
                // as in mode 2.
                x = startPos[0] + (travel * AssetLoader.sineTable[angle] >> 6);
                y = startPos[1] + (travel * AssetLoader.sineTable[(angle + 10) % 40] >> 6);
                if (passedTarget(angle))
                {
                    // Any overshoot is snapped back to the end point before the next segment
                    // starts, so the error does not build up over laps.
                    x = endPos[0];
                    y = endPos[1];
                    prevWaypoint = waypoint;
                    // After the last pair the index wraps to 0, closing the loop: with three pairs
                    // the path runs 0, 1, 2, 0, 1 and so on.
                    waypoint = waypoint >= waypoints.length / 2 - 1 ? 0 : (short)(waypoint + 1);
                    angle = (short)AssetLoader.angleBetween
                    (waypoints[waypoint << 1] - waypoints[prevWaypoint << 1], waypoints[(waypoint << 1) + 1] - waypoints[(prevWaypoint << 1) + 1]);
                    startPos[0] = endPos[0];
                    startPos[1] = endPos[1];
                    endPos[0] = waypoints[waypoint << 1];
                    endPos[1] = waypoints[(waypoint << 1) + 1];
                    travel = 0;
                }
                break;

            case 11:
                // blinks once something stands on it, then vanishes for a while
                if (active)
                {
                    // A rider starts the countdown. Once started, it keeps running even if the
                    // rider leaves.
                    if (rider != null && timer == 0)
                        timer = 1;
                    // Visibility follows timer / 2: values 2 and 3 hide it, 4 and 5 show it, 6 and
                    // 7 hide it, and so on.
                    if (timer != 0)
                    {
                        timer++;
                        if (timer / 2 % 2 == 0)
                            visible = true;
                        else
                            visible = false;
                    }
                    // After the ticks with timer 2 through 10 the strap goes inactive, and
                    // getBounds then returns null.
                    if (timer >= 10)
                    {
                        timer = 0;
                        active = false;
                        visible = false;
                    }
                    break;
                }
                // While inactive, timer counts up from 0 and the strap comes back on the tenth
                // tick.
                timer++;
                if (timer >= 10)
                {
                    timer = 0;
                    active = true;
                    visible = true;
                }
                break;
            }
            // Mode 11 and unlisted modes leave x and y as they were, so the rider moves by zero.
            if (rider != null)
                rider.moveBy(x - oldX, y - oldY);
            break;

        case TYPE_CONVEYOR:
            if (rider != null)
            {
                // Direction 0 pushes the rider left by speed and 1 pushes it right. Any other
                // value pushes nothing.
                switch (direction)
                {
                case 0:
                    rider.moveBy(-speed, 0);
                    break;

                case 1:
                    rider.moveBy(speed, 0);
                    break;
                }
            }
            break;
        }
    }

    // Whether the current position lies past the end point for the heading's quadrant.
    boolean passedTarget(int heading)
    {
        // Each tenth of the 40-step heading range pairs one x test with one y test against endPos,
        // and either test alone counts; a heading in 0..9 passes once x exceeds or y drops below
        // the end point. Headings outside 0..39 never pass.
        if (heading >= 0 && heading < 10)
        {
            if (x > endPos[0] || y < endPos[1])
                return true;
        }
        else if (heading >= 10 && heading < 20)
        {
            if (x < endPos[0] || y < endPos[1])
                return true;
        }
        else if (heading >= 20 && heading < 30)
        {
            if (x < endPos[0] || y > endPos[1])
                return true;
        }
        else if (heading >= 30 && heading < 40 && (x > endPos[0] || y > endPos[1]))
        {
            return true;
        }
        return false;
    }

    void paint(Graphics graphics)
    {
        switch (kind)
        {
        case TYPE_PATROL:
            advanceFrame();
            if (visible)
            {
                short parts[] = AssetLoader.spriteParts[sheet][frameIndex];
                // Each part is four shorts: an image id, a one-based clip index, and x and y
                // offsets. Only Sprite.quadrant sees the signs of the first two, because both are
                // passed through Math.abs before use.
                for (int part = 0; part < parts.length / 4; part++)
                {
                    int base = part * 4;
                    short clip[] = AssetLoader.spriteClips[sheet][Math.abs(parts[base + 1]) - 1];
                    int drawX = x + parts[base + 2] - Sprite.game.cameraX;
                    int drawY = y + parts[base + 3] - Sprite.game.cameraY;
                    byte transform = Sprite.quadrant(parts[base], parts[base + 1]);
                    Image image = Sprite.game.sprites[Math.abs(parts[base])];
                    // A missing image ends paint early, so frameTimer is not advanced this call.
                    if (image == null)
                        return;
                    AssetLoader.drawFrame(graphics, clip, drawX, drawY, transform, image);
                }
            }
            frameTimer++;
            break;

        case TYPE_CONVEYOR:
            for (int slot = 0; slot < slotTypes.length; slot++)
            {
                // frameTimer cycles 0..1 and is advanced once per paint, so every slot shows the same
                // step.
                frameTimer = frameTimer >= 2 ? 0 : frameTimer;
                frameIndex = frameFor(slotTypes[slot], frameTimer);
                short slotX = AssetLoader.slotPositions[tableIndex][slot << 1];
                short slotY = AssetLoader.slotPositions[tableIndex][(slot << 1) + 1];
                // A type 5 slot is culled as 80 wide and every other type as 16 wide; a slot not
                // overlapping the view is not drawn.
                int slotWidth = slotTypes[slot] == 5 ? 80 : 16;
                int slotHeight = 16;
                if (Sprite.rectsOverlap(slotX, slotY, slotWidth, slotHeight, Sprite.game.cameraX, Sprite.game.cameraY, GameCanvas.VIEW_WIDTH, GameCanvas.VIEW_HEIGHT))
                {
                    short parts[] = AssetLoader.spriteParts[sheet][frameIndex];
                    for (int part = 0; part < parts.length / 4; part++)
                    {
                        int base = part * 4;
                        short clip[] = AssetLoader.spriteClips[sheet][Math.abs(parts[base + 1]) - 1];
                        int drawX = slotX + parts[base + 2] - Sprite.game.cameraX;
                        int drawY = slotY + parts[base + 3] - Sprite.game.cameraY;
                        byte transform = Sprite.quadrant(parts[base], parts[base + 1]);
                        Image image = Sprite.game.sprites[Math.abs(parts[base])];
                        if (image != null)
                            AssetLoader.drawFrame(graphics, clip, drawX, drawY, transform, image);
                        else
                            System.out.println(new StringBuffer().append("TRANS.STRAP PIC NOT EXIST picId = ")
                                    .append(parts[base]).append(" SP = ").append(Sprite.game.levelId + 1).toString());
                    }
                }
            }
            frameTimer++;
            break;
        }
    }

    private byte frameFor(int slotType, int step)
    {
        // The animation row is 4 * direction plus the type's position in this list; with direction
        // 1, a type 1 slot uses row 6. A type not in the list gets frame 0.
        byte types[] = {20, 5, 1, 10};
        for (int i = 0; i < types.length; i++)
        {
            if (slotType == types[i])
                return AssetLoader.spriteAnims[sheet][4 * direction + i][step];
        }
        return 0;
    }

    void setRider(Actor rider)
    {
        this.rider = rider;
    }
}
