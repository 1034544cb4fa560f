package act_02;

/**
 * Falling object that lands on tiles or on top of a Trigger, which it then records as its plate.
 */
public class Chaser extends Sprite
{

	Trigger	plate;
	
	Chaser(byte index)
	{
		x = AssetLoader.crateData[index][0];
		y = AssetLoader.crateData[index][1];
		// The byte cast keeps only the low 8 bits as a signed value, so table values above 127
		// become negative.
		animId = (byte) AssetLoader.crateData[index][2];
		
		switch(animId)
		{
		case 3:
			 width = 26;
		 height = 30;
		break;
		
		default:
		 width = 32;
		 height = 32;
		}
		
		sheet = 2;
		
		alive = true;
		
	}
	
	void setPlate(Trigger trigger)
	{
		plate = trigger;
	}
	
	boolean hasPlate()
	{
		return (plate != null);
	}

	void update()
	{
	int[] oldBox = getBounds();
	
	// vy is the fall speed. Without a hit it goes 0, 4, 8, 12, 16 and then stays at 16 pixels
	// per update.
	y += vy;
	
	
	int l = game.tileColumn(x - (width / 2) + 2);
	int r = game.tileColumn(x + (width / 2) - 2);

	int bot = game.tileColumn(y);

	
	boolean hit = false;

	for (int i = l; i <= r; i++) 
	{
 if (Actor.isHitTile(game.getTileValue(i, bot), vy)) 
 {
 	hit = true;
 	
 	// Snaps onto the tile boundary: row 5 gives y 80.
 	y = bot * 16;
		 
 	vy = 0;
		 break;
 }
	}

	if (!hit) 
	{
 vy += 4;
	 
	 if(vy >= 16)
	 {
	 	vy = 16;
	 }
	}

	if(game.plates != null)
	{
		for(int i = 0; i < game.plates.length; i++)
		{
			// Plates are only tested once y is positive. oldBox holds this object's bounds
			// from before this update's fall.
			if(y > 0)
			if(intersectsRects(game.plates[i].getBounds() , oldBox))
			{
				setPlate(game.plates[i]);
				// Rests the object 8 pixels below the plate's top edge, and links both ways.
				y = game.plates[i].y - game.plates[i].height + 8;
				game.plates[i].setOccupant(this);
			}
		}

		if(plate != null)
		{
			// The link is dropped as soon as the pre-fall box stops overlapping the plate.
			if(!intersectsRects(oldBox , plate.getBounds()))
			{
				plate = null;
			}
		}
	}
	
	
	 r = game.tileColumn(x + width / 2);
	 bot = game.tileRow(y -height / 2);

	if (Actor.isWall(game.getTileValue(r, bot)))
 		x = (r) * 16 -(width / 2) ;
	
	
  l = game.tileColumn(x -(width / 2 ));
 if (Actor.isWall(game.getTileValue(l, bot)))
	 x =((l+1)*16) +(width / 2);
	
	this.vx = 0;
	}
	
	boolean tryMove(int amount)
	{
	 // Horizontal moves are refused while falling.
	 if (vy > 0) {
	 return false;
	}

	int newX = x + amount;

	this.vx = amount;
	
	
	// The row range is trimmed by one at the top and bottom, so the floor and ceiling rows never
	// block sideways movement.
	int fromRow = game.tileRow(y - height );
	fromRow++;
	int toRow = game.tileRow(y);
	toRow--;

	int column = (amount > 0) ? game.tileColumn(newX + width / 2): game.tileColumn(newX
	 		- width / 2);

	for ( int row = fromRow; row <= toRow; row++) 
	{
	 if (Actor.isWall(game.getTileValue(column, row))) {
	 	if( amount > 0)
	 	{
	 		// Clamps against the leading column. Column 5 with width 32 gives newX = 80 - 16 = 64.
	 		newX = (column) * 16 -(width / 2) ;
	 	}
	 	else
	 	if( amount < 0)
	 	{
	 		newX =((column+1)*16) +(width / 2) -1;
	 	}
	 	
	 	this.x = newX;
		return false;
	}
	}

	if (amount != 0) {

	int start = Math.min( this.x ,newX);
	int finish = Math.max(this.x , newX);

	// Walks each pixel between the old and new x. Tiles 2, 4 and -2 hold it up. The first gap
	// starts a fall and ends the walk.
	for (int x1 = start; x1 <= finish; x1++) 
		{
 		int l = game.tileColumn(x1 - (width / 2) + 2);
 		int r = game.tileColumn(x1 + (width / 2) - 2);

 		int bot = game.tileColumn(y);

 		boolean supported = false;

 		for (int i = l; i <= r; i++) 
 		{
 			int tile = game.getTileValue(i, bot);

 			if ((tile == 2) || (tile == 4) || (tile == -2)) {
 				supported = true;
 				break;
				}
			}

			if (supported) {
				y = bot * 16;
			vy = 0;
			} else {
				vy += 4;
				if(vy >= 16)
				 {
				 	vy = 16;
				 }
				break;
			}

	}
	}

this.x = newX;
	return true;

}
	
	
	/**
	 * True when box touches either of two 2x15 strips at the left and right edges, starting 8
	 * below the top.
	 */
	boolean overlapsAny(int[] box)
	{
		int[] leftStrip 		= new int[] { x - (width / 2) ,y - height +8,2, 15};

			int[] rightStrip 	= new int[] { x + (width / 2) - 2 ,y - height +8,2,15};

			if (intersectsRects(box,leftStrip) || intersectsRects(box,rightStrip))
			return true;

  return false;
	}

}
