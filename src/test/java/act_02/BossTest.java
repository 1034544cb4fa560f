/*
 * Each test writes the static AssetLoader tables a boss reads, builds one boss from them, runs a
 * single step and checks its position, shots, slope or action. Because the tables are shared
 * statics, every test sets the ones it needs itself.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BossTest
{
   /** A stage boss (kind 1, sheet 0) at x 300, facing right, running the one-step script given. */
   static Boss stageBoss(short[] step)
   {
      // The boss faces away from the player, who faces left.
      HeroTest.hero().flags = 0;
      AssetLoader.stageBossData = new short[][] {{300, 100, 0, 10, 0, 1, 99, 0}};
      AssetLoader.stageBossAnimRows = new byte[1][18];
      // The script table holds one script whose only step is the one passed in.
      AssetLoader.stageBossScripts = new short[][][] {{step}};
      return new Boss(1, 0);
   }

   /** Approach-and-strike (55) leaves the boss in place until it has recorded the player's x. */
   @Test
   public void approachStepWaitsForThePlayersX()
   {
      Boss boss = stageBoss(new short[] {Boss.CODE_APPROACH_STRIKE});
      boss.recoverTimer = 2;

      boss.updateBehavior();

      assertEquals(300, boss.x);
   }

   /** The fan fired by step 53 facing right has angles 38, 0, 2 ... 10. */
   @Test
   public void fanShotsUseTableAngles()
   {
      AssetLoader.sineTable = AssetLoaderTest.sineTable();
      Boss boss = stageBoss(new short[] {Boss.CODE_FAN_VOLLEY, 1});
      boss.recoverTimer = 20;

      boss.updateBehavior();

      // The fan's angles rise by 2 and wrap from 38 to 0 at the end of the 40-step table.
      assertEquals(38, Sprite.game.enemyShots[0].angle);
      assertEquals(0, Sprite.game.enemyShots[1].angle);
      assertEquals(5, Sprite.game.enemyShots[1].vx);
   }

   /** A walking field boss (kind 2, action 7) on a slope keeps walking and is set onto the slope. */
   @Test
   public void fieldBossWalksOnSlope()
   {
      HeroTest.hero();
      AssetLoader.fieldBossData = new short[][] {{100, 220, 10, 1, 0, 0, 1, 1}};
      AssetLoader.fieldBossMoves = new short[][][] {{{7, 300}}};
      Boss boss = new Boss(2, 0);
      // Platform at x 100, y 200, size 32, falling to the right: at x 110 its top is 222.
      AssetLoader.slopes = new int[] {(100 << 21) | (200 << 10) | (32 << 1)};
      boss.nextX = 110;
      boss.nextY = 220;

      boss.snapToSurface();

      assertEquals(7, boss.animId);
      assertEquals(222, boss.nextY);
   }

   /** A tier 1 field boss in action 9 fires and starts script 4 at its first step. */
   @Test
   public void tierOneActionNineStartsScript4AtStep0()
   {
      // Uses the first boss of a built level, then replaces script 4 of that boss's kind with two
      // steps.
      Boss boss = Play.level0().game.bosses[0];
      boss.tier = 1;
      AssetLoader.fieldBossScripts[boss.bossKind][4] = new short[][] {{6}, {1}};
      boss.setAction((byte) 9);

      boss.update();

      // scriptStep 0 together with animId 6, the first step's value, shows that the script began
      // at its start.
      assertEquals(0, boss.scriptStep);
      assertEquals(6, boss.animId);
   }
}
