/*
 * Loads and frees the game's images, maps, packed tables and music, keeping tables in static
 * fields and images on the shared GameCanvas. loadImage unscrambles stored PNGs and
 * loadColoredImage also rewrites their palette, while SpData, DrawData, OtherData and PersonData
 * are decoded through one cursor, readPos over dataBuffer. startLoading stores a mode and runs run
 * on a new thread, which clears loaded, loads the target level or the menu, then sets loaded. Hero
 * progress is saved to and read from the info1 record store. Each method but the constructor
 * returns at once, with null, zero or false where a value is due, unless its gateKey field equals
 * the matching IntegrityTable.values entry.
 */
package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.IntegrityTable;

public class AssetLoader implements Runnable {
    /**
     * Replacement palette colours read from OtherData section 4, one row per colour scheme. Each
     * int packs red, green and blue as 0xRRGGBB, and entry k takes the place of entry k of the
     * same row of fromColors.
     */
    static int[][] toColors;
    /**
     * Colours to look for in a palette, from OtherData section 3, in rows that pair index by index
     * with toColors. actionRows byte 1 picks the row.
     */
    static int[][] fromColors;
    /**
     * Per-level ints from SpData section 1, reloaded by loadObjectData. It is null when the level
     * has no entry in that section's index table.
     */
    static int[] indexList;
    static int[] slopes;
    /**
     * Stays null until loadPersonData fills it from PersonData section 2, the one table here
     * nested four deep.
     */
    static short[][][][] fieldBossScripts = null;
    static short[][][] overlayParts;
    static short[][][] actorParts;
    static short[][][] spriteClips;
    static short[][][] stageBossScripts;
    static short[][][] heroScripts;
    static short[][][] fieldBossMoves;
    static short[][][] actorAnims;
    static short[][][] spriteParts;
    /**
     * Unlike the other jagged tables, each row's length is read as a signed short rather than an
     * unsigned byte, so rows can hold more than 255 entries.
     */
    static short[][] actorClips;
    /**
     * These level tables are all replaced by loadObjectData for each level. One of them is null
     * when its SpData section has no entry for that level.
     */
    static short[][] switchData;
    static short[][] barrierData;
    static short[][] areaData;
    static short[][] slotPositions;
    static short[][] pickupData;
    static short[][] blockData;
    static short[][] storyItemData;
    static short[][] trapData;
    static short[][] plateData;
    static short[][] eventData;
    static short[][] patrolData;
    static short[][] conveyorData;
    static short[][] fieldBossData;
    static short[][] leverData;
    static short[][] exitData;
    static short[][] stageBossData;
    static short[][] crateData;
    static short[][] hitBoxSizes;
    /**
     * Animation and collision tables from DrawData, loaded once by loadDrawData. They take no
     * level index.
     */
    static byte[][][] spriteAnims;
    static byte[][][] overlayAnims;
    static byte[][][] attackSteps;
    static byte[][][] attackBoxes;
    static byte[][] bodyBoxSizes;
    static byte[][] hitBoxOffsets;
    static byte[][] bodyBoxOffsets;
    static byte[][] attackIndexes;
    static byte[][] textIndexes;
    static byte[][] flagBytes;
    /**
     * One row per level. Byte 0 names the map file newbig<n>.bin that loadLevelData reads, and
     * byte 1 names the tile sheet /res/<n>.png that loadLevelImages reads.
     */
    static byte[][] levelInfo;
    static byte[][] stageBossAnimRows;
    static byte[] unusedBytes;
    /**
     * angleBetween reads entries 0 to 39 and compares each entry's square with a value between 0
     * and 4096.
     */
    static byte[] sineTable;
    static String[] itemNames;
    static String[] messages;
    static String[] labels;
    static String[] helpTexts;
    static String[] dialogTexts;
    static String[] skillNames;
    static String[] menuTexts;
    static Random rng = new Random();
    /**
     * Set by the constructor. Nearly every loader writes into this canvas, so the constructor must
     * run before any of them.
     */
    static GameCanvas game = null;
    /**
     * Created by loadMusic. playMusic and stopMusic call it directly, so loadMusic must have built
     * it first.
     */
    static Player musicPlayer;
    static AssetLoader instance;
    /**
     * Written by the loader thread in run. Other code can poll it to learn when the requested load
     * has finished.
     */
    static boolean loaded = false;
    /**
     * True from the static initializer. loadLevelImages builds the back buffer and the images
     * shared by all levels only while this is true, then clears it.
     */
    static boolean firstLoad;
    static final byte[] registeredItems;
    static final int[] questCounters;
    static byte[] questFlags;
    /**
     *  a label for load dynamic data
     *
     */
    static int loadMode;
    static final byte KIND_ZERO = 0;
    static final byte KIND_ONE = 1;
    static final byte KIND_TWO = 2;
    static final byte KIND_THREE = 3;
    static final byte KIND_FOUR = 4;
    static final byte KIND_FIVE = 5;
    static final byte KIND_SIX = 6;
    static final byte KIND_SEVEN = 7;
    static final byte KIND_EIGHT = 8;
    static final byte KIND_NINE = 9;
    static final byte KIND_TEN = 10;
    /**
     * Pairs of {level, title slot}. loadLevelImages reloads act/<slot>.png into titleImages[slot]
     * for each pair whose first byte equals the level.
     */
    static final byte[][] actLinks;
    static final short[][] specialPoints;
    /**
     * Row layout: image number, colour row, title slot, then from index 3 on the levels plus one
     * that use the row.
     */
    static final byte[][] actionRows;
    static byte[] sequenceBytes;
    static byte[] storyItemDone;
    static byte[] flagSlots;
    final short[] shortSlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final short[][] stageTable;
    static final short[][] questRewards;
    static final int[][] regionRects;
    static byte[] dropTable;
    static final byte[] moveDeltas;
    static final byte[][] dialogSequences;
    /**
     * Holds the whole packed file being decoded. readInt, readShort, readByte and readUnsignedByte
     * read it at readPos and move readPos forward.
     */
    byte[] dataBuffer;
    /**
     * Shared by every packed-file loader, each of which resets it to 0 and replaces dataBuffer.
     * Two such loads therefore must not run at the same time.
     */
    int readPos;
    /**
     * Byte offsets within StringData of the six string tables, in the order loadStringData assigns
     * them.
     */
    static final int[] stringTableOffsets;
    /**
     * The standard 8-byte PNG signature. Stored image files leave it out, and loadImage writes it
     * back.
     */
    static byte[] pngSignature;
    /**
     * Static and reused: it holds the decoded bytes of the most recent loadImage call.
     * loadColoredImage recolours those bytes in place.
     */
    static byte[] imageBuffer;
    /**
     * Set in the static initializer. Each method compares one of these four fields with
     * IntegrityTable.values at index 14 to 17.
     */
    public static int gateKey14;
    public static int gateKey15;
    public static int gateKey16;
    public static int gateKey17;


    /**
     * Sets the static game and instance fields. getInstance and startLoading rely on this
     * constructor having run once.
     */
    AssetLoader() {
        game = GameCanvas.getInstance();
        instance = this;
    }

    static AssetLoader getInstance() {
        // Returns the object stored by the constructor, or null if none has been built yet.
        if (gateKey17 != IntegrityTable.values[17]) {
            return null;
        }
        return instance;
    }

    /**
     * Starts the thread on the static instance, the most recently constructed loader, not on this
     * object.
     */
    void startLoading(int mode) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // loadMode is set before the thread starts, so run reads the new mode. A second call made
        // before the first thread reads loadMode would change what that thread loads.
        loadMode = mode;
        new Thread(instance).start();
    }

    /**
     * loaded stays false for the whole load and becomes true only when the chosen mode is done.
     * Modes other than 2 and 7 do no work but still set it true.
     */
    public void run() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        // Cleared first so that anyone polling sees the old data as not ready while this thread
        // replaces it.
        loaded = false;
        switch (loadMode) {
            case 2:
                // Dropping the previous level's images first lowers peak memory before the new
                // ones are decoded.
                releaseLevelAssets();
                // Uses levelInfo, fromColors and toColors, so loadOtherData must have run before
                // this.
                loadLevelImages(game.targetLevel);
                // loadLevelData and loadObjectData each take the same level index and do not
                // depend on the images.
                loadLevelData(game.targetLevel);
                loadObjectData(game.targetLevel);
                break;
            case 7:
                loadMenuAssets();
                break;
        }
        loaded = true;
    }

    /**
     *  Releases the images that are not kept between levels
     */
    final static void releaseLevelAssets() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        int i = 0;
        for (i = 0; i < game.titleImages.length; i++) {
            // Slots 0 to 3 and 8 are kept because loadLevelImages loads them only on the first
            // load; clearing them would leave them null for later levels.
            if (i != 0 && i != 1 && i != 2 && i != 3 && i != 8) {
                game.titleImages[i] = null;
            }
        }
        for (i = 0; i < game.sprites.length; i++) {
            if (i != 19) {
                game.sprites[i] = null;
            }
        }
        for (i = 0; i < game.selectImages.length; i++) {
            game.selectImages[i] = null;
        }
        game.tileSheet = null;
        // Asks the VM to reclaim the dropped images before the next level's images are decoded.
        System.gc();
    }

    final static void loadTitleImages() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        game.titleImages[0] = loadImage("/res/logo.png");
        game.titleImages[1] = loadImage("/res/logo1.png");
        // Checks for null first, so a copy kept by releaseLevelAssets is reused rather than
        // decoded again.
        if (game.sprites[19] == null) game.sprites[19] = loadImage("/res/t19.png");
    }

    final static void loadProjectImages() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        int i = 0;
        // Loads effect images 0 and 1. loadProjectImagesExtra fills slots 2 and 3 separately.
        for (i = 0; i < 2; i++)
            game.fxImages[i] = loadImage("/res/project/" + i + ".png");
        System.gc();
    }

    final static void loadProjectImagesExtra() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        game.fxImages[2] = loadImage("/res/project/2.png");
        game.fxImages[3] = loadImage("/res/project/3.png");
        System.gc();
    }

    final static void loadGmImages() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        game.menuImages[0] = loadImage("/res/gm/GM0.png");
        game.dialogImages[3] = loadImage("/res/oth0.png");
    }

    final static void loadMenuAssets() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        int i = 0;
        // Loads the same images as loadMenuImages, then also loads the music and the first GM
        // image.
        game.sprites[19] = loadImage("/res/t19.png");
        game.frameImage = loadImage("/res/frame.png");
        for (i = 0; i < game.sceneImages.length; i++) {
            game.sceneImages[i] = loadImage("/res/menu/BG" + i + ".png");
        }
        System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkk");
        // Called through instance because this method is static and loadMusic is not. The
        // constructor must have run first.
        instance.loadMusic();
        loadGmImages();
    }

    final static void releaseTellFirst() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        game.backgroundImages[0] = null;
        System.gc();
    }

    final static void releaseAllImages() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        int i = 0;
        // Drops the back buffer and its Graphics along with every image array listed. This puts
        // the canvas in the state before any level or menu loading.
        game.backBuffer = null;
        game.backGraphics = null;
        game.tileSheet = null;
        for (i = 0; i < game.titleImages.length; i++)
            game.titleImages[i] = null;
        for (i = 0; i < game.sprites.length; i++)
            game.sprites[i] = null;
        for (i = 0; i < game.dialogImages.length; i++)
            game.dialogImages[i] = null;
        for (i = 0; i < game.lineImages.length; i++)
            game.lineImages[i] = null;
        System.gc();
    }

    final static void loadMenuImages() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        int i = 0;
        game.sprites[19] = loadImage("/res/t19.png");
        game.frameImage = loadImage("/res/frame.png");
        for (i = 0; i < game.sceneImages.length; i++)
            game.sceneImages[i] = loadImage("/res/menu/BG" + i + ".png");
    }


    final static void loadTellImages() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        for (int i = 0; i < game.backgroundImages.length; i++) {
            // Fills every slot of backgroundImages from tell0.png upward. releaseTellFirst later
            // frees slot 0 alone.
            game.backgroundImages[i] = loadImage("/res/tell/tell" + i + ".png");
        }
    }

    final static void loadOtherImages() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        game.dialogImages[3] = loadImage("/res/oth3.png");
        game.sprites[19] = loadImage("/res/t19.png");
    }

    final static void loadGmFrames() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // Loads all GM images. loadGmImages loads GM0 alone.
        for (int i = 0; i < game.menuImages.length; i++) {
            game.menuImages[i] = loadImage("/res/gm/GM" + i + ".png");
        }
        game.frameImage = loadImage("/res/frame.png");
    }

    final static void releaseGmImages() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        // Frees every GM image and the frame together. loadGmFrames loads both again.
        for (int i = 0; i < game.menuImages.length; i++) {
            game.menuImages[i] = null;
        }
        game.frameImage = null;
    }

    final static void loadDialogImages() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        for (int i = 0; i < game.lineImages.length; i++) {
            game.lineImages[i] = loadImage("/res/dialog" + i + ".png");
        }
    }

    final static void loadWinImage() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        game.winImages[1] = loadImage("/res/win.png");
    }

    final static void loadSelectImages() {
        if (gateKey15 != IntegrityTable.values[15]) {
            return;
        }
        for (int i = 0; i < game.selectImages.length; i++) {
            game.selectImages[i] = loadImage("/res/select/s" + i + ".png");

        }
        // Also reloads menu background 1 alongside the select images.
        game.sceneImages[1] = loadImage("/res/menu/BG1.png");

    }

    final static void loadRoleImages() {
        if (gateKey15 != IntegrityTable.values[15]) {
            return;
        }
        // releaseRoleImages clears the same range of slots.
        for (int i = 0; i < game.statImages.length; i++) {
            game.statImages[i] = loadImage("/res/role/r" + i + ".png");

        }

    }

    final static void releaseRoleImages() {
        if (gateKey15 != IntegrityTable.values[15]) {
            return;
        }
        for (int i = 0; i < game.statImages.length; i++) {
            game.statImages[i] = null;
        }
    }

    void loadLevelImages(int sp) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return;
        }
        int i = 0;
        // Records how far the method got, so the catch message shows which stage failed. An
        // exception skips every later step, so images after that point are left unloaded.
        int debug = 0;
        try {
            debug = 1;
            if (firstLoad) {
                // The off-screen buffer is sized to the view, and backGraphics draws into it.
                game.backBuffer = Image.createImage(GameCanvas.VIEW_WIDTH, GameCanvas.VIEW_HEIGHT);
                game.backGraphics = game.backBuffer.getGraphics();
                game.titleImages[0] = loadImage("/res/act/0.png");
                game.titleImages[1] = loadImage("/res/act/1.png");
                game.titleImages[2] = loadImage("/res/act/2.png");
                game.titleImages[3] = loadImage("/res/act/3.png");
                game.titleImages[8] = loadImage("/res/act/8.png");
                for (i = 0; i < game.hudImages.length; i++)
                    game.hudImages[i] = loadImage("/res/sta" + i + ".png");
                debug = 2;
                loadProjectImages();
                // Loads oth0.png, oth1.png and so on into the dialog image slots with the same
                // index.
                for (i = 0; i < game.dialogImages.length; i++) {
                    if (sp == 0) {
                        game.dialogImages[0] = loadImage("/res/oth0.png");
                    }
                    game.dialogImages[i] = loadImage("/res/oth" + i + ".png");
                }
                firstLoad = false;
            }
            debug = 3;
            // Example: for level 7 the pair {7, 5} matches, so act/5.png goes into titleImages[5]
            // and every dialog line image is reloaded.
            for (i = 0; i < actLinks.length; i++) {
                if (sp == actLinks[i][0]) {
                    byte slot = actLinks[i][1];
                    {
                        game.titleImages[slot] = loadImage("/res/act/" + slot + ".png");
                        for (int k = 0; k < game.lineImages.length; k++) {
                            game.lineImages[k] = loadImage("/res/dialog" + k + ".png");
                        }
                    }
                }
            }
            debug = 4;
            // Every sprite slot, including slot 19, is reloaded for each level from t0.png upward.
            for (i = 0; i < game.sprites.length; i++) {
                game.sprites[i] = loadImage("/res/t" + i + ".png");
            }
            debug = 5;
            for (i = 0; i < actionRows.length; i++) {
                for (int j = 3; j < actionRows[i].length; j++) {

                    byte colorRow = actionRows[i][1];
                    byte slot = actionRows[i][2];
                    // Example: row {4, 0, 4, 2, ...} with sp 1 loads act/4.png into
                    // titleImages[4], recoloured from fromColors[0] to toColors[0]. A slot
                    // matched by several rows ends up with the last row's image.
                    if (actionRows[i][j] == sp + 1) {
                        game.titleImages[slot] = loadColoredImage("/res/act/" + actionRows[i][0] + ".png", fromColors[colorRow], toColors[colorRow], false);
                    }
                }
            }
            debug = 6;
            // The sheet must be loaded before buildTileImages, which cuts it into tiles and then
            // drops it.
            game.tileSheet = loadImage("/res/" + levelInfo[sp][1] + ".png");
            buildTileImages();
        } catch (Exception ex) {
            System.out.println("loadgame = " + ex + " sp =  " + sp + "debug =  " + debug);
        }
    }

    // Cuts the tile sheet into 16x16 tile images
    private void buildTileImages() {
        // Tiles run left to right, then top to bottom, and edge strips narrower than 16 pixels are
        // dropped. Example: a 160x48 sheet gives 10 x 3 = 30 tiles, and tile 13 comes from (48,
        // 16). tileSheet must be set or this throws.
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // Integer division drops any right or bottom strip that is narrower than a tile.
        int tilesPerRow = game.tileSheet.getWidth() / 16;
        GameCanvas.tileImages = new Image[tilesPerRow * (game.tileSheet.getHeight() / 16)];
        for (int i = 0; i < GameCanvas.tileImages.length; i++) {
            GameCanvas.tileImages[i] = null;
        }
        for (int j = 0; j < GameCanvas.tileImages.length; j++) {
            int x = j % tilesPerRow;
            int y = j / tilesPerRow;
            x *= 16;
            y *= 16;
            // Each tile is created as its own image, so the sheet can be released once the loop
            // ends.
            GameCanvas.tileImages[j] = Image.createImage(game.tileSheet, x, y, 16, 16, Sprite.TRANS_NONE);
        }
        // Stored as a byte, so this wraps to a negative number when a sheet is 2048 pixels wide or
        // wider.
        game.tilesPerRow = (byte) (game.tileSheet.getWidth() / 16);
        game.tileSheet = null;
        System.out.println("kkkkkkkkkkkkkkkkkkkkkkk");
    }

    // Replaces palette colours of PNG data in place and rewrites the PLTE chunk CRC
    private void recolorPng(byte[] imgData, int[] fromTable, int[] toTable, boolean single) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        try {
            int start = 0;
            // A CRC-32 register starts with all bits set. crc32Step then updates it one byte at a
            // time.
            int crc = 0xffffffff;
            for (int j = 0; j < imgData.length; j++) {
                // If no PLTE is found, start stays 0, the read of imgData[start - 4] throws, and
                // the catch reports it with the palette unchanged.
                if (imgData[j] == 'P' && imgData[j + 1] == 'L' && imgData[j + 2] == 'T' && imgData[j + 3] == 'E') {
                    start = j;
                    // position of the PLTE chunk type
                    break;
                }
            }
            // PNG stores a chunk's length as a big-endian int in the four bytes just before its
            // type. Each palette entry takes three bytes, so length / 3 gives the entry count.
            int paletteLength = (imgData[start - 4] & 0xff) << 24 | (imgData[start - 3] & 0xff) << 16 | (imgData[start - 2] & 0xff) << 8 | (imgData[start - 1] & 0xff);
            // the PLTE chunk length
            if (!single) {
                // The colour pairs are applied one after another over the whole palette. Example:
                // with fromTable {A, B} and toTable {B, C}, an entry of colour A becomes B at k =
                // 0 and then C at k = 1.
                for (int k = 0; k < fromTable.length; k++) {
                    for (int j = 0; j < paletteLength / 3; j++) {
                        int pos = start + 4 + j * 3;
                        // position of the palette entry that may be changed
                        if ((imgData[pos] & 0xff) == ((fromTable[k] >> 16) & 0xff) && (imgData[pos + 1] & 0xff) == ((fromTable[k] >> 8) & 0xff) && (imgData[pos + 2] & 0xff) == (fromTable[k] & 0xff)) {
                            imgData[pos] = (byte) (((toTable[k]) >> 16) & 0xff);
                            imgData[pos + 1] = (byte) (((toTable[k]) >> 8) & 0xff);
                            imgData[pos + 2] = (byte) ((toTable[k]) & 0xff);
                        }
                    }
                }
            } else {
                // In single mode fromTable is ignored and every palette entry becomes toTable[0].
                for (int i = 0; i < paletteLength / 3; i++) {
                    int pos = start + 4 + i * 3;
                    imgData[pos] = (byte) ((toTable[0] >> 16) & 0xff);
                    imgData[pos + 1] = (byte) ((toTable[0] >> 8) & 0xff);
                    imgData[pos + 2] = (byte) (toTable[0] & 0xff);
                }
            }
            // Under PNG rules the CRC covers the chunk type and data but not the length. That
            // range runs from start through start + 3 + paletteLength.
            for (int j = start; j < start + paletteLength + 4; j++) {
                crc = crc32Step(imgData[j], crc);
            }
            // The register is inverted at the end, as CRC-32 requires. The result is stored
            // big-endian right after the palette data, where PNG expects the chunk's CRC.
            crc = ~crc;
            imgData[(start + 4 + paletteLength)] = (byte) (crc >> 24);
            imgData[(start + 4 + paletteLength + 1)] = (byte) (crc >> 16);
            imgData[(start + 4 + paletteLength + 2)] = (byte) (crc >> 8);
            imgData[(start + 4 + paletteLength + 3)] = (byte) (crc);
        } catch (Exception e) {
            System.out.println("imgConvert error " + e);
        }
    }

    private int crc32Step(byte b, int crc) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return 0;
        }
        // One byte of the bit-reflected CRC-32 used by PNG, with polynomial 0xEDB88320. The eight
        // shifts consume the byte's bits from least significant up.
        crc = crc ^ (b & 0xff);
        for (int i = 0; i < 8; i++) {
            if ((crc & 0x01) != 0) {
                crc = (crc >>> 1) ^ 0xEDB88320;
            } else {
                crc = crc >>> 1;
            }
        }
        return crc;
    }

    void loadLevelData(int sp) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        try {
            int debug = 0;
            // File layout: four blocks, each a big-endian int length followed by that many bytes,
            // in the order tile map, tile rules, tile indexes, tile table.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/data/newbig" + levelInfo[sp][0] + ".bin"));
            int mapLen = dis.readInt();
            game.tileMap = new byte[mapLen];
            dis.readFully(game.tileMap);
            int len = dis.readInt();
            // Rules are grouped in threes. len must be a multiple of 3, or the leftover bytes are
            // read as part of the next length.
            game.tileRules = new byte[len / 3][3];
            for (int i = 0; i < len / 3; i++) {
                dis.readFully(game.tileRules[i]);
            }
            len = dis.readInt();
            game.tileIndexes = new byte[len];
            dis.readFully(game.tileIndexes);
            len = dis.readInt();
            game.tileTable = new byte[len];
            dis.readFully(game.tileTable);
            dis.close();
        } catch (IOException ex) {
            System.out.println("readMapData error ex = " + ex);
        }
    }

    // Returns the direction index (0..39) whose sineTable entry best matches the vector (x, y)
    static int angleBetween(int x, int y) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return 0;
        }
        // The axes map straight to 0 for +x, 10 for -y, 20 for -x and 30 for +y, so one step is a
        // ninth of a right angle. Exact diagonals get the odd multiples of 5.
        if (x == 0 && y == 0) {
            return 0;
        } else if (x == 0) {
            return y < 0 ? 10 : 30;
        } else if (y == 0) {
            return x < 0 ? 20 : 0;
        }
        int scale = 4096;
        int offset = 0;
        int len = 0;
        int absX = Math.abs(x);
        int absY = Math.abs(y);
        if (absX == absY) {
            if (x > 0) {
                return y > 0 ? 35 : 5;
            } else {
                return y > 0 ? 25 : 15;
            }
        }
        // Each branch picks one 45-degree octant. The search starts at offset and covers the next
        // len entries and one more, wrapping from 39 to 0 for the octant that starts at 35.
        if (x > 0) {
            if (y > 0) {
                if (absX > absY) {
                    offset = 35;
                    len = 5;
                } else {
                    offset = 30;
                    len = 5;
                }
            } else {
                if (absX > absY) {
                    offset = 0;
                    len = 5;
                } else {
                    offset = 5;
                    len = 5;
                }
            }
        } else {
            if (y > 0) {
                if (absX > absY) {
                    offset = 20;
                    len = 5;
                } else {
                    offset = 25;
                    len = 5;
                }
            } else {
                if (absX > absY) {
                    offset = 15;
                    len = 5;
                } else {
                    offset = 10;
                    len = 5;
                }
            }
        }
        // Scaled squared cosine of the vector's angle. Example: x = 3, y = -1 gives 9 * 4096 / 10
        // = 3686, searched in the octant from offset 0. x * x + y * y must not overflow an int.
        int cosSquared = (x * x * scale) / (x * x + y * y);
        int pos = offset;
        long square;
        long prevSquare = sineTable[offset] * sineTable[offset];
        boolean noWrap = true;
        ++pos;
        do {
            if (pos >= 40) {
                pos -= 40;
                noWrap = false;
            }
            square = sineTable[pos] * sineTable[pos];
            // The search stops at the first step whose squared table entry reaches or passes
            // cosSquared, so a cosSquared at or beyond the octant's first entry stops at once.
            if ((square - cosSquared) * (square - prevSquare) >= 0) {
                break;
            }
            ++pos;
            prevSquare = square;
        } while (pos <= offset + len + 1 && noWrap);
        // Of the last two entries compared, whichever square is nearer cosSquared wins.
        if (Math.abs(square - cosSquared) > Math.abs(prevSquare - cosSquared)) --pos;
        // Stepping back from entry 0 after a wrap gives -1, which becomes 39.
        if (pos < 0) {
            pos += 40;
        }
        return pos;
    }

    static int randomInt(int range) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return 0;
        }
        // The unsigned shift clears the sign bit, so the result lies in 0 to range - 1. range must
        // be positive, since 0 throws an ArithmeticException.
        return (rng.nextInt() >>> 1) % range;
    }

    static int randomRange(int low, int high) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return 0;
        }
        // low is included and high is not. Example: randomRange(3, 7) returns 3, 4, 5 or 6. high
        // must be greater than low.
        return (rng.nextInt() & 0x7fffffff) % (high - low) + low;
    }

    public void setVolume(int level) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        // Does nothing while the canvas has no volume control.
        if (GameCanvas.volumeControl != null)
            GameCanvas.volumeControl.setLevel(level);
    }

    final void loadMusic() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        InputStream inputStream = null;
        inputStream = getClass().getResourceAsStream("/res/music.mid");
        try {
            musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // realize and prefetch get the player ready now rather than on the first start call. A
            // failure in either is printed, and musicPlayer may then be unusable.
            musicPlayer.realize();
            musicPlayer.prefetch();
            inputStream.close();
        } catch (Exception e) {
            System.out.println("loadMusic = " + e);
        }
    }

    final void playMusic() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        try {
            // A loop count of -1 repeats the music until it is stopped. musicOn becomes true only
            // after start returns without an exception.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            game.musicOn = true;
        } catch (MediaException e1) {
            System.out.println("playeMusic = " + e1);
        }
    }

    final void stopMusic(boolean reset) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        try {
            musicPlayer.stop();
            // With reset false the player stops but musicOn keeps its value.
            if (reset)
                game.musicOn = false;
        } catch (Exception e) {
            System.out.println("stopMusic = " + e);
        }
    }

    byte[] saveBasicInfo(Hero hero) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return null;
        }
        byte data[] = null;
        try {
            ByteArrayOutputStream btout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(btout);
            // Record layout: a short level, a short exp and a byte of flags, 5 bytes in all.
            out.writeShort(hero.level);
            out.writeShort(hero.exp);
            out.writeByte(hero.flags);
            data = btout.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("info1", true);
            // A new store gets its first record added, and after that record 1 is overwritten.
            // saveFullInfo writes the same record of the same store, so each save replaces the
            // other, and a record reads back correctly only through the loader matching the last
            // save.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            btout.close();
            out.close();
            return data;
        } catch (Exception e) {
            System.out.println("savePersonInfo error " + e);
        }
        return null;
    }

    /**
     * Leaves hero unchanged when nothing is saved. If reading fails midway, fields read
     * before the failure keep their new values.
     */
    void loadBasicInfo(Hero hero) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("info1", true);
            // An empty store means nothing was saved. The store is closed and hero is left
            // unchanged.
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            ByteArrayInputStream btin = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(btin);
            hero.level = in.readShort();
            hero.exp = in.readShort();
            hero.flags = in.readByte();
        } catch (Exception e) {
            System.out.println("getPersonInfo error " + e);
        }
    }

    byte[] saveFullInfo(Hero hero) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return null;
        }
        int i = 0;
        int j = 0;
        byte data[] = null;
        try {
            ByteArrayOutputStream btout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(btout);
            // Fields are written with no lengths or tags. loadFullInfo must read them in exactly
            // this order, with every array the same size as when saving.
            out.writeShort(hero.energy);
            out.writeShort(hero.maxEnergy);
            // The stats are written in the order 0, 1, 5, 6, 10, 12, 11, and loadFullInfo reads
            // them back in that same order.
            out.writeByte(Hero.stats[0]);
            out.writeByte(Hero.stats[1]);
            out.writeByte(Hero.stats[5]);
            out.writeByte(Hero.stats[6]);
            out.writeByte(Hero.stats[10]);
            out.writeByte(Hero.stats[12]);
            out.writeByte(Hero.stats[11]);
            for (i = 0; i < hero.baseStats.length; i++) {
                for (j = 0; j < hero.baseStats[i].length; j++) {
                    out.writeInt(hero.baseStats[i][j]);
                }
            }
            for (i = 0; i < hero.levelStats.length; i++) {
                for (j = 0; j < hero.levelStats[i].length; j++) {
                    out.writeInt(hero.levelStats[i][j]);
                }
            }
            for (i = 0; i < hero.regenBonus.length; i++) {
                out.writeInt(hero.regenBonus[i]);
            }
            for (i = 0; i < hero.specialCosts.length; i++) {
                out.writeByte(hero.specialCosts[i]);
            }
            // These GameCanvas tables are static and saved together with this hero's fields.
            for (i = 0; i < GameCanvas.skillMatrix.length; i++) {
                for (j = 0; j < GameCanvas.skillMatrix[i].length; j++) {
                    out.writeByte(GameCanvas.skillMatrix[i][j]);
                }
            }
            for (i = 0; i < GameCanvas.selectedStatus.length; i++) {
                out.writeShort(GameCanvas.selectedStatus[i]);
            }
            out.writeByte(game.selectedSpecial);
            for (i = 0; i < hero.rewardsGranted.length; i++) {
                for (j = 0; j < hero.rewardsGranted[i].length; j++) {
                    out.writeByte(hero.rewardsGranted[i][j]);
                }
            }
            for (i = 0; i < GameCanvas.selectedFlags.length; i++) {
                out.writeShort(GameCanvas.selectedFlags[i]);
            }
            data = btout.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("info1", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            btout.close();
            out.close();
            return data;
        } catch (Exception e) {
            System.out.println("savePersonInfo error " + e);
        }
        return null;
    }

    boolean loadFullInfo(Hero hero) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return false;
        }
        int i = 0;
        int j = 0;
        int debug = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("info1", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            debug = 1;
            // Record 1 must hold the layout written by saveFullInfo. After a saveBasicInfo it runs
            // out of bytes early and fails.
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            ByteArrayInputStream btin = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(btin);
            debug = 3;
            hero.energy = in.readShort();
            hero.maxEnergy = in.readShort();
            Hero.stats[0] = in.readByte();
            Hero.stats[1] = in.readByte();
            Hero.stats[5] = in.readByte();
            Hero.stats[6] = in.readByte();
            Hero.stats[10] = in.readByte();
            Hero.stats[12] = in.readByte();
            Hero.stats[11] = in.readByte();
            for (i = 0; i < hero.baseStats.length; i++) {
                for (j = 0; j < hero.baseStats[i].length; j++) {
                    // Each base stat is copied into GameCanvas.statValues too, so that table must
                    // be at least as large as baseStats.
                    GameCanvas.statValues[i][j] = (hero.baseStats[i][j] = in.readInt());
                }
            }
            for (i = 0; i < hero.levelStats.length; i++) {
                for (j = 0; j < hero.levelStats[i].length; j++) {
                    hero.levelStats[i][j] = in.readInt();
                }
            }
            for (i = 0; i < hero.regenBonus.length; i++) {
                hero.regenBonus[i] = in.readInt();
            }
            debug = 6;
            for (i = 0; i < hero.specialCosts.length; i++) {
                hero.specialCosts[i] = in.readByte();
            }
            debug = 7;
            for (i = 0; i < GameCanvas.skillMatrix.length; i++) {
                for (j = 0; j < GameCanvas.skillMatrix[i].length; j++) {
                    GameCanvas.skillMatrix[i][j] = in.readByte();
                }
            }
            debug = 9;
            for (i = 0; i < GameCanvas.selectedStatus.length; i++) {
                GameCanvas.selectedStatus[i] = in.readShort();
            }
            debug = 10;
            game.selectedSpecial = in.readByte();
            debug = 11;
            for (i = 0; i < hero.rewardsGranted.length; i++) {
                for (j = 0; j < hero.rewardsGranted[i].length; j++) {
                    hero.rewardsGranted[i][j] = in.readByte();
                }
            }
            for (i = 0; i < GameCanvas.selectedFlags.length; i++) {
                GameCanvas.selectedFlags[i] = in.readShort();
            }
            // True means the whole record was read. If reading fails partway, false is returned
            // and fields read before the failure keep their new values.
            return true;
        } catch (Exception e) {
            System.out.println("getPerson error = " + e + " debug = " + debug);
        }
        return false;
    }

    /**
     * region is {srcX, srcY, width, height} in the source image.
     */
    static void drawFrame(Graphics g, short[] region, int x, int y, int transform, Image image) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        drawRegionTransformed(g, region[0], region[1], region[2], region[3], x, y, transform, image);
    }

    static void drawClipped(Graphics g, short[] region, int x, int y, int transform, Image image, short[] clip) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        drawClippedRegion(g, region[0], region[1], region[2], region[3], x, y, transform, image, clip);
    }

    /**
     * Works like drawRegionTransformed but draws only inside the rectangle Monster.intersection returns
     * for clip and the destination. Only transforms 0 and 1 draw anything.
     */
    static void drawClippedRegion(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform, Image image, short[] clip) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // Clips to the part of the destination rectangle that lies inside clip. The clip stays set
        // when this returns.
        short[] rect = Monster.intersection(clip, new short[]{(short) dstX, (short) dstY, (short) width, (short) height});
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        switch (transform) {
            case 0:
                // With no transform the whole image is drawn, shifted so the source region lands
                // at the destination. The clip hides everything else.
                g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                break;
        }
    }

    static void drawMirrored(Graphics g, short[] region, int x, int y, int transform, Image image) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        // Swaps 0 with 1 and 2 with 3, adding or removing a horizontal mirror. transform must be
        // 0..3.
        byte[] table = new byte[]{1, 0, 3, 2};
        drawRegionTransformed(g, region[0], region[1], region[2], region[3], x, y, table[transform], image);
    }

    static void drawFlipped(Graphics g, short[] region, int x, int y, int transform, Image image) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // Swaps 0 with 2 and 1 with 3, adding or removing a vertical flip. transform must be 0..3.
        byte[] table = new byte[]{2, 3, 0, 1};
        drawRegionTransformed(g, region[0], region[1], region[2], region[3], x, y, table[transform], image);
    }

    /**
     * Leaves the clip set to the destination rectangle, so callers that draw more afterwards must
     * reset it. Any other transform value sets the clip and draws nothing.
     */
    static void drawRegionTransformed(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform, Image image) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        // Clipping to the destination lets case 0 draw the whole image instead of calling
        // drawRegion.
        g.setClip(dstX, dstY, width, height);
        switch (transform) {
            case 0:
                g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                // Mirroring plus a half turn gives a vertical flip, so transform 0 is none, 1 a
                // horizontal mirror, 2 a vertical flip and 3 both flips.
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                break;
            case 3:
                g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                break;
        }
    }

    static String[] readStringTable(String filename, int offset) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        try {
            // Layout at offset: a short count, then that many strings in the modified UTF-8 format
            // of DataInputStream. Returns null if anything fails.
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(filename));
            dis.skip(offset);
            String[] texts = new String[dis.readShort()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = dis.readUTF();
            }
            dis.close();
            return texts;
        } catch (Exception e) {
            System.out.println("Read Dialog Error: " + e + " path = " + filename);
        }
        return null;
    }

    private int[] readIntArray(int idx, int st) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        // Counts in the packed files are unsigned bytes, so an array holds at most 255 entries.
        // Values are read big-endian.
        int[] array = new int[readUnsignedByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readInt();
        }
        return array;
    }

    private int[][] readIntMatrix(int idx, int st) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        int[][] array = new int[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new int[readUnsignedByte()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readInt();
            }
        }
        return array;
    }

    byte[] readByteArray(int idx, int st) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        byte[] array = new byte[readUnsignedByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readByte();
        }
        return array;
    }

    private short[][][][] readShortCube(int idx, int st) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        short[][][][] array = new short[readUnsignedByte()][][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()][][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[readUnsignedByte()][];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = new short[readUnsignedByte()];
                    for (int n = 0; n < array[i][j][k].length; n++) {
                        array[i][j][k][n] = readShort();
                    }
                }
            }
        }
        return array;
    }

    private short[] readShortArray(int idx, int st) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        short[] array = new short[readUnsignedByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readShort();
        }
        return array;
    }

    private short[][] readShortMatrix(int idx, int st) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        short[][] array = new short[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readShort();
            }
        }
        return array;
    }


    private short[][] readShortary(int idx, int st) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return null;
        }
        // Works like readShortMatrix but positions the cursor through checkReadGate.
        if (!checkReadGate(idx, st)) {
            return null;
        }
        short[][] array = new short[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readShort();
            }
        }
        return array;
    }

    private byte[][] readByteMatrix(int idx, int st) {
        if (gateKey17 != IntegrityTable.values[17]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        byte[][] array = new byte[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new byte[readUnsignedByte()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readByte();
            }
        }
        return array;
    }


    private short[][] readJaggedShorts(int idx, int st) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        short[][] array = new short[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            // This is the one reader whose row length is a signed short rather than an unsigned
            // byte.
            array[i] = new short[readShort()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readShort();
            }
        }
        return array;
    }

    private short[][][] readShortTriple(int idx, int st) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        short[][][] array = new short[readUnsignedByte()][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[readUnsignedByte()];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = readShort();
                }
            }
        }
        return array;
    }

    private byte[][][] readByteTriple(int idx, int st) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return null;
        }
        if (!checkRead(idx, st)) {
            return null;
        }
        byte[][][] array = new byte[readUnsignedByte()][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new byte[readUnsignedByte()][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new byte[readUnsignedByte()];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = readByte();
                }
            }
        }
        return array;
    }

    // Moves readPos to st and, unless idx is -1, past the index table to the entry for idx;
    // returns false when that entry is absent
    private boolean checkRead(int idx, int st) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return false;
        }
        try {
            readPos = st;
            if (idx == -1) {
                return true;
            }
            // A section with an index starts with a count byte, count presence bytes and count int
            // offsets. Example: count 3 and idx 2 leave readPos at st + 16 + offsets[2]. An idx at
            // or past count throws and returns false.
            int count = readUnsignedByte();
            byte[] present = new byte[count];
            for (int i = 0; i < present.length; i++) {
                present[i] = readByte();
            }
            // A zero presence byte means the section has nothing for this idx, and the calling
            // reader returns null.
            if (present[idx] == 0) {
                return false;
            }
            int[] offsets = new int[count];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = readInt();
            }
            readPos += offsets[idx];
            return true;
        } catch (Exception e) {
            System.out.println("Error in beforeReadProcess =  start = " + st);
            return false;
        }
    }

    private boolean checkReadGate(int idx, int st) {
        if (gateKey16 != IntegrityTable.values[16]) {
            return false;
        }
        try {
            readPos = st;
            if (idx == -1) {
                return true;
            }
            int count = readUnsignedByte();
            byte[] present = new byte[count];
            for (int i = 0; i < present.length; i++) {
                present[i] = readByte();
            }
            // Same index-table layout and results as checkRead.
            if (present[idx] == 0) {
                return false;
            }
            int[] offsets = new int[count];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = readInt();
            }
            readPos += offsets[idx];
            return true;
        } catch (Exception e) {
            System.out.println("Error in beforeReadProcess =  start = " + st);
            return false;
        }
    }

    final void loadObjectData(int sp) {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/SpData"));
            // The whole file is buffered, and the header's 20 big-endian ints give each section's
            // absolute start.
            dataBuffer = new byte[dis.available()];
            dis.readFully(dataBuffer);
            int[] sectionStarts = new int[20];
            for (int i = 0; i < sectionStarts.length; i++) {
                sectionStarts[i] = readInt();
            }
            // Every section is looked up by level sp through its index table, so a table missing
            // for this level stays null.
            areaData = readShortMatrix(sp, sectionStarts[0]);
            indexList = readIntArray(sp, sectionStarts[1]);
            fieldBossData = readShortMatrix(sp, sectionStarts[2]);
            fieldBossMoves = readShortTriple(sp, sectionStarts[3]);

            patrolData = readShortMatrix(sp, sectionStarts[4]);
            plateData = readShortMatrix(sp, sectionStarts[5]);
            pickupData = readShortMatrix(sp, sectionStarts[6]);
            leverData = readShortMatrix(sp, sectionStarts[7]);
            // entry 8 is not read
            eventData = readShortMatrix(sp, sectionStarts[9]);
            exitData = readShortMatrix(sp, sectionStarts[10]);
            trapData = readShortMatrix(sp, sectionStarts[11]);
            switchData = readShortMatrix(sp, sectionStarts[12]);
            blockData = readShortMatrix(sp, sectionStarts[13]);
            conveyorData = readShortMatrix(sp, sectionStarts[14]);
            slotPositions = readShortMatrix(sp, sectionStarts[15]);
            crateData = readShortMatrix(sp, sectionStarts[16]);
            slopes = readIntArray(sp, sectionStarts[17]);
            storyItemData = readShortMatrix(sp, sectionStarts[18]);
            barrierData = readShortMatrix(sp, sectionStarts[19]);
            // Releases the buffer once decoded. The tables keep their own arrays.
            dataBuffer = null;
            dis.close();
        } catch (Exception e) {
            System.out.println("loadObjectData error ex = " + e);
        }
    }

    final void loadDrawData() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/DrawData"));
            dataBuffer = new byte[dis.available()];
            dis.readFully(dataBuffer);
            int[] sectionStarts = new int[14];
            for (int i = 0; i < sectionStarts.length; i++) {
                sectionStarts[i] = readInt();
            }
            // Index -1 skips the index table, so each DrawData section holds one table starting
            // right at its recorded start.
            actorAnims = readShortTriple(-1, sectionStarts[0]);
            overlayParts = readShortTriple(-1, sectionStarts[1]);
            spriteParts = readShortTriple(-1, sectionStarts[2]);
            spriteClips = readShortTriple(-1, sectionStarts[3]);
            spriteAnims = readByteTriple(-1, sectionStarts[4]);
            hitBoxSizes = readShortMatrix(-1, sectionStarts[5]);
            hitBoxOffsets = readByteMatrix(-1, sectionStarts[6]);
            attackIndexes = readByteMatrix(-1, sectionStarts[7]);
            attackSteps = readByteTriple(-1, sectionStarts[8]);
            attackBoxes = readByteTriple(-1, sectionStarts[9]);
            bodyBoxOffsets = readByteMatrix(-1, sectionStarts[10]);
            bodyBoxSizes = readByteMatrix(-1, sectionStarts[11]);
            actorParts = readShortTriple(-1, sectionStarts[12]);
            overlayAnims = readByteTriple(-1, sectionStarts[13]);
            dataBuffer = null;
            dis.close();
        } catch (Exception e) {
            System.out.println("loadDrawData error ex = " + e);
        }
    }

    final void loadOtherData() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return;
        }
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/OtherData"));
            dataBuffer = new byte[dis.available()];
            dis.readFully(dataBuffer);
            int[] sectionStarts = new int[7];
            for (int i = 0; i < sectionStarts.length; i++) {
                sectionStarts[i] = readInt();
            }
            // loadLevelImages and loadLevelData use levelInfo, fromColors and toColors, and
            // angleBetween uses sineTable, so this must load before any of them.
            textIndexes = readByteMatrix(-1, sectionStarts[0]);
            actorClips = readJaggedShorts(-1, sectionStarts[1]);
            levelInfo = readByteMatrix(-1, sectionStarts[2]);
            fromColors = readIntMatrix(-1, sectionStarts[3]);
            toColors = readIntMatrix(-1, sectionStarts[4]);
            sineTable = readByteArray(-1, sectionStarts[5]);
            flagBytes = readByteMatrix(-1, sectionStarts[6]);
            dataBuffer = null;
            dis.close();
        } catch (Exception e) {
            System.out.println("loadOtherData error ex = " + e);
        }
    }

    final void loadStringData() {
        if (gateKey17 != IntegrityTable.values[17]) {
            return;
        }
        try {
            String filename = "/res/StringData";
            // stringTableOffsets gives the byte offset of each of the six tables in StringData. The file
            // is reopened and skipped separately for each table.
            dialogTexts = readStringTable(filename, stringTableOffsets[0]);
            menuTexts = readStringTable(filename, stringTableOffsets[1]);
            itemNames = readStringTable(filename, stringTableOffsets[2]);
            skillNames = readStringTable(filename, stringTableOffsets[3]);
            helpTexts = readStringTable(filename, stringTableOffsets[4]);
            messages = readStringTable(filename, stringTableOffsets[5]);
        } catch (Exception e) {
            System.out.println("loadStringData error ex = " + e);
        }
    }

    final void loadPersonData() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return;
        }
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/PersonData"));
            dataBuffer = new byte[dis.available()];
            dis.readFully(dataBuffer);
            int[] sectionStarts = new int[5];
            for (int i = 0; i < sectionStarts.length; i++) {
                sectionStarts[i] = readInt();
            }
            // PersonData holds five sections, each read whole with index -1.
            heroScripts = readShortTriple(-1, sectionStarts[0]);
            stageBossScripts = readShortTriple(-1, sectionStarts[1]);
            fieldBossScripts = readShortCube(-1, sectionStarts[2]);
            stageBossData = readShortMatrix(-1, sectionStarts[3]);
            stageBossAnimRows = readByteMatrix(-1, sectionStarts[4]);
            dataBuffer = null;
            dis.close();
        } catch (Exception e) {
            System.out.println("loadPersonData error ex = " + e);
        }
    }

    private int readInt() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return 0;
        }
        // Reads four bytes big-endian and moves readPos past them. Running past the end of
        // dataBuffer throws, which the loader's catch reports.
        return (dataBuffer[readPos++] & 0xff) << 24 | (dataBuffer[readPos++] & 0xff) << 16 | (dataBuffer[readPos++] & 0xff) << 8 | (dataBuffer[readPos++] & 0xff);
    }

    private short readShort() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return 0;
        }
        // Big-endian and sign-extended, so bytes 0xFF 0xFE give -2.
        return (short) ((dataBuffer[readPos++] & 0xff) << 8 | (dataBuffer[readPos++] & 0xff));
    }

    private byte readByte() {
        if (gateKey14 != IntegrityTable.values[14]) {
            return 0;
        }
        return dataBuffer[readPos++];
    }

    private int readUnsignedByte() {
        if (gateKey16 != IntegrityTable.values[16]) {
            return 0;
        }
        // Masks off the sign so the byte reads as 0 to 255. Every count in the packed files is
        // read this way.
        return dataBuffer[readPos++] & 0xff;
    }

    // Reads a scrambled PNG: restores four bytes XOR-ed with the length and puts back the PNG signature
    static Image loadImage(String path) {
        // File layout: a big-endian int with the full PNG length, then the PNG from byte 8 on. The
        // 8-byte signature is not stored and is copied back from pngSignature. The four bytes
        // starting at length / 4 are XOR-ed with the length's big-endian bytes. Example: for
        // length 2000, bytes 500..503 are XOR-ed with 0x00, 0x00, 0x07, 0xD0.
        if (gateKey15 != IntegrityTable.values[15]) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            // The PNG is decoded straight from the static imageBuffer, which stays referenced
            // until the next call replaces it.
            int length = in.readInt();
            imageBuffer = new byte[length];
            in.readFully(imageBuffer, 8, imageBuffer.length - 8);
            in.close();
            in = null;
            System.gc();
            // The four bytes at length / 4 are XOR-ed with the length's bytes to restore them,
            // high byte first.
            imageBuffer[length >> 2] = (byte) (imageBuffer[(length >> 2)] ^ (length >>> 24));
            imageBuffer[(length >> 2) + 1] = (byte) (imageBuffer[(length >> 2) + 1] ^ (length >>> 16));
            imageBuffer[(length >> 2) + 2] = (byte) (imageBuffer[(length >> 2) + 2] ^ (length >>> 8));
            imageBuffer[(length >> 2) + 3] = (byte) (imageBuffer[(length >> 2) + 3] ^ length);
            // The signature is written back after unscrambling, so the buffer then holds a
            // complete PNG.
            System.arraycopy(pngSignature, 0, imageBuffer, 0, 8);
            return Image.createImage(imageBuffer, 0, imageBuffer.length);
        } catch (IOException ex) {
            System.out.println("create image error ex = " + ex);
        }
        return null;
    }

    Image loadColoredImage(String path, int[] fromTable, int[] toTable, boolean single) {
        if (gateKey15 != IntegrityTable.values[15]) {
            return null;
        }
        try {
            // The returned image is discarded. The call is made for its side effect of leaving the
            // unscrambled PNG bytes in imageBuffer, which are recoloured in place and decoded a
            // second time.
            loadImage(path);
            byte[] imgData = imageBuffer;
            recolorPng(imgData, fromTable, toTable, single);
            return Image.createImage(imgData, 0, imgData.length);
        } catch (Exception e) {
            System.out.println("getColoredImage error " + e);
        }
        return null;
    }

    static {
        // The four gate keys are set here, before any method can run its check.
        gateKey14 = 39492;
        gateKey15 = 2107;
        gateKey16 = 6898;
        gateKey17 = 2849;
        firstLoad = true;
        registeredItems = new byte[11];
        questCounters = new int[12];
        questFlags = new byte[11];
        // -1 matches no case in run, so until startLoading sets a mode, run loads nothing and just
        // sets loaded.
        loadMode = -1;
        actLinks = new byte[][]{{3, 7}, {7, 5}, {11, 6}, {16, 5}};
        specialPoints = new short[][]{{1369, 49}, null, {1408, 105}, null, null, {29, 54}, null, null, {1369, 14}, {1345, 166}, {1211, 98}, null, {1237, 274}, null, {48, 224}, null, {1204, 104}, {1346, 220}, {1220, 226}, {1216, 64}, {1203, 48}, null, {1369, 49}, {134, 56}, {1408, 105}, null};
        // Example: row {5, 3, 5, 2, 11, 13} loads act/5.png into titleImages[5] with colour row 3
        // for levels 1, 10 and 12.
        actionRows = new byte[][]{{4, 0, 4, 2, 3, 9, 10, 20}, {4, 1, 12, 1, 5, 11, 13, 14, 18}, {4, 2, 4, 6, 7, 11, 15}, {5, 3, 5, 2, 11, 13}, {5, 4, 5, 6, 7, 15, 20}, {6, 5, 6, 5, 9, 10, 15}, {6, 6, 11, 2, 3, 9, 10, 13}, {6, 7, 6, 6, 7, 11, 14, 17, 18, 20}};
        sequenceBytes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        storyItemDone = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        flagSlots = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        stageTable = new short[][]{{1, 0, 240, 96, 64, 1, 20, 1, 2, -1, 21, -1, -1, 4}, {5, 0, 192, 96, 64, 2, 22, 1, 2, -1, 23, -1, -1, 9}, {10, 0, 112, 96, 64, 3, 25, 1, 2, -1, 26, -1, -1, 14}, {15, 1232, 96, 48, 48, 4, 27, 1, 2, -1, 28, -1, -1, 17}, {18, 32, 128, 96, 64, 5, 29, 1, 2, -1, 30, -1, -1, 2}, {3, 0, 208, 96, 64, 6, 31, 1, 2, -1, 23, -1, -1, 5}, {6, 144, 240, 112, 64, 6, 33, 1, 2, -1, 23, -1, -1, 10}, {11, 0, 200, 80, 64, 7, 35, 1, 2, -1, 36, -1, -1, 12}, {13, 0, 240, 112, 64, 8, 37, 1, 2, -1, 38, -1, -1, 19}, {20, 0, 80, 80, 96, 9, 39, 1, 2, -1, 40, -1, -1, 7}};
        questRewards = new short[][]{{6, 10}, {0, 10}, {1800, 30}, {6, 10}, {2, 20}, {0, 20}, {1800, 50}, {0, 2}, {6, 5}, {2, 10}, {1800, 4}, {0, 10}};
        regionRects = new int[][]{{782, 226, 30, 81}, new int[0]};
        dropTable = new byte[]{-1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, 0, -1, -1};
        moveDeltas = new byte[]{-1, 1, 1, 1, -1, 1, 1, 1, 1, -1, -1, 1, -1, 1, 1, 1, 1, -1, 1, 1, 1};
        dialogSequences = new byte[][]{{0, 1, 2, 3}, {4}, {5}, {6}, {4, 5}};
        stringTableOffsets = new int[]{0, 238, 321, 600, 1365, 1510};
        // The fixed PNG signature bytes, which loadImage copies to the front of each image.
        pngSignature = new byte[]{-119, 'P', 'N', 'G', '\r', '\n', '\032', '\n'};
        imageBuffer = null;
    }
}
