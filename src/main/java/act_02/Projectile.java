/*
 * Runs pooled one-shot animations. spawn and spawnOwned take an inactive Projectile from
 * game.pool, place it and restart its animation. draw renders each layer of the current frame and
 * counts finished cycles. facing and owner are static, so all projectiles share them and the
 * latest spawn sets them.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile extends Sprite
{

	short cyclesLeft;
	
	static byte facing;
	
	static Sprite owner = null;
	
	Projectile()
	{
		alive = false;
	}

	static void spawn(int x, int y, int cycles, int sheet, int animId)
	{
		
		Projectile sfx = (Projectile) game.findInactiveEntity(game.pool);
		
		// With no free pool entry the request is dropped silently.
		if (sfx == null) {
			return;
		}
		
		sfx.x = x;
		
		sfx.y = y;
		
		sfx.sheet = sheet;
		
		sfx.cyclesLeft = (short) cycles;
		
		sfx.animId =  (byte) animId;
		
		facing = 1;
		
		sfx.alive = true;
		
		
		sfx.frameTimer = 0;
		
	}
	
	/**
	 * Same as spawn, but it also records actor in the shared owner field.
	 */
	static void spawnOwned(int x, int y, int cycles, int sheet, 
			int animId, Sprite actor)
		{
			
			Projectile sfx = (Projectile) game.findInactiveEntity(game.pool);
			
			if (sfx == null) {
				return;
			}
			
			sfx.x = x;
			
			sfx.y = y;
			
			sfx.sheet = sheet;
			
			sfx.cyclesLeft = (short) cycles;
			
			sfx.animId =  (byte) animId;
			
			facing = 1;
			
			sfx.alive = true;
			
			owner = actor;
			
			sfx.frameTimer = 0;
		}
	
	int[] getBounds()
	{
		return super.getBounds();
	}
	
	void update()
	{
		
	}

	void draw(Graphics g)
	{
  // Dead projectiles neither draw nor advance.
  if(!alive){return;}
  
  advanceFrame();
  

  short[] clip;
  
  byte transform ;
  
  int base;
  
		int screenX  = 0;
		
		int screenY  = 0;

	int k = 0;
	
	short[]parts = AssetLoader.spriteParts[sheet][frameIndex ];
	
	for(int i = 0 ; i < parts.length / 4; i++)
	{
		 base = i * 4;
		
		Image img;
		
		clip = AssetLoader.spriteClips[sheet][Math.abs(parts[base+1]) - 1 ];

		 
		screenY = this.y + parts[base+3] - game. cameraY;

		// Facing other than 1 mirrors the layer around x, as Actor.drawFrames does.
		if(facing ==1)
		screenX = this.x + parts[base+2] - game.cameraX ;
		else
		screenX =this.x - parts[base+2] - clip[2] - game.cameraX  ;
		

		transform = quadrant(
				parts[base],
				parts[base + 1]);

		img = getImage(Math.abs(parts[base]));
		
		   // Layers whose image lookup gives null are skipped.
		   if(img == null){continue;}
		   
		   AssetLoader.drawFrame(g, clip, 
		   screenX ,screenY, 
				   transform, img);
	}
	
	// For sheet 13, animIds 3 to 5, these frames clear the player's link and advance the player's
	// frameTimer.
	if ((sheet == 13 && (animId == 4)) || (sheet == 13 && animId == 3)  || (sheet == 13 && animId == 5) )
	if(frameIndex == 10 || frameIndex == 16 || frameIndex == 20  )
	{
		game.player.linkIndex = -1;
		game.player.frameTimer += 1;
	}
  
		frameTimer+=1;
		
		// cyclesLeft counts the remaining cycles. A negative value never expires, and the projectile
		// dies when cyclesLeft reaches 0.
		if ( cyclesLeft >= 0)
		if ( frameTimer > AssetLoader.spriteAnims[sheet][animId].length - 1) 
		{
			cyclesLeft--;
			
			if(cyclesLeft <=0){alive = false;}
		}
	}

	
}
