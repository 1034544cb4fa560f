/*
 * Keeps one progress byte per stageTable row and the current respawn point. buildLevel sets the
 * point from levelInfo, and applyTo sends the hero back there.
 */
package act_02;

/**
 * Progress of each stageTable door (0 not yet warped, 1 warped, 2 quest done) and the point where
 * the hero respawns in the current level.
 */
public class DoorTracker
{
   /**
    * Sized when the tracker is built, so stageTable must already be loaded; menuKey builds a new
    * tracker for each new game.
    */
   byte[] states = new byte[AssetLoader.stageTable.length];
   int startX;
   int startY;

   void setStart(int x, int y)
   {
      startX = x;
      startY = y;
   }

   /**
    * Puts the hero back at the respawn point, at rest.
    */
   void applyTo(Hero hero)
   {
      hero.setPosition(startX, startY);
      hero.nextX = startX;
      hero.nextY = startY;
      hero.vx = 0;
      hero.vy = 0;
   }
}
