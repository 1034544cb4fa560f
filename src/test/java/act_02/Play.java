/*
 * Test harness that owns one GameCanvas, its AssetLoader and an off-screen Graphics the size of
 * the view. The constructor binds them through Sprite.bind and loads the data files. The static
 * level helpers go through the menu as a player would, step and its variants drive time, and
 * press, release, tap and hold send key codes. tap and hold always release what they press, so no
 * key stays down between calls.
 */
package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game as GameMIDlet.startApp does, minus the Display and the thread, and drives it as
 * GameCanvas.run does: each step() is one tick() followed by one paint (animations advance in
 * draw). Use it only from tests run by EmulatorRunner.
 */
class Play
{
   /**
    * Number-key codes. GameCanvas maps each one to the same code as the matching Canvas game
    * action.
    */
   static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
         RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SPECIAL = Canvas.KEY_NUM7;

   final GameCanvas game = new GameCanvas();
   final AssetLoader loader = new AssetLoader();
   /**
    * An off-screen image the size of the view, painted every step because animations advance in
    * draw.
    */
   final Graphics g = Image.createImage(GameCanvas.VIEW_WIDTH, GameCanvas.VIEW_HEIGHT).getGraphics();

   /** A fresh game on its title screen, data files loaded. */
   Play()
   {
      // As at a fresh start: the first level load fills this canvas's first-load images.
      AssetLoader.firstLoad = true;
      Sprite.bind(game, loader);
      loader.loadOtherData();
      loader.loadDrawData();
      loader.loadPersonData();
      loader.loadStringData();
      game.loader = loader;
   }

   /** A fresh game on level 0, started from the menu with New game. */
   static Play level0()
   {
      Play play = new Play();
      play.toMenu();
      play.tap(FIRE);
      play.tap(FIRE); // the select screen's first special
      play.untilScreen(GameCanvas.SCREEN_GAME, 2000);
      return play;
   }

   /** A fresh game on level n, reached from level 0 by the canvas's own level switch (targetLevel). */
   static Play level(int n)
   {
      Play play = level0();
      // Setting targetLevel makes the canvas switch levels. Stepping continues until it reports
      // that level on the game screen, at most 2000 ticks, and returns even if the level is never
      // reached.
      play.game.targetLevel = (byte) n;
      for (int i = 0; i < 2000 && (play.game.levelId != n || play.game.screenState != GameCanvas.SCREEN_GAME); i++)
         play.step();
      return play;
   }

   void step()
   {
      // Loading runs on AssetLoader's thread: give it time while it works.
      if (!AssetLoader.loaded)
         sleep(5);
      // tick comes before paint, so a state change shows up in the same step's animation.
      game.tick();
      game.paint(g);
   }

   void steps(int n)
   {
      for (int i = 0; i < n; i++)
         step();
   }

   /** Steps until screenState is screen, at most max ticks; true when reached. */
   boolean untilScreen(int screen, int max)
   {
      // The condition is checked before each tick, so a screen already reached costs no step.
      for (int i = 0; i < max && game.screenState != screen; i++)
         step();
      return game.screenState == screen;
   }

   /** Steps until gameState is state, at most max ticks; true when reached. */
   boolean untilState(int state, int max)
   {
      for (int i = 0; i < max && game.gameState != state; i++)
         step();
      return game.gameState == state;
   }

   boolean toMenu()
   {
      return untilScreen(GameCanvas.SCREEN_MENU, 2000);
   }

   void press(int keyCode)
   {
      game.keyPressed(keyCode);
   }

   void release(int keyCode)
   {
      game.keyReleased(keyCode);
   }

   /** Presses a key for one tick. */
   void tap(int keyCode)
   {
      // A tap covers exactly one tick, and the key is released before the next step.
      press(keyCode);
      step();
      release(keyCode);
   }

   /** Holds a key for n ticks, then lets it go. */
   void hold(int keyCode, int n)
   {
      press(keyCode);
      steps(n);
      release(keyCode);
   }

   /** Puts the hero at rest at x, y (feet). */
   void place(int x, int y)
   {
      Hero hero = game.player;
      hero.setPosition(x, y);
      // nextX and nextY are set as well, so both the current and the next position are at the new
      // spot. Action 0 then ends any running action.
      hero.nextX = x;
      hero.nextY = y;
      hero.setAction((byte) 0);
   }

   static void sleep(int ms)
   {
      try
      {
         // An interrupt only ends the sleep early, and the step still runs.
         Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
      }
   }
}
