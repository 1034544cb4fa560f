/*
 * Base for game objects, holding position, size, velocity and animation state, with static links
 * to the canvas and asset loader that bind must set before any sprite is used. Static helpers test
 * overlap of x,y,width,height boxes and treat null as no hit. setFrame picks an animation and
 * resets its timer, advanceFrame wraps the timer and reads frameIndex from spriteAnims, and draw
 * renders each part of that frame and then advances the timer. Subclasses pick plain, mirrored or
 * flipped drawing through getDrawMode and may change drawX and drawY in prepareDraw.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
   short[] frames;
   short frameIndex;
   short animId;
   short frameTimer;
   short width;
   short height;
   /**
    * Screen position of the part being drawn, set just before prepareDraw so an override can read
    * or change it.
    */
   int drawX = 0;
   int drawY = 0;
   int x;
   int y;
   int nextX;
   int nextY;
   int sheet;
   int vx;
   int vy;
   boolean alive;
   boolean visible = true;
   static GameCanvas game;
   static AssetLoader data;
   /**
    * One tracker shared by all sprites.
    */
   static DoorTracker doorTracker = new DoorTracker();

   static void bind(GameCanvas canvas, AssetLoader loader)
   {
      game = canvas;
      data = loader;
   }

   /**
    * Comparisons are strict, so boxes that only share an edge do not overlap: left 0 and width 10
    * against a box at x 10 fails.
    */
   static boolean intersectsBox(int left, int top, int boxWidth, int boxHeight, int[] box)
   {
      if (box == null)
         return false;
      int xIndex = 0;
      int yIndex = 1;

      return (left < box[xIndex] + box[2]) && (left + boxWidth > box[xIndex]) && (top < box[yIndex] + box[3]) && (top + boxHeight > box[yIndex]);
   }
  
   static boolean intersectsRects(int[] first, int[] second)
   {
      if ((first == null) || (second == null))
         return false;
   
      int xIndex = 0;
      int yIndex = 1;
      int widthIndex = 2;
      int heightIndex = 3;

      return first[xIndex] < second[xIndex] + second[widthIndex] && (first[xIndex] + first[widthIndex] > second[xIndex]) && (first[yIndex] < second[yIndex] + second[heightIndex]) && (first[yIndex] + first[heightIndex] > second[yIndex]);
   }
     
   // Tile coordinates are in 16 pixel units.
   static boolean tilesOverlap(int tileX, int tileY, int rectX, int rectY, int rectWidth, int rectHeight)
   {
      // Tile (2,3) covers x 32 to 47 and y 48 to 63.
      return (tileX * 16 < rectX + rectWidth) && (tileX * 16 + 16 > rectX) && (tileY * 16 < rectY + rectHeight) && (tileY * 16 + 16 > rectY);
   }

   static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
   {
      return intersectsRects(new int[] {
      ax, ay, aw, ah}, new int[] {bx, by, bw, bh});
   }

   int[] getBounds()
   {
      // Two entries per animId, offset from hitBoxOffsets and size from hitBoxSizes. For example,
      // animId 3 reads indexes 6 and 7.
      return new int[] {
      x + AssetLoader.hitBoxOffsets[sheet][(animId << 1)], y + AssetLoader.hitBoxOffsets[sheet][(animId << 1) + 1], AssetLoader.hitBoxSizes[sheet][(animId << 1) + 0], AssetLoader.hitBoxSizes[sheet][(animId << 1 )+ 1]};
   }

   // Transform index from the signs of the image and clip references.
   static byte quadrant(int imageRef, int clipRef)
   {
      // Both refs nonnegative give 0, a negative clip 1, a negative image 2, and both negative 3.
      return (byte) ((imageRef >= 0) && (clipRef >= 0) ? 0 : (imageRef >= 0) && 
               (clipRef < 0) ? 1 : 
               (imageRef < 0) && (clipRef >= 0) ? 2 : 3);
   }

   /**
    * Shows the first frame of anim at once; anim passes through byte.
    */
   void setFrame(int anim)
   {
      frameTimer = 0;
      frameIndex = AssetLoader.spriteAnims[sheet][anim][frameTimer];
      animId = ((byte) anim);
   }

   void advanceFrame()
   {
      // A timer past the last frame wraps, so an anim of length 4 goes from timer 4 back to 0.
      if (frameTimer > AssetLoader.spriteAnims[sheet][animId].length - 1)
         frameTimer = 0;
      frameIndex = AssetLoader.spriteAnims[sheet][animId][frameTimer];
   }

   byte getDrawMode()
   {
      return 0;
   }

   void prepareDraw()
   {
   }

   abstract void update();

   void draw(Graphics g)
   {
      if (visible)
      {
         advanceFrame();

         short[] parts = AssetLoader.spriteParts[sheet][frameIndex];
         for (int part = 0; part < parts.length / 4; part++)
         {
            int base = part * 4;

            short[] clip = AssetLoader.spriteClips[sheet][Math.abs(parts[(base + 1)]) - 1];
            byte transform = quadrant(parts[(base + 0)], parts[(base + 1)]);
            
            int picId = Math.abs(parts[(base + 0)]);
            Image image = game.sprites[picId]; 
            // A missing image skips only this part; the rest of the frame still draws.
            if (image == null)
            { 
               System.out.println("PIC NOT EXIST" + " picId = " + picId + " SP = " + (game.levelId + 1));
               continue;
            }

            switch (getDrawMode())
            {
               case 0:
               {
                  drawX = (x + parts[(base + 2)] - game.cameraX);
                  drawY = (y + parts[(base + 3)] - game.cameraY);

                  prepareDraw();

                  AssetLoader.drawFrame(g, clip, drawX, drawY, transform, image);
                  break;
               }
               case 1:
               {
                  // Mirrored: offset negated and clip width subtracted, so the part reflects
                  // around x.
                  drawX = (x - parts[(base + 2)] - clip[2] - game.cameraX);
                  drawY = (y + parts[(base + 3)] - game.cameraY);

                  prepareDraw();

                  AssetLoader.drawMirrored(g, clip, drawX, drawY, transform, image);
                  break;
               }
               case 2:
               {
                  drawX = (x + parts[(base + 2)] - game.cameraX);
                  // Flipped: the y offset is negated and the clip height subtracted, reflecting
                  // the part around y.
                  drawY = (y - parts[(base + 3)] - clip[3] - game.cameraY);

                  prepareDraw();

                  AssetLoader.drawFlipped(g, clip, drawX, drawY, transform, image);
                  break; 
               }
               default:
                  break;
            }
         }
      }

      // Runs even when the sprite is invisible, so hidden sprites keep animating.
      this.frameTimer = ((short) (frameTimer + 1));
   }

   Image getImage(int picId)
   {
      Image image = null;
      // picId 50 always yields null and prints the message.
      switch (picId)
      {
         case 50:
            image = null;
            break;
         default:
            image = game.sprites[picId];
            break;
      }

      if (image == null)
      {
         System.out.println("PIC NOT EXIST" + " picId = " + picId + " SP = " + (game.levelId + 1));
      }
      return image;
   }
}
