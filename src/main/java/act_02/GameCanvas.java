/*
 * A thread calls tick about fifteen times a second and then repaints. tick moves a screen state
 * machine through title, menu loading, menu and special select, level loading and play, and paint
 * draws whichever screen is current. Key events arrive on the UI thread and only set heldKey and
 * keyFresh, which the next tick reads once. Loads run in AssetLoader and are awaited by polling
 * AssetLoader.loaded; once a level's data is in, buildLevel turns its tables into entity arrays
 * that tickGame updates each frame under gameState. Sprites call the tile, hit and effect helpers
 * here while they update.
 */
package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

/**
 * The game object every sprite reaches as Sprite.game: screens, the level's tile map and
 * entities, the camera, and the thread that ticks them. screenState is the screen (5 = in game),
 * gameState the state inside a level.
 */
public class GameCanvas extends Canvas implements Runnable
{
   static final int SCREEN_TITLE = 0;
   static final int SCREEN_MENU_LOADING = 1;
   static final int SCREEN_MENU = 2;
   static final int SCREEN_LEVEL_LOADING = 3;
   static final int SCREEN_SELECT = 4;
   static final int SCREEN_GAME = 5;
   static final int VIEW_WIDTH = 240;
   static final int VIEW_HEIGHT = 320;

   /**
    * Set by the constructor. getInstance returns null until then, which lets GameMIDlet.startApp
    * build everything only once.
    */
   static GameCanvas instance;

   // Pictures, sized as AssetLoader's loaders index them.
   Image[] sprites = new Image[20];
   Image[] titleImages = new Image[13];
   Image[] selectImages = new Image[3];
   Image[] fxImages = new Image[4];
   Image[] menuImages = new Image[1];
   Image[] dialogImages = new Image[4];
   Image[] sceneImages = new Image[2];
   Image[] backgroundImages = new Image[1];
   Image[] lineImages = new Image[1];
   Image[] winImages = new Image[2];
   Image[] statImages = new Image[1];
   Image[] hudImages = new Image[3];
   Image tileSheet;
   Image frameImage;
   Image backBuffer;
   Graphics backGraphics;
   static Image[] tileImages;

   // Music and saved progress. selectedStatus[0] keeps the level to continue from.
   static VolumeControl volumeControl;
   boolean musicOn;
   static byte[][] skillMatrix = new byte[3][12];
   static short[] selectedStatus = new short[4];
   static short[] selectedFlags = new short[4];
   static int[][] statValues = new int[2][3];
   static byte[] savedStatBytes = new byte[2];
   /**
    * While true, tickGame stops calling followHero, so the camera stays where it was put;
    * buildLevel clears it for each level.
    */
   static boolean cameraPanning;
   byte selectedSpecial;

   // The level: tileMap holds width, height and a tile number per cell; tileTable the collision
   // code of each tile number.
   byte[] tileMap;
   byte[][] tileRules;
   byte[] tileIndexes;
   byte[] tileTable;
   byte tilesPerRow;
   int mapWidth;
   int mapHeight;

   /**
    * The level asked for, while levelId is the one built. tickGame reloads whenever they differ,
    * and levelId starts at -1 so the first build always counts as new.
    */
   byte targetLevel;
   int levelId = -1;
   int phaseTimer;
   int screenState;
   int gameState;
   int difficulty;
   int cameraX;
   int cameraY;
   boolean onSlope;

   Hero player;
   Strap[] straps;
   Strap[] conveyors;
   Trigger[] levers;
   Trigger[] plates;
   Trigger[] blocks;
   Trigger[] pickups;
   Trigger[] areas;
   Monster[] doors;
   Monster[] barriers;
   Monster[] switches;
   Monster[] gates;
   Chaser[] crates;
   Pickup[] hotspots;
   Boss[] bosses;
   /**
    * The pools are filled in the constructor and never hold null; addEffect drops a request when
    * all four effects are live.
    */
   PrizeEffect[] effects = new PrizeEffect[4];
   Projectile[] pool = new Projectile[8];
   Bullet[] heroShots = new Bullet[6];
   Bullet[] enemyShots = new Bullet[12];

   // Doors, scripts and events.
   int doorIndex;
   int doorCount;
   byte doorRegion;
   byte exitDirection;
   /**
    * -1 means none. When it is set during play (state 2), tickGame moves the game into script
    * state 4.
    */
   int pendingScript;
   short eventIndex;
   int dialogId;
   int dialogArg;
   boolean scriptDone;
   boolean gameOver;
   int gameOverTimer;
   boolean flashPending;
   boolean drawAllowed;
   int bannerHeight;
   int respawnTimer;

   // Screen shake: amplitudes and frames left.
   int shakeX;
   int shakeY;
   int shakeTime;

   String dialogText;
   int menuIndex;
   /**
    * Hero code of the latest key pressed, 0 after it is released. keyFresh marks a press that tick
    * has not yet seen, so a key held down counts as one press.
    */
   int heldKey;
   boolean keyFresh;
   int screenTimer;
   AssetLoader loader;

   /**
    * Filling every pool here lets the loops that walk the pools skip null checks.
    */
   GameCanvas()
   {
      instance = this;
      setFullScreenMode(true);
      for (int i = 0; i < effects.length; i++)
         effects[i] = new PrizeEffect();
      for (int i = 0; i < pool.length; i++)
         pool[i] = new Projectile();
      for (int i = 0; i < heroShots.length; i++)
         heroShots[i] = new Bullet();
      for (int i = 0; i < enemyShots.length; i++)
         enemyShots[i] = new Bullet();
   }

   static GameCanvas getInstance()
   {
      return instance;
   }

   /**
    * The loader must be set before the thread starts, since the first tick already uses it.
    */
   void start(AssetLoader assets)
   {
      loader = assets;
      new Thread(this).start();
   }

   /**
    * Aims at 66 ms a frame: after tick and painting it sleeps for the rest, but at least 5 ms, so
    * 50 ms of work sleeps 16 and 64 ms sleeps 5. An exception in tick is printed and the loop goes
    * on; an interrupt ends the thread.
    */
   public void run()
   {
      while (true)
      {
         long begin = System.currentTimeMillis();
         try
         {
            tick();
         }
         catch (Exception e)
         {
            System.out.println("tick error ex = " + e);
            e.printStackTrace();
         }
         repaint();
         // serviceRepaints waits for paint to finish, so each frame is drawn before the next tick
         // changes state.
         serviceRepaints();
         long rest = 66 - (System.currentTimeMillis() - begin);
         try
         {
            Thread.sleep(rest > 5 ? rest : 5);
         }
         catch (InterruptedException e)
         {
            return;
         }
      }
   }

   // ---------------------------------------------------------------- tiles

   int tileColumn(int px)
   {
      return px >> 4;
   }

   int tileRow(int py)
   {
      return py >> 4;
   }

   /**
    * Columns outside the map and rows below it are solid (-2); rows above it are empty (1).
    */
   int getTileValue(int col, int row)
   {
      if (tileMap == null || col < 0 || col >= mapWidth || row >= mapHeight)
         return -2;
      if (row < 0)
         return 1;
      return tileTable[tileMap[2 + row * mapWidth + col] & 0xff];
   }

   // ---------------------------------------------------------------- entities

   /**
    * The first live entry whose bounds meet box, or null. A null list or box finds nothing.
    */
   Sprite findHitEntity(int[] box, Sprite[] list)
   {
      if (list == null || box == null)
         return null;
      for (int i = 0; i < list.length; i++)
      {
         if (list[i] != null && list[i].alive && Sprite.intersectsRects(box, list[i].getBounds()))
            return list[i];
      }
      return null;
   }

   /**
    * A patrol strap whose bounds meet box. Straps without bounds (inactive) are skipped.
    */
   Strap findStrapIn(int[] box)
   {
      return (Strap) findHitEntity(box, straps);
   }

   /**
    * The first dead entry of a pool, or null when all are in use.
    */
   Sprite findInactiveEntity(Sprite[] list)
   {
      for (int i = 0; i < list.length; i++)
      {
         if (!list[i].alive)
            return list[i];
      }
      return null;
   }

   /**
    * The live story item the hero steps onto: met by his next box and not by his present one, so
    * one contact answers once.
    */
   Pickup findHitHotspot(int[] destBox, int[] bodyBox)
   {
      Pickup pickup = (Pickup) findHitEntity(destBox, hotspots);
      return (pickup != null && !Sprite.intersectsRects(bodyBox, pickup.getBounds())) ? pickup : null;
   }

   /**
    * A fresh {x, y, width, height} array in world pixels on each call, so callers may keep or
    * change it.
    */
   int[] getViewRect()
   {
      return new int[] {cameraX, cameraY, VIEW_WIDTH, VIEW_HEIGHT};
   }

   /**
    * A box that meets the hero's body hurts him by damage, when his own contact checks would: not
    * in his safe time, his death action or his wait to respawn. A null box does nothing.
    */
   void hurtPlayer(int[] box, int damage)
   {
      if (player.cooldownTimer == 0 && player.animId != 14 && !Hero.retreatFlag
            && Sprite.intersectsRects(box, player.getHitBox(false)))
         player.inflictHit(damage);
   }

   /**
    * Starts a free health drop at x, y.
    */
   void addEffect(int x, int y, byte kind)
   {
      PrizeEffect effect = (PrizeEffect) findInactiveEntity(effects);
      if (effect != null)
         effect.init(x, y, kind);
   }

   /**
    * The hero's attack box against every live boss not in its death action (14 for a stage boss,
    * 11 for a field boss): a hit plays the boss's hurt action and deals the hero's melee damage,
    * once per swing.
    */
   boolean isAttackingEnemy(int[] attackBox)
   {
      boolean hit = false;
      for (int i = 0; bosses != null && i < bosses.length; i++)
      {
         Boss boss = bosses[i];
         // swingArmed is set when a swing starts and cleared by the boss's hurt action.
         if (boss.alive && boss.active && boss.animId != (boss.kind == 1 ? 14 : 11) && player.swingArmed && Sprite.intersectsRects(attackBox, boss.getHitBox(true)))
         {
            // The hurt action is 17 for a stage boss and 10 for a field boss, in the same kind
            // split as the death-action test above.
            boss.setAction((byte) (boss.kind == 1 ? 17 : 10));
            // Damage comes from the hero's attack for the special chosen on the select screen.
            boss.takeDamage(player.getAttack(selectedSpecial), 1, selectedSpecial);
            hit = true;
         }
      }
      return hit;
   }

   boolean hitsDoor(int[] box)
   {
      return findHitEntity(box, doors) != null;
   }

   /**
    * An area the hero enters shows its text (zoneId in dialogTexts) once.
    */
   void checkZoneTriggers(int[] box)
   {
      Trigger area = (Trigger) findHitEntity(box, areas);
      if (area != null)
      {
         area.alive = false;
         startDialog(area.zoneId);
         changeGameState((byte) 3);
      }
   }

   /**
    * The hero stands in the level's stageTable door rectangle.
    */
   boolean hitsDoorRect(int[] box)
   {
      return Sprite.intersectsRects(box, findDoorRect());
   }

   /**
    * The door rectangle of stageTable row doorIndex when that row belongs to this level, else null.
    */
   int[] findDoorRect()
   {
      short[] row = AssetLoader.stageTable[doorIndex];
      if (row[0] != levelId)
         return null;
      return new int[] {row[1], row[2], row[3], row[4]};
   }

   /**
    * The first time an item type is met gives false and remembers it.
    */
   boolean registerPickup(byte type)
   {
      if (selectedFlags[0] == -1 || (selectedFlags[1] & (1 << type)) != 0)
         return true;
      selectedFlags[1] |= (short) (1 << type);
      return false;
   }

   /**
    * Writes a story item's start flag (statValues column 7), so -1 keeps it away on later visits.
    */
   void changeSlotFlag(int slot, int value)
   {
      AssetLoader.storyItemData[slot][7] = (short) value;
   }

   /**
    * An id outside dialogTexts, or no texts at all, shows "...". Clearing keyFresh drops any press
    * that came in while this tick ran, so the box is not closed before it is drawn.
    */
   void startDialog(int id)
   {
      String[] texts = AssetLoader.dialogTexts;
      dialogText = (texts != null && id >= 0 && id < texts.length) ? texts[id] : "...";
      keyFresh = false;
   }

   void changeGameState(byte state)
   {
      gameState = state;
   }

   /**
    * A stage boss is beaten: the scene ends and the next level follows.
    */
   void onLevelClear()
   {
      changeGameState((byte) 12);
   }

   /**
    * The third argument is ignored; frames is the number of ticks the shake lasts.
    */
   void setShake(int amountX, int amountY, int unused, int frames)
   {
      shakeX = amountX;
      shakeY = amountY;
      shakeTime = frames;
   }

   /**
    * Link type 1 flips switch linkValue, which holds its barriers open; type 2 removes trap
    * linkValue. Other types do nothing.
    */
   void applyLink(byte linkType, byte linkValue)
   {
      if (linkType == 1 && switches != null && linkValue < switches.length)
         switches[linkValue].toggled = !switches[linkValue].toggled;
      else if (linkType == 2 && gates != null && linkValue < gates.length)
         gates[linkValue].alive = false;
   }

   /**
    * Draws cell frame of a horizontal strip of w x h cells at screen x, y.
    */
   void drawSprite(Graphics g, int x, int y, int w, int h, int frame, Image image)
   {
      if (image == null)
         return;
      g.setClip(x, y, w, h);
      g.drawImage(image, x - frame * w, y, Graphics.LEFT | Graphics.TOP);
      g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
   }

   void onFlagsChanged()
   {
   }

   // ---------------------------------------------------------------- flow

   void startLevel(int sp)
   {
      targetLevel = (byte) sp;
      AssetLoader.loaded = false;
      loader.startLoading(2);
      screenState = SCREEN_LEVEL_LOADING;
   }

   /**
    * Builds every entity of the level just loaded: one per row of each table.
    */
   void buildLevel()
   {
      levelId = targetLevel;
      // Width and height are read unsigned, so a map can be up to 255 cells each way.
      mapWidth = tileMap[0] & 0xff;
      mapHeight = tileMap[1] & 0xff;
      doorIndex = 0;
      for (int i = 0; i < AssetLoader.stageTable.length; i++)
         if (AssetLoader.stageTable[i][0] == levelId)
            doorIndex = i;
      doorCount = AssetLoader.stageTable.length;
      byte[] info = AssetLoader.levelInfo[levelId];
      // levelInfo bytes 2 and 3 give the start cell; cell (3, 10) becomes pixel (48, 160).
      Sprite.doorTracker.setStart(info[2] * 16, info[3] * 16);
      player.setPosition(Sprite.doorTracker.startX, Sprite.doorTracker.startY);
      player.setAction((byte) 0);
      player.active = true;
      // A death left pending by a game over must not freeze and move the next game's hero.
      Hero.retreatFlag = false;
      respawnTimer = 0;
      pendingScript = -1;
      // Slots set in state 8 during an earlier visit do not carry over into this build.
      for (int i = 0; i < AssetLoader.flagSlots.length; i++)
         AssetLoader.flagSlots[i] = 0;

      straps = buildStraps(AssetLoader.patrolData, Strap.TYPE_PATROL);
      conveyors = buildStraps(AssetLoader.conveyorData, Strap.TYPE_CONVEYOR);
      levers = buildTriggers(AssetLoader.leverData, Trigger.TYPE_LEVER);
      plates = buildTriggers(AssetLoader.plateData, Trigger.TYPE_PLATE);
      blocks = buildTriggers(AssetLoader.blockData, Trigger.TYPE_BLOCK);
      pickups = buildTriggers(AssetLoader.pickupData, Trigger.TYPE_PICKUP);
      areas = buildTriggers(AssetLoader.areaData, Trigger.TYPE_AREA);
      doors = buildMonsters(AssetLoader.exitData, Monster.KIND_DOOR);
      barriers = buildMonsters(AssetLoader.barrierData, Monster.KIND_BARRIER);
      switches = buildMonsters(AssetLoader.switchData, Monster.KIND_SWITCH);
      gates = buildMonsters(AssetLoader.trapData, Monster.KIND_TRAP);
      short[][] rows = AssetLoader.crateData;
      crates = new Chaser[rows == null ? 0 : rows.length];
      for (int i = 0; i < crates.length; i++)
         crates[i] = new Chaser((byte) i);
      rows = AssetLoader.storyItemData;
      hotspots = new Pickup[rows == null ? 0 : rows.length];
      for (int i = 0; i < hotspots.length; i++)
         hotspots[i] = new Pickup(i, i);
      // A stage boss belongs to the level named in its column 6, and every fieldBossData row is
      // added. With 2 matching stage rows and 3 field rows, the array has 5 entries, with the
      // stage bosses at 0 and 1.
      int count = 0;
      for (int i = 0; i < AssetLoader.stageBossData.length; i++)
         if (AssetLoader.stageBossData[i][6] == levelId)
            count++;
      rows = AssetLoader.fieldBossData;
      bosses = new Boss[count + (rows == null ? 0 : rows.length)];
      count = 0;
      for (int i = 0; i < AssetLoader.stageBossData.length; i++)
         if (AssetLoader.stageBossData[i][6] == levelId)
            bosses[count++] = new Boss(1, i);
      for (int i = 0; rows != null && i < rows.length; i++)
         bosses[count++] = new Boss(2, i);
      // Shots and effects left from the last level are killed, so none carry over.
      emptyPool(pool);
      emptyPool(heroShots);
      emptyPool(enemyShots);
      emptyPool(effects);
      bannerHeight = 164;
      drawAllowed = true;
      cameraPanning = false;
      scriptDone = false;
      // Placing the camera before switching to the game screen means the first frame already shows
      // the hero.
      followHero();
      screenState = SCREEN_GAME;
      gameState = 2;
   }

   Strap[] buildStraps(short[][] rows, int type)
   {
      Strap[] list = new Strap[rows == null ? 0 : rows.length];
      for (int i = 0; i < list.length; i++)
      {
         list[i] = new Strap(i, type);
         list[i].alive = true;
      }
      return list;
   }

   void emptyPool(Sprite[] list)
   {
      for (int i = 0; i < list.length; i++)
         list[i].alive = false;
   }

   Trigger[] buildTriggers(short[][] rows, int type)
   {
      Trigger[] list = new Trigger[rows == null ? 0 : rows.length];
      for (int i = 0; i < list.length; i++)
      {
         list[i] = new Trigger(0, i, type);
         list[i].alive = true;
      }
      return list;
   }

   Monster[] buildMonsters(short[][] rows, int kind)
   {
      Monster[] list = new Monster[rows == null ? 0 : rows.length];
      for (int i = 0; i < list.length; i++)
         list[i] = new Monster(0, i, kind);
      return list;
   }

   /**
    * Keeps the hero centred across the view and two thirds down, clamped to the map. min comes
    * before max, so a map narrower than the view gives 0. Example: a 40-cell map allows 0 to 400,
    * and x 100 gives -20, which is clamped to 0.
    */
   void followHero()
   {
      int maxX = mapWidth * 16 - VIEW_WIDTH;
      int maxY = mapHeight * 16 - VIEW_HEIGHT;
      cameraX = Math.max(0, Math.min(maxX, player.x - VIEW_WIDTH / 2));
      cameraY = Math.max(0, Math.min(maxY, player.y - VIEW_HEIGHT * 2 / 3));
   }

   /**
    * Saves progress and loads the level after this one, or returns to the menu after the last.
    */
   void nextLevel(int sp)
   {
      // Going off either end, as exitDirection -1 from level 0 would, returns to the menu without
      // saving.
      if (sp < 0 || sp >= AssetLoader.levelInfo.length)
      {
         screenState = SCREEN_MENU;
         return;
      }
      // The level is stored before saveFullInfo so that Continue resumes at it.
      selectedStatus[0] = (short) sp;
      loader.saveFullInfo(player);
      startLevel(sp);
   }

   void tick()
   {
      // pressed is copied and keyFresh cleared at once, so each press reaches at most one tick.
      // screenTimer counts every tick since start.
      boolean pressed = keyFresh;
      keyFresh = false;
      screenTimer++;
      switch (screenState)
      {
         case SCREEN_TITLE:
            // Title images load on the very first tick; after 20 ticks, about 1.3 s, the menu data
            // (load mode 7) starts loading.
            if (screenTimer == 1)
               loader.loadTitleImages();
            if (screenTimer > 20)
            {
               AssetLoader.loaded = false;
               loader.startLoading(7);
               screenState = SCREEN_MENU_LOADING;
            }
            break;
         case SCREEN_MENU_LOADING:
            if (AssetLoader.loaded)
            {
               screenState = SCREEN_MENU;
               playMusic();
            }
            break;
         case SCREEN_MENU:
         case SCREEN_SELECT:
            if (pressed)
               menuKey(heldKey);
            break;
         case SCREEN_LEVEL_LOADING:
            if (AssetLoader.loaded)
            {
               // The extra images load on this thread, before the level is built.
               loader.loadProjectImagesExtra();
               buildLevel();
            }
            break;
         case SCREEN_GAME:
            tickGame(pressed);
            break;
      }
   }

   /**
    * The menu and, after New game, the special's select screen: up and down choose, fire keeps
    * the chosen special in selectedSpecial and starts level 0.
    */
   void menuKey(int key)
   {
      // Up steps back with wrap-around, (0 + 2) % 3 = 2, and down steps forward. On the menu, item
      // 0 opens the select screen, item 1 loads the save and starts its level, and item 2 turns
      // music on or off.
      if (key == 1)
         menuIndex = (menuIndex + 2) % 3;
      else if (key == 2)
         menuIndex = (menuIndex + 1) % 3;
      else if (key == 7)
      {
         if (screenState == SCREEN_MENU && menuIndex == 0)
         {
            AssetLoader.loadSelectImages();
            // menuIndex is still 0 here, so the select screen opens on the first special.
            screenState = SCREEN_SELECT;
         }
         else if (screenState == SCREEN_SELECT)
         {
            selectedSpecial = (byte) menuIndex;
            menuIndex = 0;
            player = new Hero();
            player.resetStats();
            // New game gets a fresh door tracker, while Continue keeps the existing one.
            Sprite.doorTracker = new DoorTracker();
            startLevel(0);
         }
         else if (menuIndex == 1)
         {
            player = new Hero();
            player.resetStats();
            loader.loadFullInfo(player);
            startLevel(selectedStatus[0]);
         }
         else if (musicOn)
            loader.stopMusic(true);
         else
            playMusic();
      }
   }

   void playMusic()
   {
      // The volume control is fetched only when a player exists; otherwise volumeControl keeps its
      // old value.
      loader.playMusic();
      if (AssetLoader.musicPlayer != null)
         volumeControl = (VolumeControl) AssetLoader.musicPlayer.getControl("VolumeControl");
      loader.setVolume(80);
   }

   void tickGame(boolean pressed)
   {
      // State 1 counts down the game over, 3 and 5 wait for a key over a dialog, 8 starts an event
      // script and 12 goes to the next level; these all return before anything moves. Other states
      // fall through to the frame update below.
      switch (gameState)
      {
         case 1:
            // Game over: a while on screen, then the menu.
            if (gameOverTimer-- <= 0)
               screenState = SCREEN_MENU;
            return;
         case 3:
         case 5:
            // A key with no hero code leaves heldKey at 0 and does not close the dialog. State 5
            // returns to script state 4, and state 3 returns to play.
            if (pressed && heldKey != 0)
            {
               dialogText = null;
               gameState = (gameState == 5) ? 4 : 2;
            }
            return;
         case 8:
            // The slot is set to 1 here and cleared only by the next buildLevel.
            AssetLoader.flagSlots[eventIndex] = 1;
            player.startScript(AssetLoader.eventData[eventIndex][1]);
            gameState = 4;
            return;
         case 12:
            nextLevel(levelId + 1);
            return;
      }
      // This check comes after the dialog states, so a level change asked for during a dialog
      // waits until the dialog closes.
      if (targetLevel != levelId)
      {
         startLevel(targetLevel);
         return;
      }
      // No keys reach the hero while he waits to respawn.
      if (gameState == 2 && !Hero.retreatFlag)
         player.handleInput(heldKey);
      // Cleared before the updates, so state 10 below sees only a direction set during this tick.
      exitDirection = 0;
      // The hero moves first, so every other entity reacts to his new position. Blocks, barriers,
      // hotspots, areas and pool are drawn but not updated here.
      player.update();
      updateAll(straps);
      updateAll(conveyors);
      updateAll(levers);
      updateAll(plates);
      updateAll(pickups);
      updateAll(doors);
      updateAll(switches);
      updateAll(gates);
      updateAll(crates);
      updateAll(bosses);
      updateAll(effects);
      updateAll(heroShots);
      updateAll(enemyShots);
      if (gameState == 4 && scriptDone)
      {
         scriptDone = false;
         gameState = 2;
      }
      // A door or quest script the hero started during play (its number is in pendingScript) runs
      // in state 4.
      if (gameState == 2 && pendingScript >= 0)
      {
         pendingScript = -1;
         gameState = 4;
      }
      // State 10 moves to levelId + exitDirection, or resumes play when no direction was set;
      // either way it returns before the camera and shake steps.
      if (gameState == 10)
      {
         if (exitDirection != 0)
            nextLevel(levelId + exitDirection);
         else
            gameState = 2;
         return;
      }
      // Following after every update keeps the drawn frame on the hero's final position.
      if (!cameraPanning)
         followHero();
      if (shakeTime > 0)
         shakeTime--;
   }

   /**
    * A null list is allowed, but null entries are not.
    */
   void updateAll(Sprite[] list)
   {
      for (int i = 0; list != null && i < list.length; i++)
      {
         if (list[i].alive)
            list[i].update();
      }
   }

   // ---------------------------------------------------------------- painting

   protected void paint(Graphics g)
   {
      // The whole canvas is cleared because it may be larger than the 240 x 320 view the screens
      // draw in.
      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      switch (screenState)
      {
         case SCREEN_TITLE:
            drawImage(g, titleImages[0]);
            break;
         case SCREEN_MENU_LOADING:
         case SCREEN_LEVEL_LOADING:
            drawImage(g, sprites[19]);
            g.setColor(0xffffff);
            g.drawString("Loading...", 120, 300, Graphics.HCENTER | Graphics.TOP);
            break;
         case SCREEN_MENU:
            drawImage(g, sceneImages[0]);
            String[] texts = AssetLoader.menuTexts;
            for (int i = 0; texts != null && i < 3 && i < texts.length; i++)
            {
               g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
               g.drawString(texts[i], 120, 180 + i * 24, Graphics.HCENTER | Graphics.TOP);
            }
            break;
         case SCREEN_SELECT:
            drawImage(g, sceneImages[1]);
            texts = AssetLoader.skillNames;
            for (int i = 0; texts != null && i < selectImages.length && i < texts.length; i++)
            {
               if (selectImages[i] != null)
                  g.drawImage(selectImages[i], 120, 40 + i * 90, Graphics.HCENTER | Graphics.TOP);
               g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
               if (i == menuIndex)
                  g.drawRect(86, 38 + i * 90, 67, 67);
               g.drawString(texts[i], 120, 64 + i * 90, Graphics.HCENTER | Graphics.TOP);
            }
            break;
         case SCREEN_GAME:
            paintGame(g);
            break;
      }
   }

   void drawImage(Graphics g, Image image)
   {
      if (image != null)
         g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
   }

   void paintGame(Graphics g)
   {
      // The shifted camera is restored before return, so the shake affects only drawing. With
      // shakeX 3, ticks with shakeTime 4, 3, 2, 1 move the view +3, -3, +3, -3.
      int saveX = cameraX;
      int saveY = cameraY;
      if (shakeTime > 0)
      {
         cameraX += (shakeTime & 1) == 0 ? shakeX : -shakeX;
         cameraY += (shakeTime & 1) == 0 ? shakeY : -shakeY;
      }
      g.setColor(0x203040);
      g.fillRect(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
      int firstCol = tileColumn(cameraX);
      int firstRow = tileRow(cameraY);
      // 16 columns and 21 rows cover the view's 15 x 20 cells plus one partly shown cell at each
      // far edge; tile 0 is left as background.
      for (int row = firstRow; row <= firstRow + 20 && row < mapHeight; row++)
      {
         for (int col = firstCol; col <= firstCol + 15 && col < mapWidth; col++)
         {
            int tile = tileMap[2 + row * mapWidth + col] & 0xff;
            if (tile != 0 && tileImages != null && tile < tileImages.length && tileImages[tile] != null)
               g.drawImage(tileImages[tile], col * 16 - cameraX, row * 16 - cameraY, Graphics.LEFT | Graphics.TOP);
         }
      }
      // Straps and conveyors are painted whether or not they are alive, through paint rather than
      // draw.
      for (int i = 0; i < straps.length; i++)
         straps[i].paint(g);
      for (int i = 0; i < conveyors.length; i++)
         conveyors[i].paint(g);
      drawAll(g, levers);
      drawAll(g, plates);
      drawAll(g, blocks);
      drawAll(g, pickups);
      drawAll(g, doors);
      drawAll(g, barriers);
      drawAll(g, switches);
      drawAll(g, gates);
      drawAll(g, crates);
      drawAll(g, hotspots);
      drawAll(g, bosses);
      // Drawing order is stacking order: bosses sit under the hero, and effects and shots sit over
      // him.
      player.draw(g);
      drawAll(g, effects);
      drawAll(g, heroShots);
      drawAll(g, enemyShots);
      drawAll(g, pool);
      cameraX = saveX;
      cameraY = saveY;
      g.setClip(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
      // The white border lasts one frame, since the flag is cleared as it is drawn.
      if (flashPending)
      {
         flashPending = false;
         g.setColor(0xffffff);
         g.drawRect(0, 0, VIEW_WIDTH - 1, VIEW_HEIGHT - 1);
      }
      // HUD: energy, special energy and lives.
      g.setColor(0xff4040);
      // One pixel of bar per point, with negative values drawn as an empty bar.
      g.fillRect(4, 4, Math.max(0, player.energy), 5);
      g.setColor(0x40a0ff);
      g.fillRect(4, 11, Math.max(0, Hero.stats[9]), 5);
      g.setColor(0xffffff);
      g.drawString("x" + Hero.stats[5], 236, 2, Graphics.RIGHT | Graphics.TOP);
      // The dialog is one line of text over a 40-pixel black strip.
      if (dialogText != null)
      {
         g.setColor(0x000000);
         g.fillRect(0, 24, VIEW_WIDTH, 40);
         g.setColor(0xffffff);
         g.drawString(dialogText, 8, 36, Graphics.LEFT | Graphics.TOP);
      }
      if (gameState == 1)
         g.drawString("GAME OVER", 120, 150, Graphics.HCENTER | Graphics.TOP);
   }

   void drawAll(Graphics g, Sprite[] list)
   {
      for (int i = 0; list != null && i < list.length; i++)
      {
         if (list[i].alive)
            list[i].draw(g);
      }
   }

   // ---------------------------------------------------------------- keys

   /**
    * Hero's codes: 1 up, 2 down, 3 left, 4 right, 7 attack, 8 special, 9 up-left (key 1),
    * 10 up-right (key 3).
    */
   int keyToCode(int keyCode)
   {
      // The number keys first: not every device maps them to game actions (MicroEmulator's
      // large device maps none of 2, 4, 5, 6, 8).
      switch (keyCode)
      {
         case KEY_NUM2:
            return 1;
         case KEY_NUM8:
            return 2;
         case KEY_NUM4:
            return 3;
         case KEY_NUM6:
            return 4;
         case KEY_NUM5:
            return 7;
         case KEY_NUM1:
            return 9;
         case KEY_NUM3:
            return 10;
         case KEY_NUM7:
         case KEY_NUM9:
            return 8;
      }
      // getGameAction throws for a key code the device does not know; the catch leaves 0, and any
      // unmapped action also gives 0.
      int action = 0;
      try
      {
         action = getGameAction(keyCode);
      }
      catch (Exception e)
      {
      }
      switch (action)
      {
         case UP:
            return 1;
         case DOWN:
            return 2;
         case LEFT:
            return 3;
         case RIGHT:
            return 4;
         case FIRE:
            return 7;
         case GAME_A:
            return 9;
         case GAME_B:
            return 10;
         case GAME_C:
         case GAME_D:
            return 8;
      }
      return 0;
   }

   protected void keyPressed(int keyCode)
   {
      // Only one key is tracked, so a new press replaces the held one.
      heldKey = keyToCode(keyCode);
      keyFresh = true;
   }

   protected void keyReleased(int keyCode)
   {
      // Releasing an older key keeps the newer one: hold 6, press 5 (heldKey 7), release 6, and
      // heldKey stays 7.
      if (keyToCode(keyCode) == heldKey)
         heldKey = 0;
   }
}
