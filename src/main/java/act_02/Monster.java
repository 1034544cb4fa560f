/*
 * Builds level objects of four kinds from AssetLoader tables by index: exit doors, barriers with
 * path points, switches, and traps whose subtype picks their behaviour. The constructor dispatches
 * on kind to a loader, and getBounds, draw and update switch again on kind and, for traps, on
 * subtype. Several trap subtypes do not move themselves but drive the game.gates entry picked by
 * ownerIndex: subtype 4 patrols it between minX and maxX, 5 drops it once the player enters its
 * target box, and 7 lifts it and kills it above y 0. Subtype 9 aims and fires bullets from
 * game.enemyShots. Each switch update sets every barrier's alive flag from toggled.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Sprite
{
   final static byte KIND_DOOR = 0;
   final static byte KIND_BARRIER = 1;
   final static byte KIND_SWITCH = 2;
   final static byte KIND_TRAP = 3;
   final static byte FACE_ZERO = 0;
   final static byte FACE_ONE = 1;
   final static byte FACE_TWO = 2;
   final static byte FACE_THREE = 3;
   short slot;
   short kind;
   /**
    * Vertical offset. Barriers and switches start it at height and use it in getBounds; a subtype
    * 10 trap moves it between 0 and about minus (height minus 10).
    */
   int bob;
   /**
    * Switches only: their width plus 20, used with hitHeight by getHitRect.
    */
   short hitWidth;
   short hitHeight;
   short delay;
   /**
    * Barrier table entries from index 7 on.
    */
   short[] pathPoints;
   boolean enabled;
   boolean toggled;
   short range;
   short speed;
   /**
    * One byte per door, zeroed when a switch loads.
    */
   byte[] visited;
   byte mirror;
   /**
    * Right and left limits for the gate a subtype 4 trap patrols.
    */
   short maxX;
   short minX;
   byte subtype;
   /**
    * Index into game.gates of the gate this trap drives; a subtype 5 trap moves it to the last
    * gate it detects.
    */
   byte ownerIndex;
   byte direction;
   /**
    * Pixels per update that a driven gate moves.
    */
   byte stepSize;
   final byte stateOn = 1;
   final byte stateOff = 0;
   /**
    * Counts updates for subtype 9; a shot fires when it passes 60.
    */
   byte fireTimer;
   /**
    * Two rows of five x,y pairs; subtype 1 bounds read row animId and pair frameIndex.
    */
   final static byte[][] pointOffsets = {
      {
         -78, -51, - 46, -36, -15, -31, 13, -36, 48, -53
      }
      , {
         -57, -73, -36, -63, -14, -58, 3, -63, 28, -76
      }
   };

   /**
    * Three rows of three x,y pairs; subtype 3 reads row animId modulo 6 and pair frameIndex/2, so
    * animId 7 at frameIndex 4 reads row 1, entries 4 and 5.
    */
   final static byte[][] hexOffsets = {
      {
         -30, -32, 34, -43, -32, -32
      }
      , {
         -32, -38, 46, -38, -32, -38
      }
      , {
         -52, -70, -6, -70, 41, -70
      }
   };
   /**
    * Static, so all subtype 5 traps share one flag per trap index.
    */
   static boolean[] detected;
   /**
    * Eight flags per trap, indexed by ownerIndex modulo 5.
    */
   boolean[] engaged;
   boolean bobUp;
   /**
    * An unknown type leaves alive false. Kind two sets alive inside loadSwitch.
    */
   Monster(int extra, int index, int type)
   {
      bobUp = false;
      kind = (short) type;
      switch (type)
      {
         case KIND_DOOR:
            loadExitDoor(extra, index);
            alive = true;
            break;
         case KIND_BARRIER:
            loadBarrier(index);
            alive = true;
            break;
         case KIND_SWITCH:
            loadSwitch(index);
            break;
         case KIND_TRAP:
            loadTrap(extra, index);
            alive = true;
            break;
      }
   }

   /**
    * Reads x, y, width, height, direction, range and speed from exitData[index] and uses sheet 5.
    */
   void loadExitDoor(int extra, int index)
   {
      short[] entry = AssetLoader.exitData[index];

      x = entry[0];
      y = entry[1];
      width = entry[2];
      height = entry[3];

      direction = (byte) entry[4];

      range = entry[5];
      speed = entry[6];
      slot = ((short) (byte) index);

      animId = 0;
	  sheet = 5;
   }

   /**
    * A nonzero mirror picks animId 1. visited is sized from game.doorCount, so that count must be
    * set before switches are built.
    */
   void loadSwitch(int index)
   {
      short[] entry = AssetLoader.switchData[index];

      x = entry[0];
      y = entry[1];
      width = entry[2];
      height = entry[3];

      mirror = (byte) entry[4];
      if (mirror == 0)
         animId = 0;
      else
         animId = 1;
      slot = ((short) (byte) index);

      visited = new byte[Sprite.game.doorCount];
      sheet = 7;

      bob = height;
      hitWidth = ((short) (width + 20));
      hitHeight = height;
      alive = true;
      for (int i = 0; i < visited.length; i++)
         visited[i] = 0;
   }

   /**
    * Entries 0 to 5 are common to every trap. An error, such as a short entry, is printed and
    * swallowed, and then delay and sheet keep their defaults.
    */
   void loadTrap(int extra, int index)
   {
      try
      {
         short[] entry = AssetLoader.trapData[index];

         x = entry[0];

         y = entry[1];

         animId = (short) (byte) entry[2];
         subtype = (byte) entry[3];
         width = entry[4];
         height =entry[5];

         // entry[3] is the subtype. It decides which trailing fields are read.
         switch (entry[3])
         {
            // Reads direction, stepSize and the patrol limits: maxX from entry 8, minX from entry
            // 9.
            case 4:
               direction = (byte) entry[6];

               stepSize = (byte) entry[7];
               maxX = entry[8];

               minX = entry[9];
               ownerIndex = (byte) index;

               break;
            case 5:
               ownerIndex = (byte) index;
               // detected is static, so each subtype 5 trap replaces the array and clears earlier
               // flags. It has one flag per gate.
               detected = new boolean[AssetLoader.trapData.length];
               detected[ownerIndex] = false;

               break;
            case 7:
               engaged = new boolean[8];

               stepSize = (byte) entry[6];
               ownerIndex = (byte) index;

               break;
            case 9:
               fireTimer = 0;

               break;
            case 10:
               bobUp = true;

               bob = 0;
               break;
         }

         // Every trap that loads without error gets delay 10 and sheet 14.
         delay = 10;
         sheet = 14;
      }
      catch (Exception e)
      {
         System.out.println("trap ex = " + e + "data = " + subtype);
      }
   }

   /**
    * Entries 0 to 6 are fixed fields; an entry needs at least seven shorts.
    */
   void loadBarrier(int index)
   {
      short[] entry = AssetLoader.barrierData[index];

      x = entry[0];
      y = entry[1];
      width = entry[2];
      height = entry[3];
      sheet = entry[4];
      animId = (short) (byte) entry[5];
      delay = entry[6];

      // An entry of 11 shorts gives 4 path points.
      pathPoints = new short[entry.length - 7];
      bob = height;
      System.arraycopy(entry, 7, pathPoints, 0, pathPoints.length);
   }

   int[] getBaseBounds()
   {
      return super.getBounds();
   }

   int[] getBounds()
   {
      switch (kind)
      {
         case KIND_DOOR:
            return new int[] {
            x, y, width, height};
         case KIND_BARRIER:
            // A 21-pixel strip ending at y plus bob; with bob equal to height of 40 it starts at y
            // plus 19.
            return new int[] {
            x, y + bob- 21 , width, 21 };
         case KIND_SWITCH:
            return new int[] {
            x, y, width,  bob};
         case KIND_TRAP:
            // Traps return null where they have no hit box, which intersectsRects treats as no
            // overlap. Subtypes 1 and 3 also wrap frameIndex in place.
            switch (subtype)
            {
               case 0:
                  return new int[] {
                  x - 3, y - 40, width, height};
               case 1:
                  switch (animId)
                  {
                     case 0:
                        frameIndex = frameIndex;
                        break;
                     case 1:
                        frameIndex = ((short) (byte) (frameIndex % 5));
                        break;
                     case 2:
                        frameIndex = ((short) (byte) (frameIndex % 10));
                        break;
                  }
                  // animId 1 at frameIndex 7 wraps to 2 and reads entries 4 and 5 of row 1, then
                  // adds 8 and 4.
                  return new int[] {
                  x + pointOffsets[animId][(frameIndex * 2) + 0] + 8, y + pointOffsets[animId][(frameIndex * 2) + 1] + 4, width, height};
               case 3:
                  switch (animId)
                  {
                     case 6:
                        frameIndex = ((short) (byte) (frameIndex % 18));
                        break;
                     case 7:
                        frameIndex = ((short) (byte) (frameIndex % 24));
                        break;
                     case 8:
                        frameIndex = ((short) (byte) (frameIndex % 30));
                        break;
                  }
                  // Frame 5 has no hit box.
                  if (frameIndex == 5)
                     return null;
                  return new int[] {
                  x + hexOffsets[animId % 6][(frameIndex / 2) * 2 + 0], y + hexOffsets[animId % 6][(frameIndex / 2) * 2 + 1], width, height};
               case 4:
                  return new int[] {
                  x - width / 2, y - height, width, height};
               case 5:
                  return new int[] {
                  x - width / 2, y - height, width, height};
               case 6:
                  if (frameIndex == -1)
                     return null;
                  return new int[] {
                  x - width / 2, y - height, width, height};
               case 7:
                  return new int[] {
                  x - width / 2, y - height - height / 2, width, height};
               // The top sixth of the trap, moved by bob so it rises and sinks with the part.
               case 10:
                  return new int[] {
                  x - width / 2, y - height / 6 + bob, width, height / 6};
               default:
                  return null;
            }
         default:
            break;
      }
      return null;
   }
   /**
    * Centred on the object; width 16 gives hitWidth 36, so the box starts 10 pixels left of x.
    */
   int[] getHitRect(){
      return new int []{x+width/2-hitWidth/2,y+height/2-hitHeight/2,hitWidth,hitHeight};
   }
   /**
    * Places a box on the given gate using this trap's width and height. Subtype 5 extends it 80
    * below the gate; subtype 7 shifts it left 2.5 widths, widens it by 4 widths and raises it 4
    * heights. Others get null, which never overlaps.
    */
   int[] getTargetBox(int gateIndex){
      switch (subtype){
         case 5:
            return new int[]{game.gates[gateIndex].x-width/2,game.gates[gateIndex].y-height,game.gates[gateIndex].width,game.gates[gateIndex].height+80};
         case 7:
            return new int[]{game.gates[gateIndex].x-width/2-width*2,game.gates[gateIndex].y-height*4,game.gates[gateIndex].width+width*4,game.gates[gateIndex].height+height*2};
      }
    return null;
   }
   /**
    * Overlap of two x,y,w,h rectangles. (0,0,10,10) and (5,5,10,10) give (5,5,5,5); disjoint ones
    * give a negative width or height.
    */
   static short[] intersection(short[] first, short[] second)
   {
      int[] rect = {
      Math.max(first[0] , second[0]), Math.max(first[1] , second[1]), Math.min(first[0] + first[2] , second[0]+second[2]) - Math.max(first[0] , second[0]), Math.min(first[1] + first[3] , second[1] + second[3]) - Math.max(first[1] , second[1])};

      return new short[] {
      (short) rect[0], (short) rect[1], (short) rect[2], 
      (short) rect[3]};
   }

   void draw(Graphics g)
   {
      advanceFrame();

      // frameIndex -1 draws nothing.
      if (frameIndex != -1)
      {
         short[] parts = AssetLoader.spriteParts[sheet][frameIndex];
         for (int part = 0; part < parts.length / 4; part++)
         {
            int base = part * 4;

            short[] clip = AssetLoader.spriteClips[sheet][Math.abs(parts[(base + 1)]) - 1];

            int screenX = x + parts[(base + 2)] - game.cameraX;
            int screenY = y + parts[(base + 3)] - game.cameraY;
            byte transform = quadrant(parts[(base + 0)], parts[(base + 1)]);
            Image image = game.sprites[Math.abs(parts[(base + 0)])];

            switch (kind)
            { 
               case KIND_DOOR:
                  AssetLoader.drawFrame(g, clip, screenX, screenY, transform, image);
                  break;
               case KIND_BARRIER:
                  AssetLoader.drawFrame(g, clip, screenX, screenY, transform, image);
                  break;
               case KIND_SWITCH:
                  AssetLoader.drawFrame(g, clip, screenX, screenY, transform, image);
                  break;
               case KIND_TRAP:
                  switch (subtype)
                  {
                     case 10:
                        // Clip the rising part to the trap's own area.
                        AssetLoader.drawClipped(g, clip, screenX, screenY + bob, transform, image, new short[] {
                              (short) (x - width / 2 - game.cameraX), (short) (y - height - game.cameraY), width, (short) (height + bob) });
                        break;
                     default:
                        AssetLoader.drawFrame(g, clip, screenX, screenY, transform, image);
                        break;
                  }
                  break;
               default:
                  AssetLoader.drawFrame(g, clip, screenX, screenY, transform, image);
                  break;
            }
         }
      }
      // Animations only advance in gameState 2, so other states freeze traps, doors and switches.
      if (game.gameState == 2)
         frameTimer = (short) (frameTimer + 1);
   }

   void update()
   {
      switch (kind)
      {
         case KIND_DOOR:
            // In gameState 10 a door the player touches sets the exit direction and shows frame 1;
            // in any other state it shows frame 0.
            if (game.gameState == 10)
            {
               if (game.doors != null)
               {
                  if (Sprite.intersectsRects(game.player.getHitBox(true), getBounds()))
                  {
                     game.exitDirection = game.doors[slot].direction;
                     game.doors[slot].setFrame(1);
                  }
               }
            }
            else
               game.doors[slot].setFrame(0);
            break;
         case KIND_SWITCH:
            // Runs every update. toggled kills all barriers, otherwise all of them are revived.
            if (toggled)
               for (int i = 0; i < game.barriers.length; i++)
               {
                  if (game.barriers[i].alive)
                     game.barriers[i].alive = false; 
               }
            else
               for (int i = 0; i < game.barriers.length; i++)
               {
                  game.barriers[i].alive = true; 
               }
            break;
         case KIND_TRAP:
            switch (subtype)
            {
               case 0:
                  updateStep();
                  break;
               case 4:
                  patrol();
                  break;
               case 5:
                  detectTargets();
                  dropIfDetected();
                  break;
               case 7:
                  detectTargets();
                  driftUp();
                  break;
               case 9:
                  aimAtPlayer();
                  break;
               // Rises 2 per update until bob drops below minus (height minus 10), then sinks 2
               // per update back to 0 and repeats. With height 30, bob runs 0 to -22 and back.
               case 10:
                  if (bobUp)
                  {
                     if (bob >= -(height - 10))
                     {
                        bob = (bob - 2);
                        bobUp = true;
                     }else{
                        bobUp=false;
                     }
                     break;
                  }
                  if (bob < 0)
                  {
                     bob += 2;
                     break;
                  }
                  bobUp = true;
                  break;
            }
            break;
      }
   }

   private void aimAtPlayer()
   {
      // Read with animId modulo 17, so animIds 17 to 23 select rows 0 to 6.
      byte[][] muzzleOffsets = {
         
         {
            -30, 6
         }
         	, {
         0, 0
      }
      	, {
         0, 0
      }
      	, {
         0, 0
      }
       	, {
         0, 0
      }
         	, {
         0, 0
      }
         	, {
         35, 5
      }
         	, {
         0, 0
      }
      };

      // The angle indexes sineTable as the bullet's angle.
      int angle = AssetLoader.angleBetween(game.player.x - x, game.player.y - y);

      // Angles outside these ranges, such as 11 to 14, keep the previous animId.
      if ((angle > 20) && (angle <= 25))
         animId = 17;
      else if (angle == 20)
         animId = 18;
      else if ((angle >= 15) && (angle < 20))
         animId = 19;
      else if ((angle > 25) && (angle <= 39))
         animId = 23;
      else if ((angle >= 20) && (angle < 25))
         animId = 22;
      else if ((angle > 0) && (angle <= 5))
         animId = 21;
      else if ((angle > 5) && (angle < 10))
         animId = 21;
      else if (angle == 10)
         animId = 20;
      else if (angle == 0)
         animId = 22;

      // Fires when the count was 61, then resets to 0, so once every 62 updates.
      if (fireTimer++ > 60)
      {
         // Mode 3 takes the default polar path. A full enemyShots pool means no shot this time.
         Bullet.createWithAngle(angle, 8, 1, x + muzzleOffsets[animId % 17][0], y - 18 + muzzleOffsets[animId % 17][1], 1, 3, game.enemyShots, 3);

         fireTimer = 0;
      }
   }

   /**
    * The box is 8 by 32 only on frames whose anim value is 16; otherwise it is zero-sized and
    * never overlaps. The timer wraps as in advanceFrame.
    */
   private void updateStep()
   {
      if (frameTimer > AssetLoader.spriteAnims[sheet][animId].length - 1)
         frameTimer = 0;
      if ((short) AssetLoader.spriteAnims[sheet][animId][frameTimer] == 16)
      {
         width = 8 ;
         height = 32;
      }
      else
      {
         height = 0;
         width = 0;
      }
   }

   /**
    * A detected gate drops 11 pixels per update while alive.
    */
   private void dropIfDetected()
   {
      if ((game.gates[ownerIndex].alive) && (detected[ownerIndex]))
         game.gates[ownerIndex].y += 11;
   }

   /**
    * Subtype 5 tests every live gate and flags each one the player touches; subtype 7 tests only
    * its own gate.
    */
   private void detectTargets()
   {
      switch (subtype)
      {
         case 5:
            for (int i = 0; i < game.gates.length; i++)

               if ((game.gates[i].alive) && (Sprite.intersectsRects(getTargetBox(i), game.player.getHitBox(true))))
               {
                  detected[i] = true;
                  ownerIndex = (byte) i;
               }

            break;
         case 7:
            if ((game.gates[ownerIndex].alive) && (Sprite.intersectsRects(getTargetBox(ownerIndex), game.player.getHitBox(true))))
               engaged[(ownerIndex % 5)] = true;
            break;
         default:
      }
   }

   /**
    * Raises the gate by stepSize per update once engaged, and kills it when it goes above y 0.
    */
   private void driftUp() 
   {
         if ((game.gates[ownerIndex].alive) && (engaged[(ownerIndex % 5)]))     
              if(game.gates[ownerIndex].y>=0)
                  game.gates[ownerIndex].y -= stepSize;
              else
                 game.gates[ownerIndex].alive=false;
   }
   
   
   void patrol(){
    	   // Past maxX the gate turns left (direction 0), at minX right (direction 1). Otherwise it
    	   // steps on in its direction.
    	   if(game.gates[ownerIndex].x<=minX){
    		   
    		     game.gates[ownerIndex].x += stepSize;
    		     game.gates[ownerIndex].direction=1;
    		     
    	   }else if(game.gates[ownerIndex].x>maxX){
    		   
    		     game.gates[ownerIndex].x -= stepSize;
   		         game.gates[ownerIndex].direction=0;
    		   
    	   }else{       
                 
    		        // The direction is kept on the gate, so it persists between updates.
    		        game.gates[ownerIndex].x += game.gates[ownerIndex].direction==1 ? stepSize : -stepSize;
  		            
    	   }
	}
}
