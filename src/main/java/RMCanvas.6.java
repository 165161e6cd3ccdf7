/*
 * Handles one buffered key per frame for a game canvas, where a key may move through menus, drive
 * dialogs, edit text, scroll messages or steer the player. updateFrame reads pressedKey and first
 * applies global rewrites: the mode-2 key remap, swallowing the key while running is set, and keys
 * injected by the bonus2 script. It then dispatches on anchorMode, which selects text entry,
 * confirm dialog, scrolled page, menu or gameplay. All state lives in shared static fields that
 * GameUtils, loadLevel and the movement helpers also read. A consumed key is reset to 0, but while
 * isInvincible is set many paths leave it in place so it repeats on the next frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class RMCanvas extends Canvas {
   public static boolean pauseRequested=false;
   public String text = "";
   /**
    * Set when key -7 is pressed during a bonus2 sequence on a levelIndex2 above 0x32 other than
    * 57.
    */
   public static boolean exitRequested=false;
   /**
    * While true, the next nonzero key only clears this flag and is discarded. In menu modes 4, 7
    * and 9 it also restarts music track 7.
    */
   public static boolean running=false;
   private static long timeStamp;
   public static int frameCount;
   /**
    * Instance flag that allows each one-time message for levelIndex2 31 to 36 to be opened only
    * once, because no shown code clears it.
    */
   private boolean busy = false;
   /**
    * Menu link table: from entry cameraY, the entry reached by moving down. Moves repeat until
    * they land on an entry whose flags value is 1.
    */
   public static int[] nextIndex;
   /**
    * Menu link table for moving up, followed the same way as nextIndex.
    */
   public static int[] downLinks;
   /**
    * Submenu target of each menu entry, or -1 when the entry is a leaf action handled by the
    * switch on cameraY.
    */
   public static int[] itemCounts;
   /**
    * Parent links used by the back key in menu mode 5 while cameraY is 14 or less.
    */
   public static int[] altLinks;
   /**
    * Parent entry used by the back key in menu mode 4, paired with pieceOffset, which holds the
    * first entry of the current submenu.
    */
   public static int[] pieceType;
   /**
    * Per-entry selectability; only entries equal to 1 can hold the cursor. flags[0] == 1 makes
    * starting a game ask for confirmation first.
    */
   public static int[] flags;
   public static int[] pieceOffset;
   /**
    * In menu modes, cameraX is the first entry of the submenu shown, cameraY the highlighted
    * entry, and cursorPos is derived from cameraX by countCycle.
    */
   public static int cameraX=0;
   public static int cameraY=0;
   public static int cursorPos=0;
   private static int blinkTimer = 0;
   /**
    * Set to 4 after moving up and to 8 after moving down in a menu.
    */
   private static int flashCountdown = 0;

   /**
    * Step of a scripted sequence. While nonzero, player keys are discarded and keys are injected
    * in their place.
    */
   public static int bonus2;
   public static int[] animOffsetY;
   public static int[] primaryTable;
   public static int[] secondaryTable;
   /**
    * Index into BitmapFont.strings of the scrollable message open in mode 2; only values above 0
    * count as open, and -1 closes it.
    */
   public static int currentLevel;
   public static int[] fallDelays;
   public static int[] anchorX;
   public static int[] anchorY;
   public static int[] altPrizeIds;
   public static String[] labels;
   public static String[] altPrizeNames;

   public static boolean bonusMode;
   public static Image[] sprites;
   public static int blockSize;
   public static int blockCount2;
   private static int frameStep;
   public static int levelIndex;
   public static int difficulty;
   private static boolean attackPending;
   public static int busyTimer;
   public static int levelIndex2;
   private static int timer2;
   public static int scrollX;
   private static int facing;
   public static boolean airborne;
   private static boolean falling;
   /**
    * Screen state dispatched by updateFrame: 1, 2 gameplay, 4 and 5 menus, 6 and 7 pages, 8 and 9
    * dialogs, 10 text entry. Mode 4 pairs with 7 and 9, and mode 5 pairs with 6 and 8, so closing
    * a page or dialog returns to the menu that opened it.
    */
   private static byte anchorMode;
   private static boolean dirty;
   private static int invincibleTimer;
   private static int frozenTimer;
   /**
    * Facing value set by left movement, while MODE_RUN is set by right movement. A repeated key in
    * the same direction advances the walk cycle.
    */
   private static int MODE_WALK = 1;
   private static int MODE_RUN = 2;

   /**
    * 0 to 3 is the walk cycle; 4 and above is the attack animation stepped in the no-key branch.
    */
   private static byte animFrame;
   private static boolean boosting;
   /**
    * Ramps by 2 per key frame up to +14 or -14 while boosting, and decays by 1 toward 0 on frames
    * with no key.
    */
   private static int speedBoost;

   public static byte colorIndex;
   public static byte alphaLevel;
   public static int collisionState;
   private static boolean highlighted;
   private static int[] blockX;
   private static int[] blockY;
   private static byte[] blockTypes;
   private static int blockCount;
   private static int bulletCount;

   public static int[] posX;
   public static int[] posY;
   private static boolean bumped;
   public static int ejectX;
   public static int ejectY;
   public static byte attackCooldown;
   private static int footRightX;
   private static int footRightY;
   private static int hitFrame;
   private static int footLeftX;
   private static int footLeftY;
   private static int hitFrame2;
   private static int airTime2;
   private static int[] bufferX;
   private static int[] bonusTable;
   /**
    * The single key slot processed each frame. Branches set it to 0 once handled, or to another
    * code to synthesise the next frame's input.
    */
   private static int pressedKey;
   /**
    * When true, many paths keep pressedKey so the same input is applied again next frame, and
    * cameraMaxX is not cleared after a move.
    */
   private static boolean isInvincible;
   private static int fallOffset;
   private static short jumpStep;
   private static byte attackPhase;
   private static int knockbackX;
   /**
    * Signed horizontal speed added to posX[0] per frame while moving. Its sum with speedBoost/2 is
    * capped at 8 in magnitude.
    */
   private static int cameraMaxX;
   private static boolean active;
   public static byte tileHeight;

   /**
    * Called once per frame. Returns early after each mode's handling, so at most one mode consumes
    * the key.
    */
   private final void updateFrame(){
      // In mode 2, -6 becomes 53 so it acts as the action key. Without this, the gameplay switch
      // would treat -6 as opening the menu.
      if (anchorMode == 2)
         if (pressedKey==-6)
            pressedKey=53;
      // The swallowed key also falls through to the checks below, which then see 0.
      if (running && pressedKey!=0){
         running=false;
         pressedKey=0;
         if (anchorMode == 4 || anchorMode == 7 || anchorMode== 9 ){
            GameUtils.stopMusic();
            GameUtils.playMusic(7);
         }
      }
      // While a message is open in gameplay, 8 and 2 (or -2 and -1) scroll it, and any other key
      // closes it. Closing it at levelIndex2 31 chains once into message 72.
      if (currentLevel>0 && anchorMode == 2){
         if ((pressedKey == 0x38) || (pressedKey == -2 && currentLevel>0)){
            GameUtils.scrollDown(true);
            if (!isInvincible) {
               pressedKey = 0;
            }
            return;
         }
         else if ((pressedKey == 0x32) || (pressedKey == -1 && currentLevel>0)){
            GameUtils.scrollUp(true);
            if (!isInvincible) {
               pressedKey = 0;
            }
            return;
         }
         else if (pressedKey != 0) {
            currentLevel = -1;
            if (levelIndex2 == 31 && !busy) {
               currentLevel = 72;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            }
            pressedKey = 0;

            return;
         }
      }

      // Action keys only matter at step 6, where a successful pageDown advances the step. Key -7
      // on a levelIndex2 above 50 restarts at 57 and exits elsewhere.
      if (bonus2!=0){
         if (pressedKey == -6 || pressedKey == -5 || pressedKey == 0x35){
            if (bonus2==6 && GameUtils.pageDown()) {
               bonus2++;
               pressedKey=0;
               return;
            }
         }else if (pressedKey== -7 && levelIndex2>0x32){
            if (levelIndex2 == 57) {
               initLevel();
               bonus2=0;
               pressedKey=0;
            }
            else {
               exitRequested=true;
            }

            return;
         }
         // The player's key is dropped here, so from this point only injected keys reach the modes
         // below.
         pressedKey=0;

         // Step 3 injects 0x36 (54, right) until posX[0] reaches 0x60, or 0xb0 on level 57. Step
         // 11 always injects it. Setting isInvincible keeps the key alive across frames.
         if ((bonus2==3 && posX[0]<0x60 && levelIndex2!=57) || bonus2==0xb || (bonus2==3 && posX[0]<0xb0 && levelIndex2==57)){
            pressedKey=0x36;
            isInvincible =true;
         }
         else if ((bonus2==5 || bonus2==9) && levelIndex2!=57)
             pressedKey=0x35;
      }

      if (pressedKey != 0) {
         // Name entry: -6 saves the record and opens a seven-row table, while other keys edit the
         // text. BitmapFont.strings[38] is the same table opened as strings[0x26] when entry
         // starts, so its row 2 shows the text live.
         if (anchorMode == 10) {
            if (pressedKey == -6) {
               saveRecord(levelIndex, bonusMode, GameUtils.getEnteredText());
               initLevel();
               if (bonusMode) {
                  // Row 0 is a header from strings[7] and an empty label. Rows 1 to 6 pair
                  // altPrizeIds[0..5], padded by padNumber, with altPrizeNames[0..5], so both
                  // arrays need at least six entries.
                  String[] arr= new String[7];
                  String[] arr2= new String[7];
                  arr[0] = BitmapFont.strings[7][0];
                  arr2[0] = "";
                  for (int i = 1; i< arr.length; i++){
                     arr[i] = GameUtils.padNumber(altPrizeIds[i - 1]);
                     arr2[i] = altPrizeNames[i-1];
                  }
                  anchorMode =  anchorMode == 4 ? (byte)7 : (byte)6;
                  GameUtils.setMenu(arr2, arr);
               }
               else  {
                  // Same seven-row layout built from strings[6], anchorY and labels.
                  String[] arr= new String[7];
                  String[] arr2= new String[7];
                  arr[0] = BitmapFont.strings[6][0];
                  arr2[0] = "";
                  for (int i = 1; i< arr.length; i++){
                     arr[i] = GameUtils.padNumber(anchorY[i - 1]);
                     arr2[i] = labels[i-1];
                  }
                  anchorMode =  anchorMode == 4 ? (byte)7 : (byte)6;
                  GameUtils.setMenu(arr2, arr);
               }
            } else if (pressedKey == -7 || pressedKey == -8) {
               BitmapFont.strings[38][2] = GameUtils.backspaceText();
            } else {
               BitmapFont.strings[38][2] = GameUtils.typeKey(pressedKey);
            }
            pressedKey = 0;
            return;
         }
         // Confirm dialog; GameUtils.counter records which dialog was opened (1 to 5), and the key
         // is read as decline (-7) or accept (-6).
         if (anchorMode == 9 || anchorMode == 8) {
            switch (pressedKey) {
               case -7:
                  // Declining the counter-3 dialog resets levelIndex2 to 1 and goes to name entry
                  // if isAboveRank holds, otherwise to initLevel. Any other dialog just returns to
                  // its menu.
                  switch (GameUtils.counter){
                     case 3:
                        levelIndex2 = 1;
                        if (isAboveRank(levelIndex, bonusMode)) {
                           GameUtils.setMenu(BitmapFont.strings[0x26], null);
                           GameUtils.resetText();
                           anchorMode = (byte) 10;
                        } else {
                           initLevel();
                        }
                        break;
                     default:
                        anchorMode = anchorMode == 9 ? (byte) 4 : (byte) 5;
                        pressedKey = 0;
                        break;
                  }
                break;
               
               case -6:
                  switch (GameUtils.counter){
                     case 1:
                        active=false;
                        break;
                     // Returns before the isInvincible check, so this path always clears the key.
                     case 2:
                        initLabels();
                        anchorMode = anchorMode == 9 ? (byte) 4 : (byte) 5;
                        pressedKey = 0;
                        return;
                     // Accepting the retry spends one blockCount2, resets blockSize and
                     // frameCount, restores levelIndex from frameStep and reloads. For example
                     // levelIndex2 15 becomes 14, while 14 (14 % 13 == 1) is kept.
                     case 3:
                        posX=null;
                        blockCount2--;
                        blockSize=10;
                        frameCount=0;
                        levelIndex=frameStep;
                        if (levelIndex2%13!=1)   
                        levelIndex2--;
                       
                        loadLevel(levelIndex2, false, true);
                        break;
                     case 4:
                        posX=null;
                        blockSize=10;
                        loadLevel(55,false, false);
                        break;
                     case 5:
                        // A result of 0 is raised to 1 before adding 30, so 0 and 1 both give
                        // level 31, and 5 gives 35.
                        levelIndex2 = nextRandom(8);
                        if (levelIndex2 == 0)
                           levelIndex2++;
                        levelIndex2+=30; 
                        posX=null;
                        blockSize=10;
                        loadLevel(levelIndex2, true, false);
                        break;
                  }
                  break;
            }
            if (!isInvincible)
               pressedKey = 0;
            return;
         }
         // Info page: 5, -5 or -7 return to the owning menu, while 8/-2 and 2/-1 scroll the page.
         if (anchorMode == 7 || anchorMode == 6) {
            switch (pressedKey) {
               case -7:
               case -5:
               case 0x35:
                  anchorMode = anchorMode == 7 ? (byte) 4 : (byte) 5;
                  pressedKey = 0;
                  break;
               case -2:
               case 0x38:
                  GameUtils.scrollDown(false);
                  break;
               case -1:
               case 0x32:
                  GameUtils.scrollUp(false);
                  break;
            }
            if (!isInvincible)
               pressedKey = 0;
            return;
         }

         if (anchorMode == 4 || anchorMode == 5) {
            int v;
            // Any key in a menu restarts blinkTimer.
            blinkTimer = 0;
            switch (pressedKey) {
               case -7:
                  // In mode 5, entries above 14 are the top level, so back returns to gameplay.
                  // Lower entries climb through altLinks with cameraX fixed at 15.
                  if (anchorMode==5){
                     if (cameraY>14)
                        anchorMode=2;
                     else{
                        cameraX=15;
                        cameraY = altLinks[cameraY];
                        cursorPos = countCycle(cameraX);
                     }
                  }
                  else {
                     // In mode 4, back from the first entry of a submenu jumps to entry 5 with
                     // cameraX 0, and from any other entry jumps to that submenu's parent.
                     if (cameraX == pieceOffset[cameraY]) {
                        cameraY=5;
                        cameraX=0;
                     } else {
                        cameraX = pieceOffset[cameraY];
                        cameraY = pieceType[cameraY];
                     }
                     cursorPos = countCycle(cameraX);
                  }
                  break;

               case -3:
               case 0x34:
                  // Left and right both toggle the option: entry 9 flips music and restarts track
                  // 7 in mode 4 or 1 in mode 5, and entry 10 flips sound effects.
                  if (cameraY == 9) {
                     GameUtils.soundEnabled = !GameUtils.soundEnabled;
                     GameUtils.stopMusic();
                     GameUtils.playMusic(anchorMode == 4 ? 7 : 1);
                     pressedKey = 0;
                  } else if (cameraY == 10) {
                     GameUtils.soundFxEnabled = !GameUtils.soundFxEnabled;
                  }
                  break;

               case -4:
               case 0x36:
                  if (cameraY == 9) {
                     GameUtils.soundEnabled = !GameUtils.soundEnabled;
                     GameUtils.stopMusic();
                     GameUtils.playMusic(anchorMode == 4 ? 7 : 1);
                     pressedKey = 0;
                  } else if (cameraY == 10) {
                     GameUtils.soundFxEnabled = !GameUtils.soundFxEnabled;
                  }
                  break;

               case -1:
               case 0x32:
                  // Entry 0x14 (20) pins the cursor so it cannot move up or down.
                  if (cameraY == 0x14)
                     break;

                  // The link tables must reach an entry with flag 1, otherwise this loop never
                  // ends.
                  do {
                     cameraY = downLinks[cameraY];
                  }
                  while (flags[cameraY] != 1);
                  flashCountdown=4;
                  break;

               case -2:
               case 0x38:
                  if (cameraY == 0x14)
                     break;

                  do {
                     cameraY = nextIndex[cameraY];
                  }
                  while (flags[cameraY] != 1);
                  flashCountdown=8;
                  break;

               case -5:
               case -6:
               case 0x35:
                  // An entry with a submenu makes that submenu's first entry both cursor and
                  // cameraX. Entering from entry 7 fixes cursorPos at 1 instead of using
                  // countCycle.
                  if (itemCounts[cameraY] != -1) {
                     v = cameraY;
                     cameraY = itemCounts[cameraY];
                     cameraX = cameraY;
                     if (v == 7)
                        cursorPos = 1;
                     else
                        cursorPos = countCycle(cameraX);
                     break;
                  }

                  switch (cameraY) {
                     case 5:
                     case 19:
                        // Entries 5 and 19 open confirm dialog 0x1f (counter 1), whose acceptance
                        // clears active.
                        anchorMode = anchorMode == 4 ? (byte) 9 : (byte) 8;
                        GameUtils.setMenu(BitmapFont.strings[0x1f], null);
                        GameUtils.counter = 1;
                        break;

                     case 11:
                        anchorMode = anchorMode == 4 ? (byte) 9 : (byte) 8;
                        GameUtils.setMenu(BitmapFont.strings[0x22], null);
                        GameUtils.counter = 2;
                        break;

                     // Entries 20 to 24 start a random bonus level from 31 upward. Entry 20 does
                     // nothing while flags[20] is 0, and flags[0] == 1 routes through confirm
                     // dialog 5 first.
                     case 20:
                     case 21:
                     case 22:
                     case 23:
                     case 24:
                        bonusMode = true;
                        if (cameraY==20){
                           if (flags[20]==0) {
                              pressedKey = 0;
                              return;
                           }
                        }
                        if (flags[0] == 1 && cameraY != 0){
                           anchorMode = anchorMode == 4 ? (byte) 9 : (byte) 8;
                           GameUtils.setMenu(BitmapFont.strings[0x29], null);
                           GameUtils.counter = 5;
                           break;
                        }
                        levelIndex2 = nextRandom(8);
                        if (levelIndex2 == 0)
                           levelIndex2++;
                        levelIndex2+=30;
                        posX=null;
                        blockSize=10;
                        loadLevel(levelIndex2, true, false);
                        break;

                     case 9:
                        GameUtils.soundEnabled = !GameUtils.soundEnabled;
                        GameUtils.stopMusic();
                        GameUtils.playMusic(anchorMode == 4 ? 7 : 1);
                        pressedKey = 0;
                        break;
                     case 10:
                        GameUtils.soundFxEnabled = !GameUtils.soundFxEnabled;
                        break;

                     // Entry 6 forces level 55 without bonus mode, while entry 0 reloads
                     // levelIndex2. Level 55 passes false as the third loadLevel argument and
                     // others pass true. flags[0] == 1 makes entry 6 confirm first through dialog
                     // 4.
                     case 0:
                     case 6:
                        if (flags[0] == 1 && cameraY != 0){
                           anchorMode = anchorMode == 4 ? (byte) 9 : (byte) 8;
                           GameUtils.setMenu(BitmapFont.strings[0x29], null);
                           GameUtils.counter = 4;
                           break;
                        }
                        if (cameraY==6) {
                           levelIndex2 = 55;
                           posX = null;
                           blockSize = 10;
                       
                           bonusMode = false;
                        }
                        if (levelIndex2 == 55)
                           loadLevel(levelIndex2, bonusMode, false);
                        else
                           loadLevel(levelIndex2, bonusMode, true);
                        break;

                     // Entries 4, 12, 13 and 14 open fixed text pages 0x1b to 0x1e; 25 and 26 open
                     // the score tables.
                     case 4:
                        {
                           anchorMode =  anchorMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(BitmapFont.strings[0x1b], null);
                           break;
                        }
                     case 12:
                        anchorMode = anchorMode == 4 ? (byte)7 : (byte)6;
                        GameUtils.setMenu(BitmapFont.strings[0x1c], null);
                        break;

                     case 13:
                        anchorMode = anchorMode == 4 ? (byte)7 : (byte)6;
                        GameUtils.setMenu(BitmapFont.strings[0x1d], null);
                        break;

                     case 14:
                        {
                           anchorMode = anchorMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(BitmapFont.strings[0x1e], null);
                           break;
                        }
                     case 18:
                        initLevel();
                        break;

                     case 15:
                        anchorMode = 2;
                        break;

                     case 25:
                        {
                           String[] arr= new String[7];
                           String[] arr2= new String[7];
                           arr[0] = BitmapFont.strings[6][0];
                           arr2[0] = "";
                           for (int i = 1; i< arr.length; i++){
                              arr[i] = GameUtils.padNumber(anchorY[i - 1]);
                              arr2[i] = labels[i-1];
                           }
                           anchorMode =  anchorMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(arr2, arr);
                           break;
                        }
                     case 26:
                        {
                           String[] arr= new String[7];
                           String[] arr2= new String[7];
                           arr[0] = BitmapFont.strings[7][0];
                           arr2[0] = "";
                           for (int i = 1; i< arr.length; i++){
                              arr[i] = GameUtils.padNumber(altPrizeIds[i - 1]);
                              arr2[i] = altPrizeNames[i-1];
                           }
                           anchorMode =  anchorMode == 4 ? (byte)7 : (byte)6;
                           GameUtils.setMenu(arr2, arr);
                           break;
                        }
                  }
                  break;
            }
            pressedKey = 0;
            return;
         }

         // Any key in mode 1 enters gameplay mode 2, opens once the message tied to levels 32 to
         // 36, and switches to music track 5.
         if (anchorMode == 1) {
            pressedKey=0;
            anchorMode = 2;
            if (levelIndex2 == 32 && !busy) {
               currentLevel = 61;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            }else if (levelIndex2 == 33 && !busy) {
               currentLevel = 62;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            } else  if (levelIndex2 == 34 && !busy) {
               currentLevel = 60;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            }else if (levelIndex2 == 35 && !busy) {
               currentLevel = 66;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            }else if (levelIndex2 == 36 && !busy) {
               currentLevel = 63;
               busy = true;
               GameUtils.setMenu(BitmapFont.strings[currentLevel], null);
            }
            GameUtils.stopMusic();
            GameUtils.playMusic(5);
            return;
         }
         // Input is discarded while busyTimer runs or colorIndex is set.
         if (busyTimer > 0 || colorIndex != 0) {
            pressedKey = 0;
            return;
         }

         // Returns without clearing, so the key stays pending until collisionState returns to 0.
         if (collisionState != 0)
            return;

         if (colorIndex != 0) {
            colorIndex = 2;
         
         }

         // While airborne, any key either ends the state, when frozenTimer is 0 and blockSize is
         // above 0, with 40 frames of invincibleTimer, or handles the case where fallOffset < 0
         // and blockSize is 0.
         if (airborne) {
            if (frozenTimer == 0 && blockSize > 0) {
               airborne = false;
               falling = false;
               animFrame = 0;
               dirty = true;
               invincibleTimer = 40;
               return;
            }

            if ( fallOffset < 0  && blockSize == 0) {
               // The strings[35] rows are copied so appending blockCount2 to row 0 leaves the
               // shared table unchanged. Dialog 3 accepting spends one blockCount2.
               if (blockCount2 > 0) {
                  String strings[] = new String[BitmapFont.strings[35].length];
                  for (int i = 0; i < BitmapFont.strings[35].length; i++) {
                     strings[i] = BitmapFont.strings[35][i].toString();
                  }
                  strings[0] += String.valueOf(blockCount2);
                  anchorMode = (byte) 8;
                  GameUtils.setMenu(strings, null);
                  GameUtils.counter = (byte) 3;
               } else if (isAboveRank(levelIndex, bonusMode)) {
                  GameUtils.setMenu(BitmapFont.strings[0x26], null);
                  GameUtils.resetText();
                  anchorMode = (byte) 10;
               } else {
                  posX = null;
                  initLevel();
               }

            }
            pressedKey = 0;
            return;
         }

         // Gameplay keys: -7/-6 open menu mode 5 at entry 15, 53/-5 act, 52/-3 and 54/-4 walk,
         // 56/-2 checks nearby blocks, 50/-1 steps the jump, 49 and 51 call the move helpers.
         switch (pressedKey) {
            case -7:
            case -6:
               anchorMode = 5;
               cameraX = 15;
               cameraY = 15;
               cursorPos = countCycle(cameraX);
               pressedKey = 0;
               break;

            case 53:
            case -5:
               if (attackPhase == 1) {
                     // Snaps posY[0] down to a multiple of tileHeight, for example 37 with
                     // tileHeight 16 becomes 32.
                     posY[0] -= (posY[0] % tileHeight);
                     attackPhase = 0;
                     break;
               }
               // An attack starts only from a walk frame: it sets frame 4 and spends one timer2,
               // or one airTime2 if timer2 is 0.
               if (animFrame < 4) {
                  animFrame = 4;
                  if (timer2 > 0) {
                     timer2--;
                  } else if (airTime2 > 0) {
                     airTime2--;
                  }
               }

               if (bumped) {
                  if (facing == MODE_RUN)
                     updateAttackB();
                  else
                     updateAttackA();
                  bumped = false;
               }
               pressedKey = 0;
               break;

            case -3:
            case 52:
               if (attackPhase == 1) {
                  moveLeft();
                  break;
               }
               // Repeating a direction advances the walk frame 0 to 3. At full speed (-8) it
               // records a point behind the player. Turning instead resets the frame and records a
               // foot point.
               if (facing == MODE_WALK && attackPhase != 2) {
                  animFrame = (byte) ((animFrame + 1) % 4);
                  if (cameraMaxX == -8 && attackPhase != 2) {
                     bufferX[0] = posX[0] + 12;
                     bonusTable[0] = posY[0] + 9;
                  }
               } else {
                  animFrame = 0;
                  if (attackPhase != 2) {
                     footRightX = posX[0] + 2;
                     footRightY = posY[0] + 8;
                     hitFrame = 0;
                  }
               }


               // Where canMoveLeft allows, the player steps 8 up and 8 left, undone if
               // isBlockedUp. The break skips the speed update.
               if (canMoveLeft(0)) {
                  posY[0] -= 8;
                  posX[0] -= 8;
                  if (isBlockedUp(0)) {
                     posY[0] += 8;
                     posX[0] += 8;
                  }
                  facing = MODE_WALK;
                  break;
               } else {
                  // Otherwise, left while moving right zeroes the speed. A fresh unboosted left
                  // start jumps straight to -8 and aligns posX[0] to 4 mod 8, for example 21 or 16
                  // both become 20.
                  if (cameraMaxX > 0) {
                     cameraMaxX = 0;
                  } else if (!boosting && !highlighted && facing == MODE_WALK && cameraMaxX != -8) {
                     cameraMaxX = -8;
                     posX[0] = posX[0] + (4 - (posX[0] % 8));
                  }
                  facing = MODE_WALK;
                  if (knockbackX != 0)
                     knockbackX = 0;
               }
               posX[0] += cameraMaxX;
               if (boosting && speedBoost > -14)
                  speedBoost -= 2;
               // highlighted fixes the speed at -3. Otherwise the speed accelerates by 1 until
               // speed + speedBoost/2 reaches -8: with speedBoost -6 the speed stops at -5.
               if (highlighted) {
                  cameraMaxX = -3;
               } else if (cameraMaxX + speedBoost / 2 > -8) {
                  cameraMaxX--;
               } else {
                  cameraMaxX = -8 - speedBoost / 2;
               }
               break;

            case -4:
            case 54:
               if (attackPhase == 1) {
                  moveRight();
                  break;
               }
               // Mirror of the left case, with the recorded point placed 12 to the left.
               if (facing == MODE_RUN && attackPhase != 2) {
                  animFrame = (byte) ((animFrame + 1) % 4);
                  if (cameraMaxX == 8 && attackPhase != 2) {
                     bufferX[0] = posX[0] - 12;
                     bonusTable[0] = posY[0] + 9;
                  }
               } else {
                  animFrame = 0;
                  if (attackPhase != 2) {
                     footLeftX = posX[0] - 2;
                     footLeftY = posY[0] + 8;
                     hitFrame2 = 0;
                  }
               }


               if (canMoveRight(0)) {
                  posY[0] -= 8;
                  posX[0] += 8;
                  if (isBlockedUp(0)) {
                     posY[0] += 8;
                     posX[0] -= 8;
                  }
                  facing = MODE_RUN;
                  break;
               } else {
                  if (cameraMaxX < 0) {
                     cameraMaxX = 0;
                  } else if (!boosting && !highlighted && facing == MODE_RUN && cameraMaxX != 8) {
                     cameraMaxX = 8;
                     posX[0] = posX[0] + (4 - (posX[0] % 8));
                  }
                  facing = MODE_RUN;
                  if (knockbackX != 0)
                     knockbackX = 0;
               }
               posX[0] += cameraMaxX;
               if (boosting && speedBoost < 14)
                  speedBoost += 2;
               // With speedBoost 6 the speed rises to at most 8 - 3 = 5; at speedBoost 14 it is
               // held at 1.
               if (highlighted) {
                  cameraMaxX = 3;
               } else if (cameraMaxX + speedBoost / 2 < 8) {
                  cameraMaxX++;
               } else {
                  cameraMaxX = 8 - speedBoost / 2;
               }
               break;

            case 56:
            case -2:
               // Only below difficulty 28, the player snaps to any block closer than 10 units
               // (distance squared under 100; dx 6, dy 8 gives 100 and misses). Since posX[0]
               // moves to each match, later blocks are measured from the new spot, and the last
               // match sets bulletCount.
               if (difficulty < 28) {
                  for (int j = 0; j < blockCount; j++) {
                     int dx = posX[0] - blockX[j];
                     int dy = posY[0] - blockY[j];
                     int distSq = dx * dx + dy * dy;
                     if (distSq < 100) {
                        collisionState = 2;
                        bulletCount = j;
                        posX[0] = blockX[j];
                        if (blockTypes[bulletCount] != 1) {
                           attackCooldown = 10;
                        }
                        ejectX = posX[0];
                        ejectY = posY[0];
                        if (boosting) {
                           speedBoost = 0;
                        }
                     }
                  }
               }

               pressedKey = 0;
               // During attackPhase 1 the key becomes 49, so moveLeft runs on a following frame.
               if (attackPhase == 1)
                  pressedKey = 49;
               break;

            case -1:
            case 50:
               stepJump();
               if (boosting)
                  speedBoost = 0;
               break;

            case 49:
               moveLeft();
               break;

            case 51:
               moveRight();
               break;

            default:
               if (attackPhase == 1)
                  pressedKey = 49;
               break;
         }

         // Unless isInvincible, attackPhase 1 survives only while jumpStep is 2 or less, and
         // unboosted speed resets to 0 every frame, so each press moves the player once.
         if (!isInvincible) {
            if (attackPhase != 2) {
               if (attackPhase == 1 && isBlockedRight(0)) {
                  posY[0] -= (posY[0] % tileHeight);
               }
               if (!(attackPhase == 1 && jumpStep <= 2)) {
                  attackPhase = 0;
                  jumpStep = 0;
               }
            }
            if (!boosting) {
               cameraMaxX = 0;
            }
            // The key is kept only while attackPhase 1 continues with jumpStep of 2 or less.
            if (attackPhase != 1 || jumpStep > 2) {
               pressedKey = 0;
               return;
            }
         }
      } else {
         // With no key, unboosted speed stops and speedBoost decays by 1 toward 0, for example
         // from 3 to 2.
         if (!boosting) {
            cameraMaxX = 0;
         }
         if (speedBoost > 0)
            speedBoost--;
         if (speedBoost < 0)
            speedBoost++;
         // A walk frame falls back to standing frame 0 when keys are released.
         if (animFrame < 4) {
            animFrame = 0;
            return;
         }
         // frames 4..6 play the attack animation while no key is held
         if (animFrame != 7) {
            // Frame 6 wraps to 0, ending the attack. Hit points are recomputed only on the step
            // into frame 5.
            animFrame = (byte) ((animFrame + 1) % 7);
            if (animFrame == 5) {
               // An attack reaching frame 5 with timer2 or airTime2 remaining raises
               // attackPending.
               if (airTime2 > 0 || timer2 > 0)
                  attackPending = true;
               int footX;
               if (facing == MODE_RUN) {
                  updateAttackB();
                  // If the attack helper leaves attackPhase at 2, the hit points are not moved
                  // this frame.
                  if (attackPhase == 2)
                     return;
                  footRightX = posX[0] + 20;
                  footRightY = posY[0] + 8;
                  footX = posX[0] + 14;
               } else {
                  updateAttackA();
                  if (attackPhase == 2)
                     return;
                  // Facing left mirrors the offsets by 34: for posX 100 the points are at 86 and
                  // 80 instead of 120 and 114.
                  footRightX = posX[0] + 20 - 34;
                  footRightY = posY[0] + 8;
                  footX = posX[0] + 14 - 34;
               }
               footLeftX = footX;
               footLeftY = posY[0] + 8;
               hitFrame = 0;
               hitFrame2 = 0;
            }
         }
      }
   }
}
