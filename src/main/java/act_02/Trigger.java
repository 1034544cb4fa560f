/*
 * Builds level objects from one of several AssetLoader tables chosen by type: levers, areas,
 * blocks, pressure plates and pickups. Levers and plates can end in fireEvent, which may change
 * the game state when an eventData row matches. A plate steps through four animation states driven
 * by setOccupant, clearOccupant and update, and sets every entry of the game's switches array when
 * it finishes pressing or releasing. A pickup whose pickupState equals flyingState steers each
 * update toward a point fixed relative to the camera and hides on reaching it.
 */
package act_02;

public class Trigger extends Sprite
{
    static final byte TYPE_LEVER = 1;
    static final byte TYPE_AREA = 2;
    static final byte TYPE_BLOCK = 3;
    static final byte TYPE_PLATE = 4;
    static final byte TYPE_PICKUP = 5;
    static final byte TYPE_RESERVED = 7;
    static final byte LEVER_ON = 4;
    static final byte LEVER_OFF = 5;
    static final byte PICKUP_LOWER = 0;
    static final byte PICKUP_UPPER = 1;
    static final byte PICKUP_SMALL = 2;
    static final byte PLATE_UP = 0;
    static final byte PLATE_PRESSING = 1;
    static final byte PLATE_RELEASING = 2;
    static final byte PLATE_DOWN = 3;
    byte type;
    byte linkType;
    byte linkValue;
    byte variant;
    byte subState;
    short eventId = -1;
    short zoneId;
    int flags;
    Sprite occupant;
    byte pickupState;
    int velocityX;
    int velocityY;
    byte flySpeed;
    byte idleState = 0;
    byte flyingState = 1;
    byte leverIndex;

    Trigger(int unused, int id, int type)
    {
        this.type = (byte) type;
        short data[] = null;
        switch (this.type)
        {
        case TYPE_LEVER:
            data = AssetLoader.leverData[id];
            sheet = 6;
            animId = LEVER_OFF;
            linkType = (byte) data[2];
            // If this entry is -1, linkValue stays 0.
            if (data[3] != -1)
                linkValue = (byte) data[3];
            eventId = data[4];
            leverIndex = (byte) id;
            break;

        case TYPE_AREA:
            data = AssetLoader.areaData[id];
            width = data[2];
            height = data[3];
            zoneId = data[4];
            break;

        case TYPE_BLOCK:
            data = AssetLoader.blockData[id];
            this.x = data[0];
            y = data[1];
            width = 48;
            height = 48;
            animId = (short)(byte) data[2];
            sheet = 4;
            break;

        case TYPE_PLATE:
            data = AssetLoader.plateData[id];
            linkType = (byte) data[2];
            linkValue = (byte) data[3];
            eventId = data[4];
            width = 48;
            height = 23;
            animId = PLATE_UP;
            sheet = 6;
            break;

        case TYPE_PICKUP:
            data = AssetLoader.pickupData[id];
            switch (data[2])
            {
            case 0:
                width = 14;
                height = 14;
                animId = PICKUP_LOWER;
                break;

            case 1:
                width = 15;
                height = 15;
                animId = PICKUP_UPPER;
                break;

            case 2:
                width = 8;
                height = 8;
                animId = PICKUP_SMALL;
                break;
            }
            velocityX = 3;
            velocityY = 5;
            flySpeed = 12;
            pickupState = idleState;
            sheet = 11;
            break;
        }
        // An unknown type loads no row, so the position stays unset; for blocks this repeats the
        // assignment made above.
        if (data != null)
        {
            this.x = data[0];
            y = data[1];
        }
        visible = true;
    }

    int[] getBounds()
    {
        switch (type)
        {
        case TYPE_AREA:
            return new int[] {x, y, width, height};

        default:
            return super.getBounds();
        }
    }

    byte getSolidity()
    {
        switch (type)
        {
        case TYPE_BLOCK:
            // Only a block can be solid: bits 29 to 31 of flags must equal 1, and then bit 28
            // picks 2 over 0. For example, flags 0x30000000 gives 1 and then 1, so 2.
            if ((flags >> 29 & 7) == 1)
            {
                if ((flags >> 28 & 1) == 1)
                    return 2;
                return 0;
            }
            break;
        }
        return 0;
    }

    void update()
    {
        if (type == TYPE_PLATE)
        {
            // release the plate once its occupant has left it
            if (occupant != null && animId == PLATE_DOWN)
            {
                // A Hero is tested with its getHitBox(false) box, and any other occupant with its
                // getBounds.
                boolean onPlayer = occupant instanceof Hero;
                if (onPlayer && !Sprite.intersectsRects(getBounds(), ((Hero) occupant).getHitBox(false)))
                    clearOccupant();
                else if (!onPlayer && !Sprite.intersectsRects(getBounds(), occupant.getBounds()))
                    clearOccupant();
            }
            // Once frameTimer passes the last frame of the current animation, a pressing plate
            // settles down and a releasing plate settles up; the other states are left alone.
            if (frameTimer > AssetLoader.spriteAnims[sheet][animId].length - 1)
            {
                if (animId == PLATE_PRESSING)
                {
                    setFrame(PLATE_DOWN);
                    for (int i = 0; i < Sprite.game.switches.length; i++)
                        Sprite.game.switches[i].toggled = true;
                    // On settling, the event fires only for a Chaser occupant.
                    if (occupant instanceof Chaser)
                        fireEvent();
                }
                else if (animId == PLATE_RELEASING)
                {
                    setFrame(PLATE_UP);
                    for (int i = 0; i < Sprite.game.switches.length; i++)
                        Sprite.game.switches[i].toggled = false;
                }
            }
        }
        if (type == TYPE_PICKUP && pickupState == flyingState)
        {
            // fly toward the matching corner of the screen
            int targetX = 0;
            int targetY = 0;
            switch (animId)
            {
            case PICKUP_LOWER:
                targetX = 2 + Sprite.game.cameraX;
                targetY = GameCanvas.VIEW_HEIGHT - 18 + Sprite.game.cameraY;
                break;

            case PICKUP_UPPER:
                targetX = 126 + Sprite.game.cameraX;
                targetY = 4 + Sprite.game.cameraY;
                break;
            }
            int heading = AssetLoader.angleBetween(targetX - x, targetY - y);
            // Each component is flySpeed times a table entry shifted down by 6, so with flySpeed
            // 12 and an entry of 64 the step is 12 per tick.
            velocityX = flySpeed * AssetLoader.sineTable[heading] >> 6;
            velocityY = flySpeed * AssetLoader.sineTable[(heading + 10) % 40] >> 6;
            x += velocityX;
            y += velocityY;
            // Arrival is judged by a fixed 15x15 box at the pickup overlapping the 8x8 box from
            // getTargetBox, which sits near the steering point but not on it.
            if (Sprite.intersectsRects(getHitBox(), getTargetBox(animId)))
                visible = false;
        }
    }

    int[] getHitBox()
    {
        int box[] = new int[4];
        box[0] = x;
        box[1] = y;
        box[2] = 15;
        box[3] = 15;
        return box;
    }

    int[] getTargetBox(int kind)
    {
        int box[] = new int[4];
        switch (kind)
        {
        case PICKUP_LOWER:
            box[0] = 2 + Sprite.game.cameraX;
            box[1] = GameCanvas.VIEW_HEIGHT - 10 + Sprite.game.cameraY;
            break;

        case PICKUP_UPPER:
            box[0] = 132 + Sprite.game.cameraX;
            box[1] = 2 + Sprite.game.cameraY;
            break;
        }
        // Any kind other than the two corners leaves the box at 0, 0.
        box[2] = 8;
        box[3] = 8;
        return box;
    }

    void activate()
    {
        Sprite.game.applyLink(linkType, linkValue);
    }

    void toggle()
    {
        if (type == TYPE_LEVER)
        {
            if (animId == LEVER_ON)
                animId = LEVER_OFF;
            else
                animId = LEVER_ON;
            fireEvent();
        }
    }

    void setOccupant(Sprite occupant)
    {
        this.occupant = occupant;
        // Pressing starts only from the up state; a new occupant during pressing or down replaces
        // the stored one without restarting the animation.
        if (animId == PLATE_UP)
            animId = PLATE_PRESSING;
    }

    void clearOccupant()
    {
        occupant = null;
        // Releasing starts only from the down state, so clearing during pressing still lets the
        // plate finish pressing.
        if (animId == PLATE_DOWN)
            animId = PLATE_RELEASING;
    }

    private void fireEvent()
    {
        if (eventId != -1)
        {
            // Event ids are one-based, so id 3 selects row 2; eventIndex is written even if the
            // checks below fail.
            Sprite.game.eventIndex = (short)(eventId - 1);
            // The event starts only when that row's first entry matches the id and its flag slot
            // is still 0.
            if (AssetLoader.eventData[Sprite.game.eventIndex][0] == eventId && AssetLoader.flagSlots[Sprite.game.eventIndex] == 0)
            {
                Sprite.game.player.setAction((byte) 0);
                Sprite.game.changeGameState((byte) 8);
            }
        }
    }
}
