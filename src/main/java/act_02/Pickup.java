package act_02;

import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite 
{

	short pickupId;

	byte pickupType;

	byte value;

	int bonusA;

	int bonusB;

	byte sizeW;

	byte sizeH;

	byte spin;


	/**
	 * Reads one statValues row. Entry 7 equal to -1 makes the pickup start dead.
	 */
	Pickup(int id, int typ)
	{

		short[] spec = AssetLoader.storyItemData[typ];
		x = spec[0];
		y = spec[1];

		 // The byte cast turns table values above 127 negative.
		 animId = (short) (byte) spec[2];

		 value = (byte) spec[3];

		 sizeW = (byte) spec[4];
		 sizeH = (byte) spec[5];
		 spin = (byte) spec[6];

		 bonusA = spec[8 ];
		 bonusB = spec[9];

		sheet = 9;

		pickupType = (byte) typ;
		pickupId = (short) id;

		alive = ((byte) spec[7] != -1);
	}


	void update()
	{

	}


	void draw(Graphics g) 
	{
		super.draw(g);
	}

}
