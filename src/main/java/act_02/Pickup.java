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

		short[] spec = AssetLoader.statValues[typ];
		x = spec[Global.ZERO];
		y = spec[Global.ONE];

		 // The byte cast turns table values above 127 negative.
		 animId = (short) (byte) spec[Global.TWO];

		 value = (byte) spec[Global.THREE];

		 sizeW = (byte) spec[Global.FOUR];
		 sizeH = (byte) spec[Global.FIVE];
		 spin = (byte) spec[Global.SIX];

		 bonusA = spec[Global.EIGHT ];
		 bonusB = spec[Global.NINE];

		sheet = Global.NINE;

		pickupType = (byte) typ;
		pickupId = (short) id;

		alive = ((byte) spec[Global.SEVEN] != -Global.ONE);
	}


	void update()
	{

	}


	void draw(Graphics g) 
	{
		super.draw(g);
	}

}
