/*
 * Checks that a patrol strap built from a mode-20 patrolData row gets animation 1, whatever the
 * row's own animation field holds.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StrapTest
{
   /** Mode 20 shows animation 1 whatever the row's animation field holds. */
   @Test
   public void mode20UsesAnimationOne()
   {
      AssetLoader.patrolData = new short[][] {{5, 20, 0, 40, 60, 0, 0}};

      Strap strap = new Strap(0, Strap.TYPE_PATROL);

      assertEquals(1, strap.animId);
   }
}
