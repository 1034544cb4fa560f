/*
 * Checks that one gate's update can drop another gate: with the hero's next position under gate 2,
 * updating the falling gate 0 makes gate 2 fall.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class MonsterTest
{
   /** With a falling gate (subtype 5) as gate 0, the hero under gate 2 makes gate 2 fall. */
   @Test
   public void heroUnderThirdGateDropsIt()
   {
      Hero hero = HeroTest.hero();
      AssetLoader.trapData = new short[][] {{40, 100, 0, 5, 16, 16}, {200, 100, 0, 0, 16, 16}, {400, 100, 0, 0, 16, 16}};
      GameCanvas game = Sprite.game;
      game.gates = game.buildMonsters(AssetLoader.trapData, 3);
      hero.nextX = 400;
      hero.nextY = 150;

      game.gates[0].update();

      // Gate 2 starts at y 100 and is 11 lower after a single update.
      assertEquals(111, game.gates[2].y);
   }
}
