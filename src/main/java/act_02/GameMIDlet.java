/*
 * Sets the game up on the first startApp only: canvas, loader, sprite binding, data, display, then
 * the tick thread. Later calls, such as after a pause, return at once.
 */
package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas, the loader and the data files, in the order AssetLoader needs.
 */
public class GameMIDlet extends MIDlet
{
   protected void startApp()
   {
      if (GameCanvas.getInstance() != null)
         return;
      GameCanvas canvas = new GameCanvas();
      AssetLoader loader = new AssetLoader();
      Sprite.bind(canvas, loader);
      loader.loadOtherData();
      loader.loadDrawData();
      loader.loadPersonData();
      loader.loadStringData();
      Display.getDisplay(this).setCurrent(canvas);
      // The thread starts last, so its first tick finds the data loaded and the canvas shown.
      canvas.start(loader);
   }

   protected void pauseApp()
   {
   }

   protected void destroyApp(boolean unconditional)
   {
   }
}
