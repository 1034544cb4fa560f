package act_02;

/**
 * Falling object that lands on tiles or on top of a Creature, which it then records as its target.
 */
public class Chaser extends Sprite
{

	Creature	target;
	
	Chaser(byte index)
	{
		posX = AssetLoader.questData[index][0];
		posY = AssetLoader.questData[index][1];
		// The byte cast keeps only the low 8 bits as a signed value, so table values above 127
		// become negative.
		variant = (short) (byte) AssetLoader.questData[index][2];
		
		switch(variant)
		{
		case 3:
			 width = 26;
		 height = 30;
		break;
		
		default:
		 width = 32;
		 height = 32;
		}
		
		group = 2;
		
		alive = true;
		
	}
	
	void setTarget(Creature rivet)
	{
		target = rivet;
	}
	
	boolean hasTarget()
	{
		return (target != null);
	}

	void update()
	{
	int[] mask = getBounds();
	
	// slope is the fall speed. Without a hit it goes 0, 4, 8, 12, 16 and then stays at 16 pixels
	// per update.
	posY += slope;
	
	
	int l = game.tileColumn(posX - (width / Global.TWO) + Global.TWO);
	int r = game.tileColumn(posX + (width / Global.TWO) - Global.TWO);

	int bot = game.tileColumn(posY);

	
	boolean hit = false;

	for (int i = l; i <= r; i++) 
	{
 if (Actor.isHitTile(game.tileAt(i, bot), slope)) 
 {
 	hit = true;
 	
 	// Snaps onto the tile boundary: row 5 gives posY 80.
 	posY = bot * Global.SIXTEEN;
		 
 	slope = Global.ZERO;
		 break;
 }
	}

	if (!hit) 
	{
 slope += Global.FOUR;
	 
	 if(slope >= Global.SIXTEEN)
	 {
	 	slope = Global.SIXTEEN;
	 }
	}

	if(game.creatures != null)
	{
		for(int i = 0; i < game.creatures.length; i++)
		{
			// Creatures are only tested once posY is positive. The mask holds this object's bounds
			// from before this update's fall.
			if(posY > 0)
			if(overlaps(game.creatures[i].getBounds() , mask))
			{
				setTarget(game.creatures[i]);
				// Rests the object 8 pixels below the creature's top edge, and links both ways.
				posY = game.creatures[i].posY - game.creatures[i].height + Global.EIGHT;
				game.creatures[i].setTarget(this);
			}
		}

		if(target != null)
		{
			// The link is dropped as soon as the pre-fall box stops overlapping the target.
			if(!overlaps(mask , target.getBounds()))
			{
				target = null;
			}
		}
	}
	
	
	 r = game.tileColumn(posX + width / Global.TWO);
	 bot = game.tileRow(posY -height / Global.TWO);

	if (Actor.isPassable(game.tileAt(r, bot)))// and its free
 		posX = (r) * Global.SIXTEEN -(width / Global.TWO) ;
	
	
  l = game.tileColumn(posX -(width / Global.TWO ));
 if (Actor.isPassable(game.tileAt(l, bot)))// and its free
	 posX =((r-1)*Global.SIXTEEN) +(width / Global.TWO);
	
	this.moveX = 0;
	}
	
	boolean tryMove(int amount)
	{
	 // Horizontal moves are refused while falling.
	 if (slope > 0) {
	 return false;
	}

	int c = posX + amount;

	this.moveX = amount;
	
	
	// The row range is trimmed by one at the top and bottom, so the floor and ceiling rows never
	// block sideways movement.
	int y0 = game.tileRow(posY - height );
	y0++;
	int y1 = game.tileRow(posY);
	y1--;

	int x = (amount > 0) ? game.tileColumn(c + width / Global.TWO): game.tileColumn(c
	 		- width / Global.TWO);

	for ( int y = y0; y <= y1; y++) 
	{
	 if (Actor.isPassable(game.tileAt(x, y))) {// and its free
	 	if( amount > 0)
	 	{
	 		// Clamps against the leading column. Column 5 with width 32 gives c = 80 - 16 = 64.
	 		c = (x) * Global.SIXTEEN -(width / Global.TWO) ;
	 	}
	 	else
	 	if( amount < 0)
	 	{
	 		c =((x+1)*Global.SIXTEEN) +(width / Global.TWO) -1;
	 	}
	 	
	 	this.posX = c;
		return false;
	}
	}

	if (amount != 0) {

	int start = Math.min( posX ,c);
	int finish = Math.max(posX , c);

	// Walks each pixel between the old and new x. Tiles 2, 4 and -2 hold it up. The first gap
	// starts a fall and ends the walk.
	for (int x1 = start; x1 <= finish; x1++) 
		{
 		int l = game.tileColumn(x1 - (width / Global.TWO) + Global.TWO);
 		int r = game.tileColumn(x1 + (width / Global.TWO) - Global.TWO);

 		int bot = game.tileColumn(posY);

 		boolean toHit = false;

 		for (int i = l; i <= r; i++) 
 		{
 			int tile = game.tileAt(i, bot);

 			if ((tile == 2) || (tile == 4) || (tile == -2)) {
 				toHit = true;
 				break;
				}
			}

			if (toHit) {
				posY = bot * Global.SIXTEEN;
			slope = Global.ZERO;
			} else {
				slope += Global.FOUR;
				if(slope >= Global.SIXTEEN)
				 {
				 	slope = Global.SIXTEEN;
				 }
				break;
			}

	}
	}

posX = c;
	return true;

}
	
	
	/**
	 * True when mask touches either of two 2x15 strips at the left and right edges, starting 8
	 * below the top.
	 */
	boolean overlapsAny(int[] mask)
	{
		int[] top 		= new int[] { posX - (width / Global.TWO) ,posY - height +Global.EIGHT,Global.TWO, Global.FIFTEEN};

			int[] botom 	= new int[] { posX + (width / Global.TWO) - Global.TWO ,posY - height +Global.EIGHT,Global.TWO,Global.FIFTEEN};

			if (overlaps(mask,top) || overlaps(mask,botom))
			return true;

  return false;
	}

}
