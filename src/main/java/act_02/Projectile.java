package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile extends Sprite
{

	short frames;
	
	/**
	 * facing and owner are static, so every projectile shares them, and each spawn overwrites
	 * them.
	 */
	static byte facing;
	
	static Sprite owner = null;
	
	Projectile()
	{
		alive = false;
	}

	static void spawn(int x, int y, int tick, int frame, int var)
	{
		
		// If the pool has no free projectile, nothing is spawned and the call is silently dropped.
		Projectile sfx = (Projectile) game.findInactiveEntity(game.pool);
		
		if (sfx == null) {
			return;
		}
		
		sfx.x = x;
		
		sfx.y = y;
		
		sfx.sheet = frame;
		
		sfx.frames = (short) tick;
		
		sfx.animId =  (byte) var;
		
		facing = 1;
		
		sfx.alive = true;
		
		
		sfx.frameTimer = 0;
		
	}
	
	static void spawnOwned(int x, int y, int tick, int frame, 
			int var, Sprite actor)
		{
			
			Projectile sfx = (Projectile) game.findInactiveEntity(game.pool);
			
			if (sfx == null) {
				return;
			}
			
			sfx.x = x;
			
			sfx.y = y;
			
			sfx.sheet = frame;
			
			sfx.frames = (short) tick;
			
			sfx.animId =  (byte) var;
			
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
  if(!alive){return;}
  
  advanceFrame();
  

  short[] special;
  
  byte mirror ;
  
  int j;
  
		int x  = 0;
		
		int y  = 0;

	int k = 0;
	
	short[]frms = AssetLoader.spriteParts[sheet][frameIndex ];
	
	// Each frame entry is four shorts: image index, part index (1-based, with the sign used for
	// flipping), x offset and y offset.
	for(int i = 0 ; i < frms.length / 4; i++)
	{
		 j = i * 4;
		
		Image img;
		
		special = AssetLoader.spriteClips[sheet][Math.abs(frms[j+1]) - 1 ];

		 
		y = this.y + frms[j+3] - game. cameraY;

		if(facing ==1)
		x = this.x + frms[j+2] - game.cameraX ;
		else
		x =this.x - frms[j+2] - special[2] - game.cameraX  ;
		

		mirror = quadrant(
				frms[j],
				frms[j + 1]);

		img = (Image) getImage(Math.abs(frms[j]));
		
		   if(img == null){continue;}
		   
		   AssetLoader.drawFrame(g, special, 
		   x ,y, 
				   mirror, img);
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
		
		// frames counts the remaining cycles. A negative value never expires, and the projectile
		// dies when frames reaches 0.
		if ( frames >= 0)
		if ( frameTimer > AssetLoader.spriteAnims[sheet][animId].length - 1) 
		{
			frames--;
			
			if(frames <=0){alive = false;}
		}
	}

	
}
