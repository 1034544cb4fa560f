/*
 * Tests AssetLoader.angleBetween, which reads the shared static AssetLoader.sineTable, against a
 * table built here.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class AssetLoaderTest
{
   /** 40 steps of 9 degrees: entry k is 64 cos(9k), so step a points along (cos, -sin). */
   static byte[] sineTable()
   {
      byte[] table = new byte[40];
      for (int k = 0; k < 40; k++)
         table[k] = (byte) Math.round(64 * Math.cos(Math.PI * k / 20));
      return table;
   }

   /** Vectors just off an axis or a diagonal get the nearest step. */
   @Test
   public void angleBetweenNearAxisAndDiagonal()
   {
      AssetLoader.sineTable = sineTable();

      assertEquals(30, AssetLoader.angleBetween(1, 64));
      assertEquals(10, AssetLoader.angleBetween(-4, -300));
      assertEquals(5, AssetLoader.angleBetween(99, -100));
      assertEquals(35, AssetLoader.angleBetween(99, 100));
      // (3, 4) points at about 306.9 degrees, which is 34.1 steps of 9, so the nearest step is 34.
      assertEquals(34, AssetLoader.angleBetween(3, 4));
   }
}
