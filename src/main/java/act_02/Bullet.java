/*
 * Moves pooled projectiles in one of three ways chosen by mode: an arc whose vy grows each update,
 * a boomerang that flies out from homeX, brakes, pauses and then returns, and by default a polar
 * path where distance grows by speed and the position is the start point plus a sine-table offset.
 * Three factory methods each take a free bullet from a caller's pool and fill it, returning null
 * when none is free. After moving, update checks for a floor tile when animId is 2, and kills the
 * bullet once its bounds leave the view. draw walks the current frame's parts and mirrors them
 * when vx is negative.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Sprite
{
   byte mode;
   byte speed;
   byte angle;
   short distance;
   short startX;
   short startY;
   short power;
   int timer;
   static int shooterFlags;
   int delay;
   /**
    * Shared by all bullets. createWithSpeed and createWithAngle reset it to 0, and each boomerang
    * update at or past turnDistance increments it.
    */
   static int bounceCount=0;
   /**
    * x at creation; the boomerang measures its horizontal travel from here.
    */
   int homeX;
   int turnDistance = 50; 
   /**
    * Speed of the last bullet made by createWithSpeed or createWithAngle; a returning boomerang
    * starts at minus this value.
    */
   static int baseSpeed;
   /**
    * Boomerang phase, one of the STATE_ values. createWithSpeed and createWithAngle start it at 1,
    * outbound; create leaves it as it was.
    */
   byte state;
   byte flag;
   final byte STATE_OUTBOUND=1;
   final byte STATE_BRAKING=2;
   final byte STATE_RETURNING=3;
   final byte STATE_TURNING=4;
   final static byte MODE_STRAIGHT = 0;
   final static byte MODE_FIRST = 1;
   final static byte MODE_ARC = 2;
   final static byte MODE_THIRD = 3;
   final static byte MODE_BOOMERANG = 4;

   Bullet()
   {
      alive = false;
   }

   void update()
   {
      try
      {
         // MODE_STRAIGHT, MODE_FIRST, MODE_THIRD and any unknown mode all take the default polar
         // path.
         switch (mode)
         {
            // vx stays fixed and vy gains 2 per update, so a bullet made with vy -6 moves up 6, 4,
            // 2, 0 pixels and then falls faster each update.
            case MODE_ARC:
               x += vx;
               y += vy;
               if (mode == MODE_ARC)
                  vy += 2;
               break;
            case MODE_BOOMERANG:
               x += vx;
               y += vy;

               // With vx set to 0 the bullet stays past turnDistance, so this runs again on the
               // next updates. Trace from bounceCount 0: stop (count 1), stay stopped (count 2),
               // then return at minus baseSpeed. While still at that distance, vx is reset to
               // minus baseSpeed on each update.
               if ((Math.abs(x-homeX))>=turnDistance){
                  if(bounceCount++>=2){
                     vx= (-baseSpeed);
                     state=STATE_RETURNING;
                  }else{
                     vx=0;
                     state=STATE_TURNING;
                  }
               }
               
               // After 30 pixels from homeX the bullet brakes, moving vx by 2 per update, down to a
               // crawl of 1 or 2 that still carries it on to turnDistance.
               if(state==STATE_OUTBOUND&&Math.abs(x-homeX)>=30)
                     state=STATE_BRAKING;
               
               if(state==STATE_BRAKING){
                  if(vx>2){
                     vx-=2;
                  }else if(vx<-2){
                     vx+=2;
                  }
               }
               
              // A returning bullet speeds up by 1 per update in the sign of vx, with 0 treated as
              // negative. Nothing stops it; it dies when it leaves the view.
              if(state==STATE_RETURNING){
        	      if(vx>0){
        	         vx++;
        	      }else{
        	      vx--;
        	      }
              }        
              
               break;
            default:
               // distance grows by speed along angle.
               distance = (short) (distance + speed);

               // sineTable has 40 steps per turn. Adding 10 reads a quarter turn ahead for the
               // other axis. >> 6 divides by 64: distance 20 times 64 gives 20.
               vx = ((distance * AssetLoader.sineTable[angle]) >> 6);
               vy = ((distance * AssetLoader.sineTable[(angle + 10) % 40]) >> 6);
               // Position is rebuilt from startX and startY each update, so here vx and vy hold
               // the offset from the start, not a per-update step; draw still uses the sign of vx
               // to mirror.
               x = (startX + vx);
               y = (startY + vy);
         }
      }
      catch (Exception ex)
      {
         // The error is printed and swallowed; the wall check and view test below still run.
         System.out.println("update error ex = " + ex);
      }
      checkWallHit();
      // Every bullet that leaves the view also sets the player's specialReady.
      if (!Sprite.intersectsRects(getBounds(), game.getViewRect()))
      {
         alive = false;
         game.player.specialReady = true;
      }
   }

   /**
    * Samples the tile under a point 2 pixels in from the left edge at height y. A floor tile for
    * the current vy snaps y to that tile's top (row times 16), kills the bullet and spawns a
    * Projectile there owned by this bullet.
    */
   private void checkWallHit()
   {
      if (animId == 2)
      {
         int tileX = game.tileColumn(x - width/2+2);
         int tileY = game.tileRow(y);
         int hit = 0;

         int tile = game.getTileValue(tileX, tileY);
         if (Actor.isFloorTile(tile, vy))
         {
            hit = 1;
            y = tileY * 16;
            vy = 0;
         }

         if (hit != 0)
         {
            y = tileY * 16;
            vy = 0;
            speed = 0;
            alive = false;

            Projectile.spawnOwned(x, y, 1, 13, 9, this);
         }
      }
   }

   void draw(Graphics g)
   {
      advanceFrame();

      short[] parts = AssetLoader.spriteParts[sheet][frameIndex];

      // Each part is four shorts: signed image ref, signed 1-based clip ref, x offset, y offset.
      // The two signs pick the transform.
      for (int part = 0; part < parts.length / 4; part++)
      {
         short[] clip = AssetLoader.spriteClips[sheet][Math.abs(parts[part * 4 + 1]) - 1];

         int screenY = y + parts[part * 4 + 3] - game.cameraY;
         byte transform = Sprite.quadrant(parts[part * 4], parts[part * 4 + 1]);
         Image image = game.sprites[Math.abs(
            parts[part * 4])];

         if (vx >= 0)
         {
            AssetLoader.drawFrame(g, clip, x + parts[part * 4 + 2] - game.cameraX, screenY, transform, image);

         }
         else
         {
            // Mirrored parts negate the x offset and subtract the clip width, so offset 4 with
            // clip width 10 draws at x minus 14.
            AssetLoader.drawMirrored(g, clip, x - parts[part * 4 + 2] - AssetLoader.spriteClips[sheet][Math.abs(parts[part * 4 + 1]) - 1][2] - game.cameraX, screenY, transform, image);
         }
         
      }
      // The timer advances once per draw, so animation speed follows the draw rate.
      frameTimer = (short) (frameTimer + 1);
   }

   int[] getBounds()
   {
      return super.getBounds();
   }

   /**
    * Sets vx and vy directly and leaves speed, state and distance as they were. The byte casts
    * wrap values outside -128 to 127.
    */
   static Bullet create(int angle, int vx, int vy, int power, int x, int y, int sheet, int animId, Bullet[] pool, int mode)
   {
      Bullet bullet = (Bullet) Sprite.game.findInactiveEntity(pool);
      if (bullet == null)
      {
         return null;
      }
      bullet.x = x;
      bullet.y = y;
      
      bullet.homeX=bullet.x;
      
      bullet.startX = ((short) x);
      bullet.startY = ((short) y);
      bullet.mode = ((byte) mode);
      bullet.angle = ((byte) angle);
      bullet.vx = ((byte) vx);
      bullet.vy = ((byte) vy);
      bullet.sheet = sheet;
      // Passing through byte wraps large values, so power 200 becomes -56.
      bullet.power = ((short) (byte) power);
      bullet.animId = ((short) (byte) animId);
      bullet.alive = true;
      return bullet;
   }

   /**
    * vx starts at speed and distance at 5, ready for either boomerang or polar motion, and the
    * static bounceCount is reset for the new shot.
    */
   static Bullet createWithSpeed(int angle, int speed, int power, int x, int y, int sheet, int animId, Bullet[] pool, int mode, int shooterFlags)
   {
      Bullet bullet = (Bullet) Sprite.game.findInactiveEntity(pool);
      if (bullet == null)
      {
         return null;
      }
      bullet.x = x;
      bullet.y = y;
      
      bullet.homeX=bullet.x;
      
      bullet.startX = ((short) x);
      bullet.startY = ((short) y);
      bullet.mode = ((byte) mode);
      bullet.angle = ((byte) angle);
      bullet.speed = ((byte) speed);
      bullet.vx = bullet.speed;
      bullet.power = ((short) (byte) power);
      bullet.state = 1;
      bullet.distance = 5;
      // shooterFlags and baseSpeed are static, so the last created bullet sets them for all bullets.
      Bullet.shooterFlags = shooterFlags;
      baseSpeed=bullet.speed;
      
      bullet.sheet = sheet;
      bullet.animId = ((short) (byte) animId);
      bullet.alive = true;
      bounceCount=0;
      
      
      return bullet;
   }

   /**
    * Also gives vx and vy their first polar offset right away, so the first draw already knows the
    * facing.
    */
   static Bullet createWithAngle(int angle, int speed, int power, int x, int y, int sheet, int animId, Bullet[] pool, int mode)
   {
      Bullet bullet = (Bullet) Sprite.game.findInactiveEntity(pool);
      if (bullet == null)
      {
         return null;
      }
      bullet.x = x;
      bullet.y = y;
      
      bullet.homeX=bullet.x;
      
      bullet.startX = ((short) x);
      bullet.startY = ((short) y);
      bullet.mode = ((byte) mode);
      bullet.angle = ((byte) angle);
      bullet.speed = ((byte) speed);
      bullet.vx = bullet.speed;
      bullet.power = ((short) (byte) power);
      bullet.state = 1;
      bullet.distance = 5;

      // Starts with distance 5 along angle, using the same table math as the default update.
      bullet.vx = ((bullet.distance * AssetLoader.sineTable[bullet.angle]) >> 6);
      bullet.vy = ((bullet.distance * AssetLoader.sineTable[(bullet.angle + 10) % 40]) >> 6);
      baseSpeed=bullet.speed;
      
      bullet.sheet = sheet;
      bullet.animId = ((short) (byte) animId);
      bullet.alive = true;
      bounceCount=0;
      return bullet;
   }
}
