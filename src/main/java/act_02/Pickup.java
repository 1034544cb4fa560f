/*
 * Places a story item from the storyItemData row chosen by type. That row also gives its value,
 * three dialog ids and a solved position. A -1 at index 7 creates it dead, and updating does
 * nothing.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite 
{

	short pickupId;

	byte pickupType;

	byte value;

	int solvedX;

	int solvedY;

	byte firstDialog;

	byte repeatDialog;

	byte storyDialog;


	Pickup(int id, int type)
	{

		short[] spec = AssetLoader.storyItemData[type];
		x = spec[0];
		y = spec[1];

		 animId = (byte) spec[2];

		 value = (byte) spec[3];

		 firstDialog = (byte) spec[4];
		 repeatDialog = (byte) spec[5];
		 storyDialog = (byte) spec[6];

		 solvedX = spec[8 ];
		 solvedY = spec[9];

		sheet = 9;

		pickupType = (byte) type;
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
