/*
 * Runs a falling prize: init places it, starts a 7-pixel-per-update fall and spawns a short
 * projectile. update drops it until a tile under its middle holds it at that tile's top. draw
 * cycles a two-frame flicker, and stop also kills the partner projectile when one is set.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public class PrizeEffect extends Sprite
{

	byte prizeKind;

	Projectile partner = null;

	int fallSpeed = 0;

	byte[] flickerPattern = {
			0, 0, 1, 1, 0, 0, 1, 1 };


	int patternIndex = 0;


	PrizeEffect() 
	{
		alive = false;
	}

	void init(int x, int y, byte kind) 
	{
		this.x = x;
		this.y = y;

		width = 22;
		height = 11;

		prizeKind = kind;

		// Falls 7 pixels per update until landing sets fallSpeed to 0.
		fallSpeed = 7;
		alive = true;

		// Spawns a sheet-12 projectile lasting two cycles, 1 left of and 8 below this effect.
		Projectile.spawn(this.x - 1, this.y + 8,
				2, 12, 0);
	}

	void update()
	{

		y += fallSpeed;


		int leftColumn = game.tileColumn(x - width / 2 + 2);
		int rightColumn = game.tileColumn(x + width / 2 - 2);

		// Only landing stops the fall. After that, fallSpeed stays 0 until init runs again.
		int row = game.tileColumn(y);

		boolean hit = false;

		for (int i = leftColumn; i <= rightColumn; i++) 
		{

			if (Actor.isHitTileFar(game.getTileValue(i, row), this.vy)) 
			{
				hit = true;
				y = row * 16;
				this.vy = 0;
				break;
			}
		}

		if (hit) 
		{
			y = row * 16;
			this.vy = 0;
			fallSpeed = 0;
		}
	}

 void draw(Graphics g) 
 {


	 try 
	 {
		 
		 g.setClip(0, 0, GameCanvas.VIEW_WIDTH, GameCanvas.VIEW_HEIGHT); 

		 if (this.prizeKind != -1) 
		 {

			 // patternIndex runs through all eight entries and wraps, so each draw shows two
			 // frames of 0, then two of 1.
			 if (this.patternIndex++ >= this.flickerPattern.length - 1) 
			 {
				 this.patternIndex = 0;
			 }
			 
			 game.drawSprite(g, this.x - game.cameraX - width / 2 , 
			 		this.y - game.cameraY - height,  
		 			26, 11, this.flickerPattern[this.patternIndex], game.fxImages[2]);
		 }
	 } catch (Exception ex) 
	 {
		 System.out.println("paint  prize ex = " + ex);
	 }
 }

	/**
	 * Centered horizontally on x with the bottom edge at y.
	 */
	int[] getBounds() 
	{
		return new int[] { this.x - this.width / 2,
				this.y - this.height,
				this.width, this.height };
	}

	 void stop() 
	 {
		this.alive = false;
		if (this.partner != null) {
			this.partner.alive = false;
		}
	 }


}
