/*
 * Builds a tiny map and crate table by hand, with no data files loaded. After one update, it
 * checks that a crate overlapping a wall column is moved to sit against the wall's right side.
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ChaserTest
{
   /** A 26-wide crate whose left edge is inside a wall is pushed out to the right of the wall. */
   @Test
   public void narrowCrateIsPushedOutOfLeftWall()
   {
      GameCanvas game = new GameCanvas();
      Sprite.bind(game, null);
      // 12 x 6 map: tile 1 (code 0, a wall) in column 6 of rows 0-4, tile 2 (code 2, floor) in row 5.
      game.mapWidth = 12;
      game.mapHeight = 6;
      game.tileTable = new byte[] {1, 0, 2};
      // The cells start at offset 2 and run row by row, so row r, column c is at 2 + r * 12 + c.
      // Row 5 therefore starts at 2 + 60.
      game.tileMap = new byte[2 + 72];
      for (int c = 0; c < 12; c++)
         game.tileMap[2 + 60 + c] = 2;
      for (int r = 0; r < 5; r++)
         game.tileMap[2 + r * 12 + 6] = 1;
      AssetLoader.hitBoxOffsets = new byte[3][8];
      AssetLoader.hitBoxSizes = new short[3][8];
      AssetLoader.crateData = new short[][] {{110, 80, 3}};
      Chaser crate = new Chaser((byte) 0);

      crate.update();

      // Column 6 ends at x 112, so the centre of the 26-wide crate goes to 112 + 13.
      assertEquals(125, crate.x);
   }
}
