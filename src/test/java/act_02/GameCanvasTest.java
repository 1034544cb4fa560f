/*
 * Exercises GameCanvas helper methods one rule at a time. Most tests load a shipped level through
 * startedLevel, then step time with Play's helpers. A few use a bare Play that only has its data
 * files loaded. Static AssetLoader fields that a rule depends on are set by the test itself,
 * because the shared class loader keeps them between tests.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules that the GameCanvas members, and the classes using them, rest on. */
@RunWith(EmulatorRunner.class)
public class GameCanvasTest
{
   /**
    * A new game in shipped level n, loaded as the menu's "New game" loads level 0, stepped until
    * it plays.
    */
   static Play startedLevel(int n)
   {
      Play play = new Play();
      // The player is created and its stats reset before startLevel is called.
      play.game.player = new Hero();
      play.game.player.resetStats();
      play.game.startLevel(n);
      // Level loading runs on the loader's thread, so the helper steps until the game screen
      // appears and fails the test after 2000 ticks.
      assertTrue(play.untilScreen(GameCanvas.SCREEN_GAME, 2000));
      return play;
   }

   /** Pixels are 16 per tile; off the map, columns and rows below are solid (-2), rows above open (1). */
   @Test
   public void tileQueriesOnAndOffTheMap()
   {
      GameCanvas game = startedLevel(0).game;

      // Integer division by 16: 63 / 16 = 3 and 272 / 16 = 17.
      assertEquals(3, game.tileColumn(63));
      assertEquals(17, game.tileRow(272));
      // Column 33 of row 13 is x 528, inside level 0's one-way floor, which has code 5.
      assertEquals(5, game.getTileValue(33, 13));
      assertEquals(1, game.getTileValue(3, 16));
      assertEquals(-2, game.getTileValue(-1, 5));
      assertEquals(-2, game.getTileValue(game.mapWidth, 5));
      assertEquals(-2, game.getTileValue(5, game.mapHeight));
      assertEquals(1, game.getTileValue(5, -1));
   }

   /** findHitEntity passes over dead entries and finds nothing in a null list or for a null box. */
   @Test
   public void findHitEntitySkipsDeadEntriesAndNullLists()
   {
      GameCanvas game = startedLevel(0).game;
      // This box covers the whole level, so every pickup overlaps it and only the alive flag
      // decides.
      int[] all = {0, 0, game.mapWidth * 16, 320};
      game.pickups[0].alive = false;

      // With entry 0 dead, the result is entry 1, the next one in the array.
      assertSame(game.pickups[1], game.findHitEntity(all, game.pickups));
      assertNull(game.findHitEntity(all, null));
      assertNull(game.findHitEntity(null, game.pickups));
   }

   /** A full shot pool gives no bullet; a freed slot is the one handed out next. */
   @Test
   public void fullPoolGivesNoBullet()
   {
      // A bare Play is enough, since the shot pool exists before any level is loaded.
      GameCanvas game = new Play().game;
      for (int i = 0; i < game.enemyShots.length; i++)
         game.enemyShots[i].alive = true;

      // With every slot alive, create returns null instead of reusing a slot.
      assertNull(Bullet.create(0, 1, 0, 0, 10, 10, 1, 1, game.enemyShots, 0));
      game.enemyShots[3].alive = false;
      // Only slot 3 is free, so it must be the one returned.
      assertSame(game.enemyShots[3], Bullet.create(0, 1, 0, 0, 10, 10, 1, 1, game.enemyShots, 0));
   }

   /** A riding hero moves by the strap's own step, here an orbiting strap's on both axes. */
   @Test
   public void strapCarriesItsRiderByItsDisplacement()
   {
      GameCanvas game = startedLevel(1).game;
      Hero hero = game.player;
      Strap orbit = game.straps[1];
      hero.attachTo(orbit);
      // Positions are recorded after attaching, so any move made by attachTo itself is not
      // counted.
      int heroX = hero.x, heroY = hero.y, strapX = orbit.x, strapY = orbit.y;

      // Two updates move the orbiting strap on both axes. The hero must follow each step exactly.
      orbit.update();
      orbit.update();

      assertTrue(orbit.x != strapX && orbit.y != strapY);
      assertEquals(orbit.x - strapX, hero.x - heroX);
      assertEquals(orbit.y - strapY, hero.y - heroY);
   }

   /** A crate dropped onto the plate presses it: the plate goes down, opens the switches and fires its event. */
   @Test
   public void crateLandingOnPlatePressesItAndFiresItsEvent()
   {
      Play play = startedLevel(0);
      GameCanvas game = play.game;
      // Slot 0 is reset because the shared loader keeps AssetLoader's static state from earlier
      // tests.
      AssetLoader.flagSlots[0] = 0;
      Chaser crate = game.crates[0];
      Trigger plate = game.plates[0];
      crate.x = plate.x;
      // The crate starts 64 pixels above the plate and falls onto it. The test waits up to 60
      // ticks for gameState 8, the event state.
      crate.y = plate.y - 64;

      assertTrue(play.untilState(8, 60));

      assertSame(plate, crate.plate);
      assertSame(crate, plate.occupant);
      assertEquals(Trigger.PLATE_DOWN, plate.animId);
      assertTrue(game.switches[0].toggled);
      assertEquals(0, game.eventIndex);
   }

   /** With the guards as shipped a reader parses its section; with a reader's guard changed it gives nothing. */
   @Test
   public void guardValuesLetTheReadersParse()
   {
      GameCanvas game = new Play().game;
      // Cleared first, so a non-null value afterwards can only come from this parse.
      AssetLoader.stageBossData = null;
      game.loader.loadPersonData();
      assertEquals(1, AssetLoader.stageBossData.length);

      int key = AssetLoader.gateKey14;
      AssetLoader.stageBossData = null;
      // The key is changed by one and restored in finally, so later tests see the shipped value
      // even if the read throws.
      AssetLoader.gateKey14 = key + 1;
      try
      {
         game.loader.loadPersonData();
      }
      finally
      {
         AssetLoader.gateKey14 = key;
      }
      assertNull(AssetLoader.stageBossData);
   }

   /** A lever's link 1 flips its switch, link 2 removes a trap; other types and missing targets do nothing. */
   @Test
   public void applyLinkFlipsSwitchesAndRemovesTraps()
   {
      GameCanvas game = startedLevel(0).game;

      // activate turns switch 0 on, and link type 1 on the same target turns it off again, so link
      // 1 toggles rather than sets.
      game.levers[0].activate();
      assertTrue(game.switches[0].toggled);
      game.applyLink((byte) 1, (byte) 0);
      assertFalse(game.switches[0].toggled);

      // Targets equal to the array lengths are one past the end, and type 3 is not handled. None
      // of these calls changes a switch or a gate, and none throws.
      game.applyLink((byte) 1, (byte) game.switches.length);
      game.applyLink((byte) 2, (byte) game.gates.length);
      game.applyLink((byte) 3, (byte) 0);
      assertFalse(game.switches[0].toggled);
      assertTrue(game.gates[0].alive);

      game.applyLink((byte) 2, (byte) 0);
      assertFalse(game.gates[0].alive);
   }

   /** A hero standing in an area gets its text once: after the dialog is closed it does not come back. */
   @Test
   public void areaShowsItsTextOnce()
   {
      Play play = startedLevel(1);
      GameCanvas game = play.game;
      // In the area (x 80..112), clear of level 1's warp rectangle (x 0..96).
      play.place(110, 272);

      // The dialog opens on the first tick spent in the area.
      play.step();
      assertEquals(3, game.gameState);
      assertEquals(AssetLoader.dialogTexts[7], game.dialogText);

      // FIRE is sent as the device's mapped key code and closes the dialog. The hero is then put
      // back in the area for five ticks to show the text does not reopen.
      play.tap(game.getKeyCode(Canvas.FIRE));
      play.place(110, 272);
      play.steps(5);

      assertNull(game.dialogText);
      assertEquals(2, game.gameState);
   }

   /** A box meeting the hero hurts him (hurt action, less energy); a null box does nothing. */
   @Test
   public void hurtPlayerHurtsOnlyOnContact()
   {
      GameCanvas game = startedLevel(0).game;
      Hero hero = game.player;
      int energy = hero.energy;

      // A null box leaves energy unchanged.
      game.hurtPlayer(null, 5);
      assertEquals(energy, hero.energy);

      // The box starts 40 left of and 80 above the hero's feet and is 80 by 100, so it surrounds
      // his body. He loses 5 energy and starts action 11.
      game.hurtPlayer(new int[] {hero.x - 40, hero.y - 80, 80, 100}, 5);
      assertEquals(energy - 5, hero.energy);
      assertEquals(11, hero.animId);
   }

   /** Level 0 has no stageTable row, so no door rectangle (and no warp); level 1 gets its row's rectangle. */
   @Test
   public void doorRectOnlyOnLevelsWithAStageRow()
   {
      GameCanvas game = startedLevel(0).game;
      // Without a stageTable row, hitsDoorRect reports no hit even for a box covering the whole
      // level.
      assertNull(game.findDoorRect());
      assertFalse(game.hitsDoorRect(new int[] {0, 0, 2000, 320}));

      game = startedLevel(1).game;
      int[] rect = game.findDoorRect();
      assertNotNull(rect);
      assertEquals(240, rect[1]);
      assertEquals(64, rect[3]);
   }
}
