/*
 * Checks that the shipped resources load and agree with one another. For each of the two levels it
 * starts a game and follows every entity's sheet row down to its frame parts. It then asserts that
 * each part's clip rectangle fits inside the picture that part names. It also reads every string
 * table, checks the dialog indices used by scripts and area data, checks the map size, and opens
 * every image path and the music. The helpers lay clips out flat in groups of four, and
 * assertPartsFit is the check they all end in.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shipped resources, read by the loaders under the emulator's class loader. */
@RunWith(EmulatorRunner.class)
public class ResourcesTest
{
   /** Frame parts {picture, 1-based clip, dx, dy}: each clip exists and fits in its loaded picture. */
   static void assertPartsFit(String what, short[] parts, short[] clips, Image[] pictures)
   {
      // Parts come in groups of four, so i steps by 4; a trailing group shorter than four would
      // index past the end.
      for (int i = 0; i < parts.length; i += 4)
      {
         // The clip number is 1-based and its sign is dropped, so it maps to an offset into the
         // flat {x, y, w, h} array; clip -3 gives c = 8, reading clips[8..11].
         int c = (Math.abs(parts[i + 1]) - 1) * 4;
         // The picture index also loses its sign; an index beyond the array throws rather than
         // failing with this message.
         Image picture = pictures[Math.abs(parts[i])];
         assertNotNull(what + " picture " + parts[i], picture);
         // The bound on c is tested first so that && stops before any clip field is indexed; then
         // the right edge x+w and the bottom edge y+h must stay within the picture.
         assertTrue(what + " clip " + parts[i + 1], c + 3 < clips.length && clips[c] + clips[c + 2] <= picture.getWidth()
               && clips[c + 1] + clips[c + 3] <= picture.getHeight());
      }
   }

   /** Animation row of sprite sheet s (spriteAnims), down to its frames' parts. */
   static void assertSpriteRow(GameCanvas game, int s, int row)
   {
      String what = "sheet " + s + " row " + row;
      // The row is bounds-checked before spriteAnims is indexed with it.
      assertTrue(what, row < AssetLoader.spriteAnims[s].length);
      // Each clip is a 4-entry row, flattened so that c/4 picks the clip and c%4 the field; c = 6
      // reads clip 1, field 2.
      short[] clips = new short[AssetLoader.spriteClips[s].length * 4];
      for (int c = 0; c < clips.length; c++)
         clips[c] = AssetLoader.spriteClips[s][c / 4][c % 4];
      // Frame numbers are bytes indexing spriteParts, and the parts refer to pictures in
      // game.sprites.
      byte[] frames = AssetLoader.spriteAnims[s][row];
      for (int f = 0; f < frames.length; f++)
         assertPartsFit(what, AssetLoader.spriteParts[s][frames[f]], clips, game.sprites);
   }

   /** Every row of actor sheet s (actorAnims), of which the actor may ask up to row maxRow. */
   static void assertActorRows(GameCanvas game, int s, int maxRow)
   {
      // maxRow is the highest row the actor can request, but every row the sheet holds is still
      // checked below.
      assertTrue("actor sheet " + s + " has row " + maxRow, maxRow < AssetLoader.actorAnims[s].length);
      for (int row = 0; row < AssetLoader.actorAnims[s].length; row++)
      {
         // Actor clips are already stored flat, and their pictures come from titleImages.
         short[] frames = AssetLoader.actorAnims[s][row];
         for (int f = 0; f < frames.length; f++)
            assertPartsFit("actor sheet " + s + " row " + row, AssetLoader.actorParts[s][frames[f]], AssetLoader.actorClips[s], game.titleImages);
      }
   }

   /** Each entity of both levels finds its animation rows, frames, clips and pictures, and the level paints. */
   @Test
   public void everyEntityOfBothLevelsFindsItsFrames()
   {
      // Levels 0 and 1 each get a freshly started game.
      for (int n = 0; n < 2; n++)
      {
         GameCanvas game = GameCanvasTest.startedLevel(n).game;
         // These are all the Sprite lists a level holds, so every placed entity has its current
         // row checked.
         Sprite[][] lists = {game.straps, game.levers, game.plates, game.blocks, game.pickups, game.doors, game.barriers,
               game.switches, game.gates, game.crates, game.hotspots};
         for (int l = 0; l < lists.length; l++)
            for (int i = 0; i < lists[l].length; i++)
            {
               lists[l][i].getBounds(); // reads the sheet's box rows (a turret has none)
               assertSpriteRow(game, lists[l][i].sheet, lists[l][i].animId);
            }
         // The pressed and on rows on sheet 6 are checked only when the level has a plate or a
         // lever.
         for (int i = 0; i < game.plates.length; i++)
            assertSpriteRow(game, 6, Trigger.PLATE_DOWN);
         for (int i = 0; i < game.levers.length; i++)
            assertSpriteRow(game, 6, Trigger.LEVER_ON);
         for (int i = 0; i < game.conveyors.length; i++)
            for (int k = 0; k < game.conveyors[i].slotTypes.length; k++)
            {
               // A slot value's position in {20, 5, 1, 10} is its type 0 to 3, and an unknown
               // value leaves -1 and fails. Value 5 with direction 2 checks row 4*2+1 = 9.
               int type = -1;
               for (int t = 0; t < 4; t++)
                  if (new int[] {20, 5, 1, 10}[t] == game.conveyors[i].slotTypes[k])
                     type = t;
               assertTrue("conveyor slot type", type >= 0);
               assertSpriteRow(game, 8, 4 * game.conveyors[i].direction + type);
            }

         Hero hero = game.player;
         // This collects the largest row that Hero.frameIndexTable asks for across all weapons m
         // and actions a.
         int maxRow = 0;
         for (int m = 0; m < Hero.frameIndexTable.length; m++)
            for (int a = 0; a < Hero.frameIndexTable[m].length; a++)
            {
               maxRow = Math.max(maxRow, Hero.frameIndexTable[m][a]);
               // The weapon overlay of action a with weapon m.
               int overlay = AssetLoader.attackIndexes[m][a];
               // An overlay of -1 means the action has none, and negative frame entries are
               // skipped.
               for (int t = 0; overlay != -1 && t < AssetLoader.overlayAnims[m][overlay].length; t++)
                  if (AssetLoader.overlayAnims[m][overlay][t] >= 0)
                     assertPartsFit("overlay " + m, AssetLoader.overlayParts[m][AssetLoader.overlayAnims[m][overlay][t]], AssetLoader.actorClips[hero.sheet], game.titleImages);
            }
         assertActorRows(game, hero.sheet, maxRow);
         for (int b = 0; b < game.bosses.length; b++)
         {
            Boss boss = game.bosses[b];
            // The maximum restarts for each boss, because each boss may use a different sheet.
            maxRow = 0;
            // Stage bosses take a row per action from stageBossAnimRows, field bosses from Boss.actionFrameRows.
            for (int a = 0; a < (boss.kind == 1 ? AssetLoader.stageBossAnimRows[boss.variant].length : 16); a++)
               maxRow = Math.max(maxRow, boss.kind == 1 ? AssetLoader.stageBossAnimRows[boss.variant][a] : boss.frameRowFor(a, boss.sheet));
            assertActorRows(game, boss.sheet, maxRow);
         }
         // The level is painted onto an off-screen image of view size, so any exception during
         // painting fails the test.
         game.paint(Image.createImage(GameCanvas.VIEW_WIDTH, GameCanvas.VIEW_HEIGHT).getGraphics());
      }
   }

   /** Every StringData table is found at its offset, and the texts the data points at exist. */
   @Test
   public void stringTablesAreFoundAtTheirOffsets()
   {
      for (int i = 0; i < AssetLoader.stringTableOffsets.length; i++)
      {
         // A null result means no table was found at that offset.
         String[] texts = AssetLoader.readStringTable("/res/StringData", AssetLoader.stringTableOffsets[i]);
         assertNotNull("table at " + AssetLoader.stringTableOffsets[i], texts);
         for (int k = 0; k < texts.length; k++)
            assertTrue(texts[k].length() > 0);
      }
      // The game's loader is reused below to load each level's object data.
      GameCanvas game = new Play().game;
      assertTrue(AssetLoader.menuTexts.length >= 3);
      // Hero scripts show dialog k-1 with a step -k.
      for (int s = 0; s < AssetLoader.heroScripts.length; s++)
         for (int k = 0; k < AssetLoader.heroScripts[s].length; k++)
            assertTrue(-AssetLoader.heroScripts[s][k][0] - 1 < AssetLoader.dialogTexts.length);
      // Every level in levelInfo is loaded in turn, and areaData may be null when a level has
      // none; field 4 of each area must index a dialog text.
      for (int n = 0; n < AssetLoader.levelInfo.length; n++)
      {
         game.loader.loadObjectData(n);
         for (int i = 0; AssetLoader.areaData != null && i < AssetLoader.areaData.length; i++)
            assertTrue(AssetLoader.areaData[i][4] < AssetLoader.dialogTexts.length);
      }
   }

   /** Both levels' newbig maps hold width x height cells, each a tile with a collision code and a picture. */
   @Test
   public void levelMapsParseWidthByHeight()
   {
      for (int n = 0; n < 2; n++)
      {
         GameCanvas game = GameCanvasTest.startedLevel(n).game;
         // Two entries precede the cells, so a 15x20 map needs 302 entries.
         assertEquals(2 + game.mapWidth * game.mapHeight, game.tileMap.length);
         assertTrue(game.mapWidth >= 15 && game.mapHeight >= 20);
         for (int i = 2; i < game.tileMap.length; i++)
         {
            // The mask reads the stored byte as 0 to 255, so tiles above 127 are not taken as
            // negative.
            int tile = game.tileMap[i] & 0xff;
            assertTrue(tile < game.tileTable.length && tile < GameCanvas.tileImages.length);
         }
      }
   }

   /** Every picture path the loaders open gives an image; screens are 240x320; the music loads. */
   @Test
   public void everyImagePathLoads()
   {
      GameCanvas game = new Play().game;
      // Full-screen pictures must be exactly 240x320.
      String[] screens = {"logo", "win", "t19", "menu/BG0", "menu/BG1", "tell/tell0", "gm/GM0"};
      for (int i = 0; i < screens.length; i++)
      {
         Image image = AssetLoader.loadImage("/res/" + screens[i] + ".png");
         assertNotNull(screens[i], image);
         assertEquals(screens[i], 240, image.getWidth());
         assertEquals(screens[i], 320, image.getHeight());
      }
      // Each family is paired by position with its count; paths are built like /res/t0.png, and
      // act/ has a fixed 9.
      String[] families = {"t", "act/", "sta", "oth", "dialog", "project/", "select/s", "role/r"};
      int[] counts = {game.sprites.length, 9, game.hudImages.length, game.dialogImages.length, game.lineImages.length,
            game.fxImages.length, game.selectImages.length, game.statImages.length};
      for (int f = 0; f < families.length; f++)
         for (int i = 0; i < counts[f]; i++)
            assertNotNull(families[f] + i, AssetLoader.loadImage("/res/" + families[f] + i + ".png"));
      assertNotNull(AssetLoader.loadImage("/res/logo1.png"));
      assertNotNull(AssetLoader.loadImage("/res/frame.png"));
      // Clearing the player first proves that loadMusic itself created the one asserted below.
      AssetLoader.musicPlayer = null;
      game.loader.loadMusic();
      assertNotNull(AssetLoader.musicPlayer);
   }
}
