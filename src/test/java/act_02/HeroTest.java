/*
 * Tests Hero rules on a canvas built by hand instead of from loaded data. hero() binds a fresh
 * GameCanvas and fills only the animation and body-box tables a Hero needs, so each animation's
 * frame equals its id. MonsterTest reuses hero() for the same setup.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class HeroTest
{
   /**
    * A new game with a hero as its player. Frame set i of sheets 0 and 1 is the single frame i, and
    * the body box of sheet 0 is 10 x 20.
    */
   static Hero hero()
   {
      GameCanvas game = new GameCanvas();
      Sprite.bind(game, null);
      // Two sheets of 25 animations, each a single frame numbered by its index, so frameIndex can
      // be checked against animId.
      AssetLoader.actorAnims = new short[2][25][];
      for (int i = 0; i < 50; i++)
         AssetLoader.actorAnims[i / 25][i % 25] = new short[] {(short) (i % 25)};
      AssetLoader.bodyBoxSizes = new byte[][] {{10, 20}};
      AssetLoader.bodyBoxOffsets = new byte[][] {{0, 0}};
      game.player = new Hero();
      return game.player;
   }

   /** Swing 1 started inside the combo window plays the follow-up swing 9. */
   @Test
   public void comboWindowTurnsSwingIntoFollowUp()
   {
      Hero hero = hero();
      hero.comboTimer = 3;

      // Asking for action 8 while comboTimer is non-zero gives 9 for both the animation and the
      // frame.
      hero.setAction((byte) 8);

      assertEquals(9, hero.animId);
      assertEquals(9, hero.frameIndex);
   }

   /** Item 7 clears its own flag, questFlags[8], and leaves item 6's counter alone. */
   @Test
   public void storyItem7ClearsItsOwnFlag()
   {
      Hero hero = hero();
      AssetLoader.questFlags = new byte[11];
      AssetLoader.questFlags[7] = 3;
      AssetLoader.questFlags[8] = 1;

      // The first call finds the item and clears questFlags[8], so the second finds nothing, while
      // questFlags[7] stays 3.
      assertTrue(hero.hasStoryItem(7));
      assertFalse(hero.hasStoryItem(7));
      assertEquals(3, AssetLoader.questFlags[7]);
   }
}
