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
		Projectile sfx = (Projectile) game.acquire(game.pool);
		
		if (sfx == null) {
			return;
		}
		
		sfx.posX = x;
		
		sfx.posY = y;
		
		sfx.group = frame;
		
		sfx.frames = (short) tick;
		
		sfx.variant =  (byte) var;
		
		facing = Global.ONE;
		
		sfx.alive = true;
		
		
		sfx.frame = 0;
		
	}
	
	static void spawnOwned(int x, int y, int tick, int frame, 
			int var, Sprite actor)
		{
			
			Projectile sfx = (Projectile) game.acquire(game.pool);
			
			if (sfx == null) {
				return;
			}
			
			sfx.posX = x;
			
			sfx.posY = y;
			
			sfx.group = frame;
			
			sfx.frames = (short) tick;
			
			sfx.variant =  (byte) var;
			
			facing = Global.ONE;
			
			sfx.alive = true;
			
			owner = actor;
			
			sfx.frame = 0;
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
	
	short[]frms = AssetLoader.shadowFrames[group][frameIndex ];
	
	// Each frame entry is four shorts: image index, part index (1-based, with the sign used for
	// flipping), x offset and y offset.
	for(int i = 0 ; i < frms.length / 4; i++)
	{
		 j = i * 4;
		
		Image img;
		
		special = AssetLoader.animFrames[group][Math.abs(frms[j+1]) - 1 ];

		 
		y = posY + frms[j+3] - game. cameraY;

		if(facing ==Global.ONE)
		x = posX + frms[j+2] - game.cameraX ;
		else
		x =posX - frms[j+2] - special[2] - game.cameraX  ;
		

		mirror = flipFlags(
				frms[j],
				frms[j + 1]);

		img = (Image) imageAt(Math.abs(frms[j]));
		
		   if(img == null){continue;}
		   
		   AssetLoader.drawFrame(g, special, 
		   x ,y, 
				   mirror, img);
	}
	
	// For group 13, variants 3 to 5, these frames clear the player's link and advance the player's
	// frame.
	if ((group == 13 && (variant == 4)) || (group == 13 && variant == 3)  || (group == 13 && variant == 5) )
	if(frameIndex == 10 || frameIndex == 16 || frameIndex == 20  )
	{
		game.player.linkIndex = -1;
		game.player.frame += 1;
	}
  
		frame+=1;
		
		// frames counts the remaining cycles. A negative value never expires, and the projectile
		// dies when frames reaches 0.
		if ( frames >= 0)
		if ( frame > AssetLoader.maskFrames[group][variant].length - Global.ONE) 
		{
			frames--;
			
			if(frames <=0){alive = false;}
		}
	}

	
}
