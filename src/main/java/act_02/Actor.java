/*
 * Gives moving characters tile collision, body and attack boxes, layered sprite drawing with
 * mirroring, riding on straps, and facing bits packed into flags. findTile corrects a proposed
 * nextX or nextY using cells from getTile, which samples getHitBox(true), so nextX/nextY must be
 * set before probing. Box sizes, offsets and attack data come from per-sheet AssetLoader tables
 * indexed by animId and frameTimer. tick calls onAction when canAct allows it, then animate with
 * scriptStep, then advances the recover timer. Subclasses supply update, onAction, animate, canAct
 * and setAction.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends Sprite
{
	static final byte ACTION_CHASE  = 100;
	static final byte ACTION_FLEE   = 101;
	static final byte ACTION_ATTACK = 102;
	static final byte ACTION_STAND  = 103;
	static final byte ACTION_HURT 	= 104;
	static final byte ACTION_DIE 	= 105;
	
	static final byte FACING_AXIS  = 0;
	static final byte SIDE_RIGHT = 1;
	
	static final byte MODE_ONE  = 0;
	static final byte MODE_TWO = 1;


	static final byte STEP_ZERO = 0;
	static final byte STEP_ONE = 1;


	
	static final byte LEVEL_ZERO = 0;
	static final byte LEVEL_ONE = 1;
	static final byte LEVEL_TWO = 2;
	
	static final byte GROUP_ZERO = 0;
	static final byte GROUP_BASE = 0;


	
	
	
	//flags
	//-------------------------------------------------------

	byte flags;

	byte kind;

	byte slopeIndex;

	short attackPower, defence, energy;

	short recoverTimer;

	short recoverLimit;

	short scriptId;

	short scriptStep;

	boolean active;

	Strap attached = null;

	short[] path;

	final short playerRef = 1;

	final short maxStep = 2;

	int tileX;
	int tileY;

	Image image = null;

	int linkIndex = -1;


	Actor()
	{
		frameTimer = 0;
		active = true;
		visible = true;
	}

	/**
	 * Tiles -1, -2 and 0 block sideways movement.
	 */
	static boolean isWall(int tile) {
		return ((tile == -1) || (tile == -2) || (tile == 0));
	}

	/**
	 * ramp is the vertical speed. When it is negative (rising), only tiles 2 and -2 stop the
	 * actor. At zero or above, tiles 5 and -5 also stop it.
	 */
	static boolean isHitTile(int tile, int ramp) {
		return (ramp < 0)? ((tile == -2) || (tile == 2)): ((tile == -2) || (tile == 2) || (tile == 5) || (tile == -5));
	}

	/**
	 * Same as isHitTile except that tile -2 never counts.
	 */
	static boolean isHitTileFar(int tile, int ramp) {
		return (ramp < 0)? ((tile == 2)): ((tile == 2) || (tile == 5) || (tile == -5));
	}

	static boolean isFloorTile(int tile, int ramp) {
		return (ramp < 0)? ((tile == 2)): ((tile == 2) || (tile == -2));
	}
	
	/**
	 * Axis 0 probes sideways and writes nextX. Axis 1 probes vertically and writes nextY. It returns
	 * true on contact. Axis 0 does nothing while paused.
	 */
	boolean findTile(int axis)
	{
		boolean right = false;

		if (axis == 0) 
		{

			// While game.onSlope is set, nextX is left as proposed and no contact is reported.
			if (game.onSlope) 
			{
				return false;
			}

			// Box width plus its x offset, read from the pair stored at index animId*2.
			int halfWidth = AssetLoader.bodyBoxSizes[this.sheet][this.animId << 1] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId << 1];

			if (this.vx > 0)
			{

				// Rows run from the right edge's top corner (sector 2) to its bottom corner
				// (sector 3), both taken at the proposed position.
				int fromRow = getTile(2)[1];
				int toRow = getTile(3)[1];
				int toColumn = game.tileColumn(this.nextX + halfWidth);

				int fromColumn = game.tileColumn(this.x);

				// Below speed 8 only the destination column is tested. At 8 or more, every column
				// from the current x to the destination is scanned, nearest first.
				if (this.vx < 8) {
					{
						fromColumn = toColumn;
					}
				}

				for (int i = fromColumn; i <= toColumn; i++) {


					for (int j = fromRow; j <= toRow; j++) {
						int tile = game.getTileValue(i, j);
						// Moving right also stops at tile -5, which isWall does not include.
						if (isWall(tile) || (tile == -5)) {

							

							// Places nextX so that the box's right edge touches column i.
							this.nextX = (i * 16) - halfWidth;

							// tileX/tileY record the blocking cell, and only rightward hits set
							// them.
							this.tileX = i;
							this.tileY = j;
							return true;
						}
					}
				}

				return false;

			} else 
				
				if (this.vx < 0) 
				{

				int fromRow = getTile(0)[1];
				int toRow = getTile(1)[1];
				int toColumn = game.tileColumn(this.nextX - halfWidth);

				int fromColumn = game.tileColumn(this.x);

				// Mirrors the rightward rule: slower than -8 tests only the destination column.
				if (this.vx > -8) {
					{
						fromColumn = toColumn;
					}
				}
				if (this.vx <= -10) 
				{

				}

				for (int i = fromColumn; i >= toColumn; i--) 
				{

					for (int j = fromRow; j <= toRow; j++) 
					{
						int tile = game.getTileValue(i, j);
						if (isWall(tile)) 
						{

							// Places nextX so that the box sits just right of column i.
							this.nextX = ((i + 1) * 16) + halfWidth;

							return true;
						}
					}
				}

				return false;

			}
		} else 

			if (axis == 1) 
			{

			// Falling or still: probe below the feet through sector 5 at (nextX, nextY).
			if (this.vy >= 0) 
			{

				

				int[] cell = getTile(5);
				int y0 = cell[1];
				int y1 = y0;
				// Faster falls scan more rows. Below 16 only the feet row r is tested. From 16 to
				// 18 rows r-1..r are tested, from 19 to 27 rows r-1..r+1, and from 28 up r-1..r
				// again.
				if (this.vy >= 16) {
					y1 = cell[1] - 1;
				}

				if (this.vy >= 19) {
					y0 = cell[1] + 1;
				}

				if (this.vy >= 28) {
					y0 = cell[1];
				}

				int column = cell[0];

				for (int i = y1; i <= y0; i++) 
				{

					int t = game.getTileValue(column, i);

					if (isHitTile(t, this.vy)) 
					{
						{
							// A Hero only lands while Hero.dropThroughTimer is zero.
							if ((this instanceof Hero)) {
								if (Hero.dropThroughTimer == 0) {
									// Snaps the feet to the top of row i: row 5 gives nextY 80.
									this.nextY = i * 16;
									return true;
								}
								return false;
							}
							this.nextY = i * 16;
							return true;
						}
					}

				}

				return false;
			}

			// Rising: probe at the box top through sector 6.
			int[] cell = getTile(6);

			int y0 = cell[1];

			int y1 = cell[1] + 1;

			// This branch runs only with vy negative, so y1 always equals the cell row and the
			// loop tests the row below it first, then the cell row.
			if (this.vy <= 16) {
				y1 = cell[1];
			}

			int column = cell[0];

			for (int i = y1 + 1; i >= y0; i--)
			 {

				int t = game.getTileValue(column, i);

				if (isHitTile(t, this.vy))
				{


					// Places the box top just below the ceiling tile. Row 3 with height 24 gives
					// nextY = 64 + 24 = 88.
					this.nextY = (i + 1) * 16;

					

					this.nextY += AssetLoader.bodyBoxSizes[this.sheet][(this.animId * 2) + 1];
					return true;
				}
			}

			return false;
		}
		return false;
	}

	boolean tileIs(int sectorId, int tile) {
		int[] cell = getTile(sectorId);
		if (game.getTileValue(cell[0], cell[1]) == tile) {
			return true;
		}
		return false;
	}

	abstract void update();

	void draw(Graphics g)
	{


		// Inactive or hidden actors draw nothing.
		if (this.active && this.visible) 
		{
			drawFrames(g);
		}

	}

	void drawFrames(Graphics g) 
	{


		// Each layer is four shorts: image index, 1-based clip number, x offset and y offset. The
		// signs of the first two go to quadrant, and Math.abs strips them for lookups.
		short[] parts = AssetLoader.actorParts[this.sheet][frameIndex];
		short[] clip = new short[4];

		int camX = game.cameraX;
		int camY = game.cameraY;

		byte transform;
		int base;

		for (int i = 0; i < parts.length / 4; i++) 
		{

			base = i * 4;

			for (int t = 0; t < 4; t++)
			 {
				// Copies the clip's four-short rectangle. clip[2] is its width, which the mirrored
				// placement uses.
				clip[t] = AssetLoader.actorClips[this.sheet][(Math.abs(parts[(base + 1)]) - 1) * 4
						+ t];
			}

			// Facing right adds the layer offset. Facing left mirrors around x: with x 100, offset
			// 4, clip width 20 and camera 0, drawX is 76.
			if (getFacing(FACING_AXIS) == 1) {
				{
					this.drawX = (this.x + parts[(base + 2)] - camX);
				}
			}
			else {
				{
					this.drawX = (this.x - parts[(base + 2)] - clip[2] - camX);
				}





			}


			this.drawY = (this.y + parts[(base + 3)] - camY);

			transform = quadrant(
					parts[base],
					parts[(base + 1)]);

			this.image = game.titleImages[Math.abs(parts[base])];


			// Kind 2 on sheet 3 draws every layer from titleImages[11] instead.
			switch (this.kind) 
			{
			case 2:

				if (this.sheet == 3) 
				{
					this.image = game.titleImages[11];
				}

			}


			// Runs after drawX, drawY and image are set for this layer.
			prepareDraw();

			if (getFacing(FACING_AXIS) == 1) {
				{

					AssetLoader.drawFrame(g, clip, this.drawX, this.drawY, transform, this.image);

				}
			} else {
				AssetLoader.drawMirrored(g, clip, this.drawX ,this.drawY, transform, this.image);
			}
		}
	}

	abstract void onAction();

	abstract void animate(int step);

	void tick() {
		{
			if (canAct()) {
				onAction();
			}

			// animate runs every tick, even when canAct blocks onAction.
			animate(this.scriptStep);

			// the timer is compared before it is incremented
			if (this.recoverTimer != 0 && this.recoverTimer++ > this.recoverLimit) 
			{
				// A zero timer stays idle, so recovery starts when something sets it nonzero. With
				// timer 1 and limit 3, ticks see 1, 2, 3 and 4, and the fourth resets both fields.
				this.recoverTimer = 0;
				
				this.recoverLimit = 0;
			}
		}
	}

	abstract boolean canAct();

	abstract void setAction(byte action);

	/**
	 * Actor itself has no bounds and returns null.
	 */
	int[] getBounds()
	{
		return null;
	}

	/**
	 * Kinds 0 and 1 give 0 for mode 0. Every other kind or mode gives -1.
	 */
	byte defaultAction(byte mode)
	{
	
		
		switch (this.kind) 
		{
		case 0:
			switch (mode) 
			{

			case 0:
				return 0;
			}
			return -1;
		case 1:
			switch (mode) 
			{
			case 0:
				return 0;
			}
			return -1;

		}
		return -1;
	}

	void moveBy(int dx, int dy) 
	{
		x += dx;

		y += dy;
	}

	int[] getHitBox(boolean alternate)
	{
		// alternate picks the proposed position (nextX, nextY) over the current one. y is the
		// bottom edge, and the result is {left, top, width, height}.
		int left = (alternate) ? this.nextX:this.x;

		int top = (alternate) ? this.nextY:this.y;

		int widthCut = 0;

		int heightShift = 0;

		int xShift = 0;

		// Mirrors the box around x. With width 20 and offset 4, left is x+4 facing right and
		// x-24 facing left.
		int offsetX = (getFacing(FACING_AXIS) == 1) ? AssetLoader.bodyBoxOffsets[this.sheet][(this.animId << 1)]:-(AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1)] + AssetLoader.bodyBoxOffsets[this.sheet][(this.animId << 1)]);

		// Some frames of sheet 0 reshape the box.
		if (this.sheet == GROUP_BASE) 
		{
			if (this.animId == 4) 
			{
				if (this.frameIndex == 9) {
					// Frame 9 of anim 4 pushes the box 10 pixels toward the facing side.
					xShift = (getFacing(FACING_AXIS) == 1) ? 10:-10;
				}

				if ((this.frameIndex == 10) || (this.frameIndex == 11) || (this.frameIndex == 12) || (this.frameIndex == 13)) {
					// heightShift of -16 lowers the top by 16 and shrinks the height by 16, so the
					// bottom edge stays put.
					heightShift = -16;
				}
			} 
			else if ((this.animId == 5) && (this.frameIndex == 9))
			{
				// Frame 9 of anim 5 narrows the box by 6 and moves it 6 right when facing right,
				// or 2 right when facing left.
				widthCut = 6;

				xShift = (getFacing(FACING_AXIS) == 1) ? 6:2;
			}
		}

		left += offsetX + xShift;

		// top = y - (height + heightShift). With height 40 and shift -16, top is y - 24 and the
		// height is 24.
		top -= AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1) + 1] + heightShift;

		int boxWidth = AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1)] - widthCut;
		int boxHeight = AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1) +1] + heightShift;

		return new int[] { left, top, boxWidth, boxHeight };
	}

	int[] getHeroAttackBox() 
	{

		// Without an attackIndexes table, every attack-box query returns null.
		if (AssetLoader.attackIndexes != null) {

			if (this.linkIndex == -1) 
			{

				// Indexed by the player's mapIndex, not by this sheet. Nothing is returned once
				// linkIndex is set.
				byte boxIndex = AssetLoader.attackIndexes[game.player.mapIndex][this.animId];

				// -1 in either table means this animId or frame has no box.
				if ((boxIndex != -1) && (AssetLoader.attackSteps[game.player.mapIndex][boxIndex][this.frameTimer] != -1)) 
				{
					int[] box = new int[4];

					box[0] = (this.x + AssetLoader.attackBoxes[game.player.mapIndex][boxIndex][0]);

					box[1] = (this.y + AssetLoader.attackBoxes[game.player.mapIndex][boxIndex][1]);

					box[2] = AssetLoader.attackBoxes[game.player.mapIndex][boxIndex][2];

					box[3] = AssetLoader.attackBoxes[game.player.mapIndex][boxIndex][3];

					if (getFacing(FACING_AXIS) == 0) 
					{
						// When facing left, the box is placed on the left of x.
						box[0] = (this.x - AssetLoader.attackBoxes[game.player.mapIndex][boxIndex][0] - box[2]);
					}

					return box;
				}
			}

		}

		return null;
	}

	int[] getAttackBox()
	{

		if (AssetLoader.attackIndexes != null) 
		{

			// attackIndexes maps this anim to a box row. attackSteps, indexed by frameTimer, holds
			// -1 on frames without an active hit.
			byte boxIndex = AssetLoader.attackIndexes[this.sheet][this.animId];

			if ((boxIndex != -1) && (AssetLoader.attackSteps[this.sheet][boxIndex][this.frameTimer] != -1)) 
			{
				int[] box = new int[4];

				box[0] = (this.x + AssetLoader.attackBoxes[this.sheet][boxIndex][0]);

				box[1] = (this.y + AssetLoader.attackBoxes[this.sheet][boxIndex][1]);

				box[2] = AssetLoader.attackBoxes[this.sheet][boxIndex][2];

				box[3] = AssetLoader.attackBoxes[this.sheet][boxIndex][3];

				// Mirrors as in getHeroAttackBox: with x 100, offset 12 and width 20, left is 112
				// facing right and 68 facing left.
				if (getFacing(FACING_AXIS) == 0) 
				{
					box[0] = (this.x - AssetLoader.attackBoxes[this.sheet][boxIndex][0] - box[2]);
				}

				return box;
			}
		}

		return null;
	}

	int[] getFrameAttackBox() 
	{

		if (AssetLoader.attackIndexes != null) 
		{
			byte boxIndex = AssetLoader.attackIndexes[this.sheet][this.animId];

			if ((boxIndex != -1) && (AssetLoader.attackSteps[this.sheet][boxIndex][this.frameTimer] != -1)) 
			{
				// Unlike getAttackBox, the per-frame attackSteps entry selects the attackBoxes
				// row.
				boxIndex = AssetLoader.attackSteps[this.sheet][boxIndex][this.frameTimer];

				int[] box = new int[4];

				box[0] = (this.x + AssetLoader.attackBoxes[this.sheet][boxIndex][0]);

				box[1] = (this.y + AssetLoader.attackBoxes[this.sheet][boxIndex][1]);

				box[2] = AssetLoader.attackBoxes[this.sheet][boxIndex][2];

				box[3] = AssetLoader.attackBoxes[this.sheet][boxIndex][3];

				if (getFacing(FACING_AXIS) == 0) 
				{
					box[0] = (this.x - AssetLoader.attackBoxes[this.sheet][boxIndex][0] - box[2]);
				}

				return box;
			}
		}

		return null;
	}

	/**
	 * Sectors 0-3 are the corners of the alt hitbox: top-left, bottom-left, top-right,
	 * bottom-right. Bottom corners use the last pixel row inside. Sectors 4-7 are points at nextX.
	 */
	int[] getTile(int sector) 
	{
		// Uses the proposed position, so callers set nextX/nextY first.
		int[] bounds = getHitBox(true);

		int x = 0;
		int y = 0;

		switch (sector) 
		{
		case 0:
			x = bounds[0];
			y = bounds[1];
			break;
		case 1:
			x = bounds[0];

			y = bounds[1] + bounds[3] - 1;
			break;
		case 2:
			x = bounds[0] + bounds[2];

			y = bounds[1];
			break;

		case 3:
			// Right-edge sectors sample one pixel past the box width.
			x = bounds[0] + bounds[2];

			y = bounds[1] + bounds[3] - 1;
			break;
		case 4:
			x = this.nextX;

			// Sector 4 lies one tile above the box top.
			y = this.nextY - AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1) +1] - 16;
			break;

		case 5:
			x = this.nextX;

			y = this.nextY;
			break;
		case 6:
			x = this.nextX;

			y = this.nextY - AssetLoader.bodyBoxSizes[this.sheet][(this.animId << 1) +1];
			break;
		case 7:
			x = this.nextX;

			y = this.nextY - 16;
		}

		// Returns {column, row} from the game's pixel-to-tile conversion.
		return new int[] { game.tileColumn(x), game.tileRow(y)};
	}

	boolean checkStrap() {
		// Straps are only checked when the game has a straps array.
		if (game.straps != null) {
			{
				if (!hasAttached())
				{
					Strap strap = game.findStrapIn(getHitBox(true));

					// Attaches only to variants other than 2 and 7, only when not rising, only
					// when the feet are not already inside the strap below its top plus 5, and
					// only when y is within 5 below the top.
					if ((strap != null) && (strap.animId != 2) && (strap.animId != 7)
							&& (this.vy >= 0) 
							&& (!intersectsBox(strap
							.getBounds()[0], strap
							.getBounds()[1] + 5, strap.getBounds()[2], strap
							.getBounds()[3], getHitBox(false))) 
							&& (this.y <= strap.getBounds()[1] + 5)) 
					{

						// Landing on a mode-11 strap switches it active.
						if (strap.mode == 11) {
							strap.active = true;
						}
						attachTo(strap);

						// The landing resets the action to defaultAction(0), which is 0 for kinds
						// 0 and 1 and -1 otherwise.
						setAction(defaultAction((byte) 0));

						// Puts the feet one pixel below the strap top.
						this.nextY = strap.getBounds()[1] + 1;

						return true;
					}

				} else 
					
					if ((intersectsRects(getHitBox(false), this.attached.getBounds())) && (this.y <= this.attached.getBounds()[1] + 5)) 
					{

					
				}  else {
					
						detach();
				}
			}
		}

		// True only on the tick that makes a new attachment.
		return false;
	}

	/**
	 * Links both ways: this actor records the strap and the strap records this actor as its rider.
	 */
	void attachTo(Strap strap)
	{
		this.attached = strap;
		
		strap.setRider(this);
	}

	void detach() 
	{
		this.attached.setRider(null);
		
		this.attached = null;
	}

	void attach(Strap strap)
	{
		this.attached = strap;
		strap.setRider(this);
	}


	/**
	 * Clears only the strap's rider. This actor's attached field keeps its value.
	 */
	void release(Strap strap)
	{
		strap.setRider(null);

		strap = null;
	}

	boolean hasAttached()
	{
		return this.attached != null;
	}

	// bit 0 of flags holds the facing, bit 1 the second axis
	byte getFacing(byte axis)
	{
		if ((axis & 1) == 0)
			return (byte) (this.flags & 1);

		return (byte) (this.flags >>> 1 & 1);
	}

	void setFlags(byte axis, byte value, int limit)
	{

		if ((axis & 1) == 0) 
		{
			// Clears bit 0 but keeps bit 1, then ORs value in. value must be 0 or 1, or it spills
			// into the other bit.
			this.flags &= 2;
			this.flags |= value;
		} else 
		{
			this.flags &= 1;
			this.flags |= value << 1;
		}

		// Changing the player's flags notifies the game.
		if (equals(game.player)) 
		{
			game.onFlagsChanged();
		}
	}

	/**
	 * Same bit update as setFlags without the limit argument.
	 */
	void setFlagsShort(byte axis, byte value)
	{

		if ((axis & 1) == 0) 
		{
			this.flags &= 2;
			this.flags |= value;
		} else 
		{
			this.flags &= 1;
			this.flags |= (value << 1);
		}

		if (equals(game.player)) 
		{
			game.onFlagsChanged();
		}
	}

	boolean contains(int state, byte[] anims) 
	{
		// Linear scan. An empty array gives false.
		for (int i = 0; i < anims.length; i++) {
			if (state == anims[i]) {
				return true;
			}
		}
		return false;
	}

	int signed(int v) 
	{
		// Returns the magnitude of v signed by facing: 5 or -5 gives 5 facing right and -5 facing
		// left.
		v = Math.abs(v);
		return (getFacing(FACING_AXIS) == 1) ? v: -v;
	}

}
