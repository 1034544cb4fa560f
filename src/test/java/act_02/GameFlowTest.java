/*
 * Plays the shipped levels end to end through Play. Each test starts from a fresh title screen or
 * from level 0 or 1, sends key presses and ticks as a player would, and checks positions, actions,
 * energy, states and screens. Helper methods set up common situations: measuring a jump's height,
 * leaving level 0 by its door, facing a field boss and meeting a story item. The shared class
 * loader keeps static fields such as Hero.stats, questFlags and selectedStatus between tests, so
 * any test that depends on them sets them first.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game's features, played through keys and ticks
 * on the shipped levels (tools/make_resources.py: level 0 and 1, positions in pixels).
 */
@RunWith(EmulatorRunner.class)
public class GameFlowTest
{
   /** Lowest y the hero reaches within n ticks. */
   static int apex(Play play, int n)
   {
      // y grows downward, so the smallest y seen is the highest point. The start y is included in
      // case the hero never rises.
      int top = play.game.player.y;
      for (int i = 0; i < n; i++)
      {
         play.step();
         top = Math.min(top, play.game.player.y);
      }
      return top;
   }

   /** Level 0 walked to its exit door (x 1424..1456) and left by UP. */
   static Play leaveLevel0ByDoor()
   {
      Play play = Play.level0();
      // The hero is placed inside the door's x range and given one tick before UP is tapped.
      play.place(1440, 272);
      play.step();
      play.tap(Play.UP);
      // exitDirection is set by the UP tap itself, while the next level loads over the following
      // ticks.
      assertEquals(1, play.game.exitDirection);
      play.untilScreen(GameCanvas.SCREEN_GAME, 2000);
      return play;
   }

   /** The hero stands 36 right of field boss n, facing it, out of its reach. */
   static Boss faceFieldBoss(Play play, int n)
   {
      Boss boss = play.game.bosses[n];
      play.place(boss.x + 44, 272);
      // Tapping LEFT for one tick turns him toward the boss and walks him one 8-pixel step, from
      // 44 to 36 right of it.
      play.tap(Play.LEFT);
      // The extra tick after release brings him back to the standing action, as the walking test
      // shows.
      play.step();
      return boss;
   }

   @Test
   public void startShowsTitleThenLoadsTheMenu()
   {
      Play play = new Play();
      // After the first tick the title screen is already showing with its images loaded.
      play.step();
      assertEquals(GameCanvas.SCREEN_TITLE, play.game.screenState);
      assertNotNull(play.game.titleImages[0]);

      // toMenu steps until the menu screen, which brings in the scene images and menu texts
      // checked next.
      assertTrue(play.toMenu());

      assertNotNull(play.game.sceneImages[0]);
      assertEquals("New game", AssetLoader.menuTexts[0]);
      assertEquals("Continue", AssetLoader.menuTexts[1]);
   }

   @Test
   public void newGameLoadsLevel0AndBuildsItsEntities()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;

      assertEquals(0, game.levelId);
      assertEquals(2, game.gameState);
      // Level 0's start: x 48, with the feet at y 272, the floor line the other tests place the
      // hero on.
      assertEquals(48, game.player.x);
      assertEquals(272, game.player.y);
      assertEquals(3, game.pickups.length);
      assertEquals(1, game.crates.length);
      assertEquals(328, game.crates[0].x);
      assertEquals(1, game.gates.length);
      assertEquals(4, game.bosses.length);
      assertEquals(1424, game.doors[0].x);
      assertTrue(game.barriers[0].alive);
   }

   @Test
   public void numberKeysWalkTheHeroAndReleaseStopsHim()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;

      // Walking moves 8 pixels per tick held, so 4 ticks take x from 48 to 80.
      play.hold(Play.RIGHT, 4);
      assertEquals(48 + 4 * 8, hero.x);
      // One tick after the key is released he is back in action 0.
      play.step();
      assertEquals(0, hero.animId);

      // Two ticks left take x from 80 to 64, and he now faces left, which is facing 0 on
      // FACING_AXIS.
      play.hold(Play.LEFT, 2);
      assertEquals(48 + 2 * 8, hero.x);
      assertEquals(0, hero.getFacing(Actor.FACING_AXIS));
   }

   /** The device's game keys (arrows, fire) and the number keys give Hero the same codes. */
   @Test
   public void arrowsAndNumberKeysGiveTheSameHeroCodes()
   {
      GameCanvas game = new Play().game;
      // getKeyCode turns each game action into the device's key code, so the mapped keys and the
      // number keys are checked against the same codes.
      int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
      int[] keys = {Play.UP, Play.DOWN, Play.LEFT, Play.RIGHT, Play.FIRE};
      int[] codes = {1, 2, 3, 4, 7};
      for (int i = 0; i < keys.length; i++)
      {
         assertEquals(codes[i], game.keyToCode(game.getKeyCode(actions[i])));
         assertEquals(codes[i], game.keyToCode(keys[i]));
      }
      // The corner number keys get codes of their own, and KEY_NUM0 gives 0.
      assertEquals(9, game.keyToCode(Canvas.KEY_NUM1));
      assertEquals(10, game.keyToCode(Canvas.KEY_NUM3));
      assertEquals(8, game.keyToCode(Canvas.KEY_NUM9));
      assertEquals(0, game.keyToCode(Canvas.KEY_NUM0));
   }

   @Test
   public void cameraFollowsTheHeroButStaysInsideTheMap()
   {
      Play play = Play.level0();
      // At x 48, centring would put the camera left of the map, so it is held at 0.
      assertEquals(0, play.game.cameraX);

      play.place(640, 272);
      play.step();
      // Away from the edges the camera keeps the hero centred: 640 - 240 / 2 = 520.
      assertEquals(640 - 120, play.game.cameraX);

      play.place(1440, 272);
      play.step();
      // Near the right end the camera is held at the map width minus the view: 92 * 16 - 240 =
      // 1232.
      assertEquals(92 * 16 - 240, play.game.cameraX);
   }

   @Test
   public void downCrouchesWithALowerBodyAndUpStandsUp()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;

      // The crouch, action 2, shows after one tick, and the body box height (index 3) drops from
      // 40 to 24.
      play.tap(Play.DOWN);
      play.step();
      assertEquals(2, hero.animId);
      assertEquals(24, hero.getHitBox(false)[3]);

      play.tap(Play.UP);
      // UP from a crouch stands him up at once instead of jumping.
      assertEquals(0, hero.animId);
      assertEquals(40, hero.getHitBox(false)[3]);
   }

   @Test
   public void jumpRisesFallsAndLandsAndASecondPressJumpsHigher()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;

      // UP starts jump action 5 within the tap's own tick.
      play.tap(Play.UP);
      assertEquals(5, hero.animId);
      // Forty ticks cover a whole single jump, ending with him standing on the floor at 272.
      int single = apex(play, 40);
      assertEquals(0, hero.animId);
      assertEquals(272, hero.y);

      // A second UP ten ticks into the jump, while he is still in the air, gives the higher jump.
      // Sixty ticks are allowed for it to land.
      play.tap(Play.UP);
      play.steps(10);
      play.tap(Play.UP);
      int twice = apex(play, 60);

      // A single jump rises more than 60 pixels, and the second press reaches at least 10 higher.
      assertTrue(single < 272 - 60);
      assertTrue(twice < single - 10);
      assertEquals(272, hero.y);
   }

   @Test
   public void downTwiceOnAOneWayFloorDropsThroughIt()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;
      // One-way tiles (code 5) in row 13: x 528..591, top y 208.
      play.place(572, 200);
      // Placed 8 above the tile top, he falls onto it within five ticks and stands at 208.
      play.steps(5);
      assertEquals(208, hero.y);

      // Two DOWN taps one tick apart drop him through. Twenty ticks let him fall the 64 pixels to
      // the floor at 272.
      play.tap(Play.DOWN);
      play.step();
      play.tap(Play.DOWN);
      play.steps(20);

      assertEquals(272, hero.y);
   }

   @Test
   public void fireSwingsAndTheSwingHurtsTheFieldBoss()
   {
      Play play = Play.level0();
      Boss boss = faceFieldBoss(play, 0);

      // Swing action 8 starts on the tap, and its hit lands within the next four ticks.
      play.tap(Play.FIRE);
      assertEquals(8, play.game.player.animId);
      play.steps(4);

      // Melee 2 * 8 against defence 2.
      assertEquals(14 - 14, boss.energy);
      // Ten ticks later the swing has ended and he stands again.
      play.steps(10);
      assertEquals(0, play.game.player.animId);
   }

   @Test
   public void specialKeyLaunchesAShotAndSpendsSpecialEnergy()
   {
      Play play = Play.level0();

      // SPECIAL starts action 13. Within eight ticks the shot is alive and stats[9] has dropped
      // from 100 to 90.
      play.tap(Play.SPECIAL);
      assertEquals(13, play.game.player.animId);
      play.steps(8);

      assertTrue(play.game.heroShots[0].alive);
      assertEquals(100 - 10, Hero.stats[9]);
   }

   @Test
   public void patrolStrapCarriesTheHeroStandingOnIt()
   {
      Play play = Play.level(1);
      Strap strap = play.game.straps[0]; // mode 3, x 256..320 at y 256
      Hero hero = play.game.player;
      // Placed 4 above the strap's top, near its left end, he lands and attaches within three
      // ticks.
      play.place(strap.x + 24, strap.y - 4);
      play.steps(3);
      assertTrue(hero.attached == strap);
      // The offset from the strap is recorded to show that the strap carries him without sliding.
      int offset = hero.x - strap.x;
      int startX = strap.x;

      play.steps(10);

      assertTrue(strap.x != startX);
      assertEquals(offset, hero.x - strap.x);
      // While riding, his feet sit one pixel below the strap's y.
      assertEquals(strap.y + 1, hero.y);
   }

   @Test
   public void crumblingStrapVanishesUnderTheHeroAndComesBack()
   {
      Play play = Play.level(1);
      Strap strap = play.game.straps[2]; // mode 11 at x 464, y 256
      Hero hero = play.game.player;
      play.place(strap.x + 24, strap.y - 4);
      play.steps(3);
      assertTrue(hero.attached == strap);

      // Twelve ticks after he attaches, the strap is inactive and he has fallen more than 16 below
      // it. Twelve more ticks bring it back.
      play.steps(12);
      assertFalse(strap.active);
      assertTrue(hero.y > strap.y + 16);
      play.steps(12);
      assertTrue(strap.active);
   }

   @Test
   public void conveyorPushesTheHeroStandingOnIt()
   {
      Play play = Play.level(1);
      Hero hero = play.game.player;
      play.place(176, 272); // conveyor x 160..240, pushing right by 2

      // Six ticks let him settle. Over the next five he is pushed 2 per tick with no key held, and
      // he stays in action 0.
      play.steps(6);
      int x = hero.x;
      play.steps(5);

      assertEquals(x + 5 * 2, hero.x);
      assertEquals(0, hero.animId);
   }

   @Test
   public void secondSpecialChosenAfterNewGameThrowsTheBoomerang()
   {
      Play play = new Play();
      play.toMenu();
      // FIRE on New game opens the special-select screen with its images loaded.
      play.tap(Play.FIRE);
      assertEquals(GameCanvas.SCREEN_SELECT, play.game.screenState);
      assertNotNull(play.game.selectImages[2]);

      // DOWN picks the second special, so selectedSpecial becomes 1 and the shot has mode 4.
      play.tap(Play.DOWN);
      play.tap(Play.FIRE);
      assertTrue(play.untilScreen(GameCanvas.SCREEN_GAME, 2000));
      play.tap(Play.SPECIAL);
      play.steps(8);

      assertEquals(1, play.game.selectedSpecial);
      assertTrue(play.game.heroShots[0].alive);
      assertEquals("the boomerang's mode", 4, play.game.heroShots[0].mode);
   }

   /** A slower boomerang (odd speed 5) brakes, yet still reaches its turn and comes back. */
   @Test
   public void slowBoomerangStillTurnsBack()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;
      Bullet shot = Bullet.createWithSpeed(0, 5, 1, hero.x + 40, hero.y - 28, 3, 1, play.game.heroShots, 4, hero.flags);

      int start = shot.x;

      // Steps until the shot is left of where it started, which shows it turned and came back,
      // with 100 ticks as the limit.
      for (int i = 0; i < 100 && shot.x >= start; i++)
         play.step();

      assertTrue(shot.x < start);
   }

   /** Walks the hero onto story item 1 from 30 left of it; true when its dialog opens. */
   static boolean meetStoryItem1(Play play)
   {
      // Starting 30 left of the item and walking right, he should open its dialog, gameState 3,
      // within 20 ticks. RIGHT is released either way.
      play.place(play.game.hotspots[1].x - 30, 272);
      play.press(Play.RIGHT);
      boolean met = play.untilState(3, 20);
      play.release(Play.RIGHT);
      return met;
   }

   @Test
   public void fourTierTwoBossesBeatenCompleteTheStoryItemsQuest()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      // Reset because the shared loader keeps quest progress from earlier tests.
      AssetLoader.questFlags[1] = 0;
      assertTrue(meetStoryItem1(play));
      // Before the quest is done the item shows dialog 6, and FIRE closes it.
      assertEquals(AssetLoader.dialogTexts[6], game.dialogText);
      play.tap(Play.FIRE);

      for (int n = 0; n < 4; n++)
      {
         // Each of the four field bosses is faced and set to 5 energy, so one swing beats it. The
         // test then steps until the boss is inactive.
         Boss boss = faceFieldBoss(play, n);
         boss.energy = 5;
         play.tap(Play.FIRE);
         for (int i = 0; i < 40 && boss.active; i++)
            play.step();
         assertFalse(boss.active);
      }
      // Meeting the item again after the four wins shows dialog 5, raises max energy from 50 to 60
      // and sets the item's entry 7 to -1.
      assertTrue(meetStoryItem1(play));

      assertEquals(AssetLoader.dialogTexts[5], game.dialogText);
      assertEquals(50 + 10, game.player.maxEnergy);
      assertEquals(-1, AssetLoader.storyItemData[1][7]);
   }

   @Test
   public void crateWalkedOntoThePlateOpensTheBarrierAndRunsTheEvent()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      // Starting left of the crate at 328, walking right pushes it onto the plate. gameState 8
      // marks the plate's event.
      play.place(290, 272);

      play.press(Play.RIGHT);
      boolean event = play.untilState(8, 200);
      play.release(Play.RIGHT);

      assertTrue(event);
      assertTrue(game.crates[0].plate == game.plates[0]);
      assertTrue(game.switches[0].toggled);
      // One tick later the event is in gameState 4 and the barrier is gone.
      play.step();
      assertEquals(4, game.gameState);
      assertFalse(game.barriers[0].alive);
      // Script 5 shows dialog 3.
      assertTrue(play.untilState(5, 100));
      assertEquals(AssetLoader.dialogTexts[3], game.dialogText);
   }

   @Test
   public void swingAtTheLeverFlipsTheSwitchAndOpensTheBarrier()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      play.place(446, 272); // lever at x 464..480

      // A swing from 18 left of the lever reaches it. Within six ticks the lever shows action 4
      // and its switch has removed the barrier.
      play.tap(Play.FIRE);
      play.steps(6);

      assertEquals(4, game.levers[0].animId);
      assertTrue(game.switches[0].toggled);
      assertFalse(game.barriers[0].alive);
   }

   @Test
   public void barrierStopsTheWalkingHero()
   {
      Play play = Play.level0();
      Hero hero = play.game.player;
      // Starting 36 before the barrier, eight ticks of walking would carry him 64, past it, so
      // stopping short is the barrier's doing.
      play.place(460, 272);

      play.hold(Play.RIGHT, 8);

      // Barrier at x 496; the hero's box reaches 12 ahead of x.
      assertEquals(496 - 12, hero.x);
      assertTrue(play.game.barriers[0].alive);
   }

   @Test
   public void patrollingTrapAndTurretShotHurtTheHero()
   {
      Play play = Play.level(1);
      Hero hero = play.game.player;
      play.place(620, 272); // the patroller walks x 592..640

      // Steps until the first hit, at most 40 ticks. The patroller takes 7 from 50 and starts hurt
      // action 11.
      for (int i = 0; i < 40 && hero.energy == 50; i++)
         play.step();
      assertEquals(50 - 7, hero.energy);
      assertEquals(11, hero.animId);

      // After twenty ticks he is moved onto the ledge and waits up to 70 ticks for a turret shot,
      // which takes 5 more.
      play.steps(20);
      play.place(708, 192); // on the turret's ledge, left of the turret
      for (int i = 0; i < 70 && hero.energy == 43; i++)
         play.step();
      assertEquals(43 - 5, hero.energy);
   }

   @Test
   public void fieldBossBeatenDropsHealthThatHealsTheHero()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      Boss boss = faceFieldBoss(play, 0);
      // The first draw of the drop table (14 entries) gives 11, a health drop.
      AssetLoader.rng = new Random(1);

      play.tap(Play.FIRE);
      // Two ticks into the first swing the boss is dying, and the hero is turned to face it again
      // for a second swing.
      play.steps(2);
      faceFieldBoss(play, 0);
      play.tap(Play.FIRE); // a swing at the dying boss neither hurts it nor starts its death again
      play.steps(16);

      // Sixteen ticks complete the death: energy 0, the boss inactive, and effect 0 holding the
      // drop.
      assertEquals(0, boss.energy);
      assertFalse(boss.active);
      PrizeEffect drop = game.effects[0];
      assertTrue(drop.alive);
      assertEquals("the drop rests on the floor", 272, drop.y);
      // Energy 20 plus the health drop gives 30, so the drop heals 10.
      game.player.energy = 20;
      play.place(drop.x, 272);
      play.steps(2);
      assertFalse(drop.alive);
      assertEquals(30, game.player.energy);
   }

   @Test
   public void stageBossBeatenClearsTheLastLevelToTheMenu()
   {
      Play play = Play.level(1);
      GameCanvas game = play.game;
      Boss boss = game.bosses[0];
      // Energy 5 lets one swing beat the stage boss. gameState 12 follows within 60 ticks, and one
      // more tick returns to the menu.
      boss.energy = 5;
      play.place(boss.x - 50, 272);

      play.tap(Play.FIRE);
      assertTrue(play.untilState(12, 60));

      play.step();
      assertEquals(GameCanvas.SCREEN_MENU, game.screenState);
   }

   @Test
   public void walkingPicksUpTheStoryItemWithADialogThenAFieldPickup()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      Hero hero = game.player;

      // The story item is on the walk right from the start. Its dialog holds the hero: three more
      // ticks with RIGHT held leave x unchanged.
      play.press(Play.RIGHT);
      assertTrue(play.untilState(3, 20));
      assertNotNull(game.dialogText);
      int x = hero.x;
      play.steps(3);
      assertEquals(x, hero.x);

      play.release(Play.RIGHT);
      play.tap(Play.FIRE);
      assertEquals(2, game.gameState);
      assertNull(game.dialogText);
      play.hold(Play.RIGHT, 6); // the extra-life pickup at x 148

      // After the pickup stats[5] reads 4, and the pickup is in pickupState 1.
      assertEquals(4, Hero.stats[5]);
      assertEquals(1, game.pickups[0].pickupState);
   }

   @Test
   public void deathRespawnsAtTheStartAndTheLastDeathEndsInTheMenu()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      Hero hero = game.player;
      // stats[5] is 2 and energy is 1, so one touch from field boss 0 kills him.
      Hero.stats[5] = 2;
      hero.energy = 1;
      play.place(game.bosses[0].x, 272); // the field boss's touch kills

      // He respawns at the start, x 48, with stats[5] one lower, full energy of 50, and the game
      // back in state 2.
      for (int i = 0; i < 100 && hero.x != 48; i++)
         play.step();
      assertEquals(48, hero.x);
      assertEquals(1, Hero.stats[5]);
      assertEquals(50, hero.energy);
      assertEquals(2, game.gameState);

      hero.energy = 1;
      play.steps(20); // past the respawn's safe time
      play.place(game.bosses[0].x, 272);
      // The last death reaches gameState 1 with stats[5] at 0, and the game then shows the menu.
      assertTrue(play.untilState(1, 100));
      assertEquals(0, Hero.stats[5]);
      assertTrue(play.untilScreen(GameCanvas.SCREEN_MENU, 100));

      // A new game plays at once.
      play.tap(Play.FIRE);
      // Two FIRE taps pick New game and the first special. The hero must then walk at once, so
      // nothing left from the ended game holds him.
      play.tap(Play.FIRE);
      play.untilScreen(GameCanvas.SCREEN_GAME, 2000);
      play.hold(Play.RIGHT, 2);
      assertEquals(48 + 2 * 8, game.player.x);
   }

   @Test
   public void heroIsOutOfPlayFromHisDeathToHisRespawn()
   {
      Play play = Play.level0();
      GameCanvas game = play.game;
      Hero hero = game.player;
      Boss boss = game.bosses[0];
      Hero.stats[5] = 3;
      hero.energy = 1;

      // The boss's body meets the hero through his death action and his wait, where fire is pressed.
      play.place(boss.x, 272);
      // Steps until retreatFlag is set, then keeps him on the boss and tapping FIRE until it
      // clears at the respawn.
      for (int i = 0; i < 100 && !Hero.retreatFlag; i++)
         play.step();
      for (int i = 0; i < 100 && Hero.retreatFlag; i++)
      {
         // x and nextX are both set on every pass, so the dead hero stays inside the boss's body.
         hero.x = hero.nextX = boss.x;
         play.tap(Play.FIRE);
      }

      assertEquals(48, hero.x);
      assertEquals(2, Hero.stats[5]);
      assertEquals("no swing from the dead hero", 14, boss.energy);
   }

   @Test
   public void patrollingTrapWalksToMaxXThenBackToMinX()
   {
      Play play = Play.level(1);
      Monster patroller = play.game.gates[0]; // x 592..640
      play.place(620, 272); // away from the door script, which would hold the level
      boolean pastMax = false;
      // The loop ends once the patroller has gone past maxX and come back to minX, within 100
      // ticks.
      for (int i = 0; i < 100 && !(pastMax && patroller.x <= patroller.minX); i++)
      {
         play.step();
         pastMax |= patroller.x > patroller.maxX;
      }

      assertTrue(pastMax);
      // It stops at 592, the left end of its walk.
      assertEquals(592, patroller.x);
   }

   @Test
   public void upAtTheExitDoorLoadsLevel1()
   {
      Play play = leaveLevel0ByDoor();

      // Level 1 starts with the hero at x 16, and selectedStatus[0] becomes 1.
      assertEquals(1, play.game.levelId);
      assertEquals(2, play.game.gameState);
      assertEquals(16, play.game.player.x);
      assertEquals(1, GameCanvas.selectedStatus[0]);
   }

   @Test
   public void continueResumesTheSavedLevel()
   {
      leaveLevel0ByDoor();
      GameCanvas.selectedStatus[0] = 0;
      // A new Play starts from the title as a fresh launch would. DOWN then FIRE chooses Continue
      // on the menu.
      Play play = new Play();
      play.toMenu();

      play.tap(Play.DOWN);
      play.tap(Play.FIRE);
      assertTrue(play.untilScreen(GameCanvas.SCREEN_GAME, 2000));

      assertEquals(1, play.game.levelId);
   }

   @Test
   public void level1sDoorScriptRunsAsAHeroScriptThenPlayResumes()
   {
      Play play = leaveLevel0ByDoor();

      // The door script first sets state 4 and marks this door's tracker entry 1. In each state-5
      // dialog FIRE is tapped until play, state 2, resumes within 400 ticks.
      assertTrue(play.untilState(4, 10));
      assertEquals(1, Sprite.doorTracker.states[play.game.doorIndex]);
      assertTrue(play.untilState(5, 100));
      for (int i = 0; i < 400 && play.game.gameState != 2; i++)
      {
         if (play.game.gameState == 5)
            play.tap(Play.FIRE);
         play.step();
      }
      assertEquals(2, play.game.gameState);
   }

   @Test
   public void menuMusicEntryStopsAndRestartsTheMusic()
   {
      Play play = new Play();
      play.toMenu();
      assertTrue(play.game.musicOn);

      // The menu starts with music on. UP moves from New game to the music entry, and each FIRE
      // there toggles musicOn.
      play.tap(Play.UP);
      play.tap(Play.FIRE);
      assertFalse(play.game.musicOn);
      play.tap(Play.FIRE);
      assertTrue(play.game.musicOn);
   }
}
