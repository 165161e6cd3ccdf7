/*
 * Provides the game's shared drawing, menu, text-entry, audio, save/load and image helpers as
 * static methods over static state, most of it read from or written to RMCanvas. initBackground
 * must run before drawBackground because it fills the per-row colour tables and, for background
 * types 2 and 3, the sprite arrays that drawBackground reads. Menus work through shared scroll
 * state: setMenu installs the items, the scroll and page methods move scrollIndex and
 * scrollOffset, and drawMenuList draws from them. Multi-tap name entry works the same way, with
 * typeKey, getTextWithCursor and backspaceText sharing typedText, pendingChar and the repeat
 * counters. saveSettings and loadSettings write and read one record whose field order must match
 * exactly, and loadImages fills image slots at the shared RMCanvas.loadCounter so that loading
 * progress can be shown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
    /**
     * One colour per map row, filled by initBackground and indexed by row in drawBackground; entry
     * 0 also paints the strip above the level when yOffset is positive.
     */
    private static int[] bgRed, bgGreen, bgBlue;
    public static Image[] menuBorderImages;
    public static Image[] panelImages;
    /**
     * scrollIndex is the first menu item drawn, and scrollOffset is a pixel shift inside the 15 px
     * row, which the scroll methods keep between 0 and 15.
     */
    public static int scrollIndex = 0;
    public static int scrollOffset = 0;
    public static String[] menuItems;
    public static String[] menuLabels;
    /**
     * Characters that a one-letter menu item may hold; a character's position here selects its
     * picture in letterImages, or the special case at position 5.
     */
    public static String letterSet;
    public static int confirmDialogId = 0;
    public static Image[] letterImages;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;
    private static Player[] musicPlayers;
    /**
     * Frames left before the pending multi-tap letter is committed; getTextWithCursor counts it
     * down once per call.
     */
    public static int commitTimer;
    public static String typedText;
    /**
     * Holds the letter that is not yet committed, or the "_" literal when there is none; it is
     * compared by reference, so only the literal itself counts as empty.
     */
    public static String pendingChar;
    public static int lastKey;
    public static int repeatCount;
    /**
     * keyCodes and keyLetters are parallel: the letters at index i are cycled by repeated presses
     * of keyCodes[i].
     */
    public static int[] keyCodes;
    public static String[] keyLetters;
    public static byte backgroundType;
    /**
     * Twenty floating sprites with their positions and frames, allocated only when initBackground
     * runs for background type 2 or 3.
     */
    public static int[] spriteX;
    public static int[] spriteY;
    public static int[] spriteFrame;

    public static final void drawBackground(Graphics g, int xOffset, int yOffset) {
        int count;
        int y;
        // Types 0, 1 and 4 tile one image over the whole screen; all other types draw a colour
        // gradient with a horizon strip and the floating sprites.
        if (backgroundType == 0 || backgroundType == 1 || backgroundType == 4) {
            // Starting x is snapped to the 64 px grid at or left of the view edge: with xOffset
            // 100, -100/64 truncates to -1, so x runs -64, 0, 64, 128, covering the view from -100
            // to 140. Anchor 20 is TOP|LEFT.
            for (int x = (-xOffset / 64) * 64; x < 240 - xOffset; x += 64) {
                for (y = (-yOffset / 64) * 64; y < RMCanvas.screenHeight - yOffset; y += 64) {
                    g.drawImage(RMCanvas.animImages[backgroundType][0][3], x, y, 20);
                }
            }
        } else {
            // gradient rows, leaving a band around the horizon free
            for (y = (-yOffset / 8) * 8; y < RMCanvas.screenHeight - yOffset; y += 8) {
                // Each 8 px band uses the colour of its map row, clamped into 0..mapRows-1 so
                // bands above the level or below its last row reuse the edge colours.
                count = y / 8;
                if (count < 0) {
                    count = 0;
                }
                if (count >= RMCanvas.mapRows) {
                    count = RMCanvas.mapRows - 1;
                }
                // Bands inside the horizon strip are skipped because the strip images cover them:
                // with levelHeight 320 the bands at y 128 through 184 are left unpainted and y 192
                // is drawn again.
                if (y < (RMCanvas.levelHeight / 2) - 32 || y > ((RMCanvas.levelHeight / 2) + 32) - 8) {
                    g.setColor(bgRed[count], bgGreen[count], bgBlue[count]);
                    g.fillRect(-xOffset, y, 240 - xOffset, 8);
                }
            }
            for (int x = (-xOffset / 64) * 64; x < 240 - xOffset; x += 64) {
                // Anchor 6 is VCENTER|LEFT, so the strip images are centred vertically on the
                // level's middle line.
                g.drawImage(RMCanvas.animImages[backgroundType][0][3], x, RMCanvas.levelHeight / 2, 6);
            }
            // Every one of the 20 sprites is drawn at its stored world position, with the frame
            // index held in spriteFrame.
            for (count = 0; count < 20; count++) {
                g.drawImage(RMCanvas.animImages[backgroundType][0][spriteFrame[count]], spriteX[count], spriteY[count], 6);
            }
        }
        // A positive yOffset exposes space above the level; it is filled with the first row colour
        // so no stale pixels show.
        if (yOffset > 0) {
            g.setColor(bgRed[0], bgGreen[0], bgBlue[0]);
            g.fillRect(-xOffset, -yOffset, 240 - xOffset, yOffset);
        }
    }

    public static final void initBackground() {
        int i;
        // The tables are sized to mapRows; for types 0, 1 and 4 only entry 0 is set, which is the
        // only entry drawBackground reads for those types.
        bgRed = new int[RMCanvas.mapRows];
        bgGreen = new int[RMCanvas.mapRows];
        bgBlue = new int[RMCanvas.mapRows];
        if (backgroundType == 0) {
            bgRed[0] = 67;
            bgGreen[0] = 145;
            bgBlue[0] = 174;
        } else if (backgroundType == 1) {
            bgRed[0] = 67;
            bgGreen[0] = 145;
            bgBlue[0] = 174;
        } else if (backgroundType == 4) {
            bgRed[0] = 67;
            bgGreen[0] = 145;
            bgBlue[0] = 174;
        } else if (backgroundType == 3 || backgroundType == 2) {
            i = 0;
            while (true) {
                if (i >= (RMCanvas.mapRows / 2) - 3) {
                    break;
                }
                // Upper part of the gradient, in 8-bit fixed point: with mapRows 40, 52736/40 =
                // 1318, and at row 10 that gives 1318*10*2 >> 8 = 102, so red is 42 + 102 = 144.
                bgRed[i] = 42 + (((52736 / RMCanvas.mapRows) * i * 2) >> 8);
                bgGreen[i] = 148 + (((26368 / RMCanvas.mapRows) * i * 2) >> 8);
                bgBlue[i] = 253 + (((0 / RMCanvas.mapRows) * i * 2) >> 8);
                i++;
            }
            // Lower part of the gradient; the offset is i - mapRows/2 - 3, so with mapRows 40 and
            // i 30 it is 7, and red becomes 248 + ((-1484*14) >> 8) = 248 - 82 = 166.
            for (i = (RMCanvas.mapRows / 2) - 3; i < RMCanvas.mapRows; i++) {
                bgRed[i] = 248 + (((-59392 / RMCanvas.mapRows) * (i - RMCanvas.mapRows / 2 - 3) * 2) >> 8);
                bgGreen[i] = 251 + (((-15616 / RMCanvas.mapRows) * (i - RMCanvas.mapRows / 2 - 3) * 2) >> 8);
                bgBlue[i] = 253 + (((512 / RMCanvas.mapRows) * (i - RMCanvas.mapRows / 2 - 3) * 2) >> 8);
            }
            // Entries 0..9 are placed between levelHeight/6 and levelHeight/3 above the horizon,
            // and entries 10..19 start levelHeight/8 below the middle, both at random x across the
            // map width.
            spriteX = new int[20];
            spriteY = new int[20];
            spriteFrame = new int[20];
            for (i = 0; i < 10; i++) {
                spriteX[i] = RMCanvas.nextRandom(RMCanvas.mapPixelWidth);
                spriteY[i] = (RMCanvas.levelHeight / 6) + RMCanvas.nextRandom(RMCanvas.levelHeight / 6);
                spriteFrame[i] = 4;
                spriteX[i + 10] = RMCanvas.nextRandom(RMCanvas.mapPixelWidth);
                spriteY[i + 10] = ((RMCanvas.levelHeight / 8) + (RMCanvas.levelHeight / 2)) + RMCanvas.nextRandom(RMCanvas.levelHeight / 6);
                spriteFrame[i + 10] = 4;
            }
        }
    }

    public static final void drawMenuFrame(Graphics g, int height, int width, int yOffset) {
        // The width parameter is turned into a count of top and bottom edge tiles: the left
        // piece's width is taken off and the rest is divided by the edge tile width, truncating.
        width = (width - menuBorderImages[1].getWidth()) / menuBorderImages[9].getWidth();
        // The frame is centred vertically on the screen, shifted by yOffset, and horizontally in
        // the 240 px width by the total width of the edge tiles.
        int sy = ((RMCanvas.screenHeight / 2) - (height / 2)) + yOffset;
        int sx = (240 - (menuBorderImages[9].getWidth() * width)) / 2;
        g.setColor(16777215);
        // A white panel is painted first, 82 px wider than the tile run and starting 41 px left of
        // it, so the border images drawn after it overlap its edges.
        g.fillRect((sx - 46) + 5, sy - 4, (menuBorderImages[9].getWidth() * width) + 82, height + 4);
        for (int x = 0; x < width; x++) {
            g.drawImage(menuBorderImages[9], sx + (menuBorderImages[9].getWidth() * x), sy - 20, 20);
            g.drawImage(menuBorderImages[8], sx + (menuBorderImages[9].getWidth() * x), sy + height, 20);
        }
        // Corner and side pieces sit at fixed offsets from the tile run, so they only line up if
        // the border images have the sizes these offsets expect.
        g.drawImage(menuBorderImages[0], sx - 46, sy - 24, 20);
        g.drawImage(menuBorderImages[1], sx - 44, sy, 20);
        g.drawImage(menuBorderImages[2], sx + (menuBorderImages[9].getWidth() * width), sy - 24, 20);
        g.drawImage(menuBorderImages[3], (sx + (menuBorderImages[9].getWidth() * width)) + 12, sy, 20);
        g.drawImage(menuBorderImages[7], sx - 44, (sy + height) - 11, 20);
        g.drawImage(menuBorderImages[6], sx - 46, (sy + height) - 2, 20);
        g.drawImage(menuBorderImages[5], (sx + (menuBorderImages[9].getWidth() * width)) + 12, (sy + height) - 11, 20);
        g.drawImage(menuBorderImages[4], sx + (menuBorderImages[9].getWidth() * width), (sy + height) - 2, 20);
        g.setColor(0);
        // Black lines join the upper and lower side pieces on both edges, running from 9 px below
        // the top to 12 px above the bottom.
        g.drawLine(sx - 42, sy + 9, sx - 42, (sy + height) - 12);
        g.drawLine((sx + (menuBorderImages[9].getWidth() * width)) + 41, sy + 9, (sx + (menuBorderImages[9].getWidth() * width)) + 41, (sy + height) - 12);
    }

    /**
     * Rows are 15 px high, and up to 12 are shown. With compact, only one or two rows are
     * drawn; the second appears only when the next item has at least 2 characters. Any exception,
     * such as an index past the end, ends drawing silently.
     */
    public static final void drawMenuList(Graphics g, int yOffset, boolean compact) {
        int row;
        int count;
        int top;
        try {
            int itemCount = menuItems.length;
            int visibleCount = 0;
            // When fewer than 12 items remain from scrollIndex, the frame is shrunk to fit them,
            // and the text clip gets the same top as the first row.
            if (itemCount - scrollIndex < 12) {
                visibleCount = itemCount - scrollIndex;
                if (compact) {
                    visibleCount = menuItems[scrollIndex + 1].length() < 2 ? 1 : 2;
                }
                drawMenuFrame(g, (visibleCount + 1) * 15 + 6, 150 + 10, yOffset + 4);
                // The first row is placed so the block is centred: with screenHeight 320, yOffset
                // 0 and 3 visible rows, top = ((320 - 15) >> 1) - 6 = 146.
                BitmapFont.clipTop = top = (((RMCanvas.screenHeight - ((visibleCount - 2) * 15)) >> 1) - 6) + yOffset;
                BitmapFont.clipBottom = top + 150 + 8;
            } else {
                // A full page shows 12 rows in a fixed 156 px frame, and the clip is pulled in so
                // rows moving by scrollOffset are cut at the frame edges.
                visibleCount = 12;
                top = (((RMCanvas.screenHeight - 150) >> 1) - 6) + yOffset;
                BitmapFont.clipTop = top + 9;
                BitmapFont.clipBottom = top + 150 + 8 - 6;
                if (compact) {
                    visibleCount = menuItems[scrollIndex + 1].length() < 2 ? 1 : 2;
                    drawMenuFrame(g, (visibleCount + 1) * 15 + 6, 150 + 10, yOffset + 4);
                    BitmapFont.clipTop = top = (((RMCanvas.screenHeight - ((visibleCount - 2) * 15)) >> 1) - 6) + yOffset;
                    BitmapFont.clipBottom = top + 150 + 8;
                } else {
                    drawMenuFrame(g, 156, 150 + 10, yOffset);
                }
            }
            // Row y is top + 15*row - scrollOffset, so a positive scrollOffset moves every row up
            // by the same amount while scrolling.
            for (row = 0; row < visibleCount; row++) {
                count = 46;
                // With labels, row 0 is a centred heading and each further row shows its number at
                // x 34, the item at x 46 and the label at x 150; without labels, each item is
                // centred.
                if (menuLabels != null) {
                    if (row == 0) {
                        count = (240 - BitmapFont.textWidth(menuLabels[scrollIndex + row], 0, 0)) >> 1;
                        BitmapFont.drawText(menuLabels[scrollIndex + row], count, (top + (15 * row)) - scrollOffset, 0, 0, g);
                    } else {
                        BitmapFont.drawText(menuLabels[scrollIndex + row], 150, (top + (15 * row)) - scrollOffset, 0, 0, g);
                        BitmapFont.drawText(new StringBuffer().append(row).append(".").toString(), 34, (top + (15 * row)) - scrollOffset, 0, 0, g);
                    }
                } else {
                    count = (240 - BitmapFont.textWidth(menuItems[scrollIndex + row], 0, 0)) >> 1;
                }
                BitmapFont.drawText(menuItems[scrollIndex + row], count, (top + (15 * row)) - scrollOffset, 0, 0, g);
                // A one-character item also gets a picture centred under it: its character is
                // searched in letterSet, and a character that is not found draws nothing.
                if (menuItems[scrollIndex + row].length() == 1) {
                    count = 0;
                    char key = menuItems[scrollIndex + row].charAt(0);
                    while (count < letterSet.length() && letterSet.charAt(count) != key) {
                        count++;
                    }
                    g.setClip(0, BitmapFont.clipTop, 240, BitmapFont.clipBottom - BitmapFont.clipTop);
                    // Position 5 draws two images, the second 30 px lower with a 1 px bob that
                    // follows frameCounter's parity.
                    if (count == 5) {
                        g.drawImage(RMCanvas.gameImages[52], 120, (top + (15 * row)) - scrollOffset, 17);
                        g.drawImage(RMCanvas.gameImages[56], 120, ((top + (15 * row)) - scrollOffset) + (RMCanvas.frameCounter % 2) + 30, 33);
                    } else if (count < letterSet.length()) {
                        g.drawImage(letterImages[count], 120, (top + (15 * row)) - scrollOffset, 17);
                    }
                    g.setClip(0, 0, 240, RMCanvas.screenHeight);
                }
            }
            // Font and graphics clips are reset to the full screen so later drawing is not cut by
            // the list's clip.
            BitmapFont.clipTop = 0;
            BitmapFont.clipBottom = RMCanvas.screenHeight;
            g.setClip(0, 0, 240, RMCanvas.screenHeight);
            // An up arrow is drawn above the list once it has been scrolled, and a down arrow
            // below it while more than 12 items remain; compact lists get neither.
            if ((scrollIndex != 0 || scrollOffset != 0) && !compact) {
                g.drawImage(RMCanvas.gameImages[55], 120, (top - 13) - (RMCanvas.frameCounter % 2), 17);
            }
            if (scrollIndex < itemCount - 12 && !compact) {
                g.drawImage(RMCanvas.gameImages[56], 120, ((top + 150) + 14) + (RMCanvas.frameCounter % 2), 17);
            }
        } catch (Exception e) {
        }
    }

    public static final void setMenu(String[] items, String[] labels) {
        // Installing a new menu resets the scroll so the list starts at its first item with no
        // pixel shift.
        scrollIndex = 0;
        scrollOffset = 0;
        menuLabels = labels;
        menuItems = items;
    }

    public static final void scrollDown(boolean rapid) {
        int itemCount = menuItems.length;
        // Scrolling continues only while more than 12 items remain from scrollIndex, which stops
        // the last page moving past the end.
        if (itemCount - scrollIndex > 12) {
            scrollOffset += 4;
            if (rapid) {
                scrollOffset += 2;
            }
            // Once the shift passes one 15 px row, the index moves down and the shift restarts at
            // 4: from offset 12, a rapid step gives 18, which becomes index+1 with offset 4.
            if (scrollOffset > 15) {
                scrollOffset = 4;
                scrollIndex++;
            }
        }
    }

    public static final void scrollUp(boolean rapid) {
        if (scrollIndex >= 0) {
            scrollOffset -= 4;
            if (rapid) {
                scrollOffset -= 2;
            }
            // Going below 4 px steps back a row with a full 15 px shift, for example offset 8 with
            // a rapid step gives 2, so index 3 becomes 2 with offset 15; at index 0 the shift is
            // clamped to 0.
            if (scrollOffset < 4) {
                if (scrollIndex > 0) {
                    scrollOffset = 15;
                    scrollIndex--;
                    return;
                }
                scrollOffset = 0;
            }
        }
    }

    public static final boolean pageDown() {
        boolean endReached = false;
        int itemCount = menuItems.length;
        // Steps two items at a time and returns true once no further step fits: with 5 items the
        // index goes 0, 2, 4, and the next call returns true.
        if (scrollIndex < itemCount - 2) {
            scrollIndex += 2;
        } else {
            endReached = true;
        }
        return endReached;
    }

    public static final void loadMusic(GameMIDlet midlet) {
        musicPlayers = new Player[8];
        for (int i = 0; i < 8; i++) {
            try {
                // Loads the MIDI resources /s0.mid to /s7.mid; a resource that fails leaves its
                // slot null or unprefetched and loading goes on with the next one.
                musicPlayers[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream(new StringBuffer().append("/s").append(i).append(".mid").toString()), "audio/midi");
                musicPlayers[i].realize();
                // Each realised track adds 2 to the shared load counter and forces a repaint, so
                // the canvas can draw progress while the track is still loading.
                RMCanvas.loadCounter += 2;
                midlet.canvas.repaint();
                midlet.canvas.serviceRepaints();
                musicPlayers[i].prefetch();
            } catch (Exception e) {
            }
        }
    }

    public static final void playMusic(int index) {
        if (!musicEnabled) {
            return;
        }
        // Every other track is stopped first so only one plays; a null slot is skipped and a stop
        // that throws is ignored.
        for (int i = 0; i < 8; i++) {
            try {
                if (musicPlayers[i] != null) {
                    musicPlayers[i].stop();
                }
            } catch (Exception e) {
            }
        }
        try {
            // A track that is already running is not restarted; an index outside 0..7 throws and
            // is caught, so nothing plays.
            if (musicPlayers[index] != null && musicPlayers[index].getState() != Player.STARTED) {
                musicPlayers[index].start();
            }
        } catch (Exception e2) {
        }
    }

    public static final void stopMusic() {
        // Stopping a null slot throws a NullPointerException, which is caught, so the loop still
        // reaches every slot.
        for (int i = 0; i < 8; i++) {
            try {
                musicPlayers[i].stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only options 9 (music) and 10 (vibration) have an on/off label; any other option gets an empty
     * string.
     */
    public static final String menuSuffix(int option) {
        if (option == 9) {
            return musicEnabled ? BitmapFont.strings[76][0] : BitmapFont.strings[77][0];
        } else if (option == 10) {
            return vibrationEnabled ? BitmapFont.strings[76][0] : BitmapFont.strings[77][0];
        } else {
            return "";
        }
    }

    public static final void resetText() {
        // Resets name entry to no committed text and the "_" cursor; this must run before typeKey
        // or getTextWithCursor, which both read typedText.
        commitTimer = 0;
        typedText = "";
        pendingChar = "_";
        lastKey = 0;
        repeatCount = 0;
    }

    public static final String getTextWithCursor() {
        // Meant to be called once per frame: the timer set by typeKey counts down, and when it
        // reaches 0 the pending letter is committed if fewer than 7 letters are stored.
        if (commitTimer != 0) {
            commitTimer--;
        } else if (pendingChar != "_" && typedText.length() < 7) {
            typedText = new StringBuffer().append(typedText).append(pendingChar).toString();
            pendingChar = "_";
            repeatCount = 0;
            // lastKey is set to -1 so that the next press of the same key starts a new letter
            // instead of cycling the committed one.
            lastKey = -1;
        }
        return new StringBuffer().append(typedText).append(pendingChar).toString();
    }

    public static final String backspaceText() {
        // Backspace first discards the uncommitted letter; only when there is none is the last
        // committed character removed.
        if (pendingChar != "_") {
            pendingChar = "_";
        } else {
            String newText = "";
            // The loop copies all but the last character; with empty text it runs zero times, so
            // empty text stays empty.
            for (int j = 0; j < typedText.length() - 1; j++) {
                newText = new StringBuffer().append(newText).append(typedText.charAt(j)).toString();
            }
            typedText = newText;
        }
        repeatCount = 0;
        lastKey = -1;
        return new StringBuffer().append(typedText).append(pendingChar).toString();
    }

    /**
     * Returns the text including a pending letter that fits under the 7-letter cap, without the
     * cursor.
     */
    public static final String getEnteredText() {
        // This appends the pending letter to typedText itself rather than to a copy, so the stored
        // text changes as well as the returned value.
        if (pendingChar != "_" && typedText.length() < 7) {
            typedText = new StringBuffer().append(typedText).append(pendingChar).toString();
        }
        return typedText;
    }

    public static final String typeKey(int keyCode) {
        int i = 0;
        // The key is looked up in keyCodes; a key that is not listed changes nothing and returns
        // the current display text.
        while (i < keyCodes.length && keyCode != keyCodes[i]) {
            i++;
        }
        if (i == keyCodes.length) {
            return new StringBuffer().append(typedText).append(pendingChar).toString();
        } else if (lastKey == keyCode) {
            repeatCount++;
        } else {
            repeatCount = 0;
            if (pendingChar != "_" && typedText.length() < 7) {
                typedText = new StringBuffer().append(typedText).append(pendingChar).toString();
            }
        }
        // The letter wraps around the key's letter list: for letters "abc", presses one to four
        // give a, b, c, a. The 15-frame timer restarts with each press.
        pendingChar = String.valueOf(keyLetters[i].charAt(repeatCount % keyLetters[i].length()));
        commitTimer = 15;
        lastKey = keyCode;
        return new StringBuffer().append(typedText).append(pendingChar).toString();
    }

    public static void saveSettings() {
        int i;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            // Record layout, read back in the same order by loadSettings: two sound flags, the
            // unlocked level, the actor count, then the game state and one entry per actor, then
            // six high-score ranks and the bonus flag.
            dos.writeBoolean(musicEnabled);
            dos.writeBoolean(vibrationEnabled);
            dos.writeInt(RMCanvas.unlockedLevel);
            // An actor count of 0 marks that no game is saved, which loadSettings reads as a
            // signal to skip the game-state fields.
            if (RMCanvas.posX == null || RMCanvas.playerLives <= 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(RMCanvas.posX.length);
                dos.writeInt(RMCanvas.playerScore);
                dos.writeInt(RMCanvas.playerLives);
                dos.writeInt(RMCanvas.stageNumber);
                dos.writeInt(RMCanvas.continuesLeft);
                dos.writeByte(RMCanvas.actorCount);
                dos.writeBoolean(RMCanvas.bonusMode);
                dos.writeInt(RMCanvas.lifeScore);
                i = 0;
                while (i < RMCanvas.posX.length) {
                    dos.writeInt(RMCanvas.posX[i]);
                    dos.writeInt(RMCanvas.posY[i]);
                    dos.writeInt(RMCanvas.actorTypes[i]);
                    dos.writeInt(RMCanvas.actorHalfWidths[i]);
                    dos.writeByte(RMCanvas.actorTimers[i]);
                    dos.writeInt(RMCanvas.actorStates[i]);
                    dos.writeInt(RMCanvas.health[i]);
                    dos.writeInt(RMCanvas.actorHalfHeights[i]);
                    i++;
                }
            }
            // Six ranks are written, each as the normal score, bonus score, normal name and bonus
            // name; writeUTF needs a non-null name for every rank.
            for (i = 0; i < 6; i++) {
                dos.writeInt(RMCanvas.highScores[i]);
                dos.writeInt(RMCanvas.bonusHighScores[i]);
                dos.writeUTF(RMCanvas.highScoreNames[i]);
                dos.writeUTF(RMCanvas.bonusHighScoreNames[i]);
            }
            dos.writeBoolean(RMCanvas.bonusUnlocked);
        } catch (IOException e) {
        }
        RecordStore rs = null;
        try {
            // Only one record is kept: the record with id getNextRecordID() - 1, the most recently
            // added one, is deleted before the new bytes are added.
            rs = RecordStore.openRecordStore("Rikki", true);
            if (rs.getNumRecords() != 0) {
                rs.deleteRecord(rs.getNextRecordID() - 1);
            }
            byte[] s = os.toByteArray();
            rs.addRecord(s, 0, s.length);
            rs.closeRecordStore();
            dos.close();
            os.close();
        } catch (Exception e2) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e3) {
            }
            return;
        }
    }

    public static void loadSettings() {
        DataInputStream dis;
        byte[] s = null;
        try {
            // Reads the most recently added record; an empty store leaves the buffer null.
            RecordStore rs = RecordStore.openRecordStore("Rikki", true);
            if (rs.getNumRecords() != 0) {
                s = rs.getRecord(rs.getNextRecordID() - 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        try {
            // A null buffer makes the stream constructor throw, and the catch below keeps every
            // value unchanged. A short record also stops reading at the failing field, and values
            // read before it stay assigned.
            ByteArrayInputStream is = new ByteArrayInputStream(s);
            dis = new DataInputStream(is);
            musicEnabled = dis.readBoolean();
            vibrationEnabled = dis.readBoolean();
            RMCanvas.unlockedLevel = dis.readInt();
            RMCanvas.updateMaxLevel(RMCanvas.unlockedLevel);
            // A count above 0 means a saved game follows; every actor array is reallocated to
            // exactly that length, and maxActors is set to match.
            int enemyCount = dis.readInt();
            if (enemyCount > 0) {
                RMCanvas.playerScore = dis.readInt();
                RMCanvas.playerLives = dis.readInt();
                RMCanvas.stageNumber = dis.readInt();
                RMCanvas.continuesLeft = dis.readInt();
                RMCanvas.actorCount = dis.readByte();
                RMCanvas.bonusMode = dis.readBoolean();
                RMCanvas.lifeScore = dis.readInt();
                RMCanvas.maxActors = enemyCount;
                RMCanvas.posX = new int[enemyCount];
                RMCanvas.posY = new int[enemyCount];
                RMCanvas.actorTypes = new int[enemyCount];
                RMCanvas.actorHalfWidths = new int[enemyCount];
                RMCanvas.actorTimers = new byte[enemyCount];
                RMCanvas.actorStates = new int[enemyCount];
                RMCanvas.health = new int[enemyCount];
                RMCanvas.actorHalfHeights = new int[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    RMCanvas.posX[i] = dis.readInt();
                    RMCanvas.posY[i] = dis.readInt();
                    RMCanvas.actorTypes[i] = dis.readInt();
                    RMCanvas.actorHalfWidths[i] = dis.readInt();
                    RMCanvas.actorTimers[i] = dis.readByte();
                    RMCanvas.actorStates[i] = dis.readInt();
                    RMCanvas.health[i] = dis.readInt();
                    RMCanvas.actorHalfHeights[i] = dis.readInt();
                }
            }
            // The six high-score ranks are read whether or not a game was saved, so the record
            // layout stays fixed after the game block.
            for (int rank = 0; rank < 6; rank++) {
                RMCanvas.highScores[rank] = dis.readInt();
                RMCanvas.bonusHighScores[rank] = dis.readInt();
                RMCanvas.highScoreNames[rank] = dis.readUTF();
                RMCanvas.bonusHighScoreNames[rank] = dis.readUTF();
            }
            RMCanvas.bonusUnlocked = dis.readBoolean();
            dis.close();
            is.close();
        } catch (Exception e2) {
        }
    }

    public static final boolean[][] decodeBoolMap(byte[] mapData) {
        boolean[][] grid;
        int offset = 0;
        int i;
        int j;
        // one bit per cell; maps with fewer than 38 rows are aligned to the bottom,
        // narrow maps are centred in 30 columns
        if (RMCanvas.mapRows < 38) {
            // Grids are at least 30 columns wide; a narrower map is centred, for example 20
            // columns gives an offset of 5 and fills columns 5 to 24.
            if (RMCanvas.mapColumns > 29) {
                grid = new boolean[38][RMCanvas.mapColumns];
            } else {
                offset = (30 - RMCanvas.mapColumns) / 2;
                grid = new boolean[38][30];
            }
            // A short map fills the bottom of a 38-row grid: with mapRows 30, grid rows 8 to 37
            // take source rows 0 to 29, and rows 0 to 7 stay false.
            for (i = 38 - RMCanvas.mapRows; i < 38; i++) {
                for (j = 0; j < RMCanvas.mapColumns; j++) {
                    int index = ((i - 38) + RMCanvas.mapRows) * RMCanvas.mapColumns;
                    // Bits are packed row by row, least significant bit first: with 20 columns,
                    // row 1 column 3 is bit 23, which is byte 2, bit 7.
                    grid[i][j + offset] = ((mapData[(index + j) / 8] >> ((index + j) % 8)) & 1) > 0;
                }
            }
        } else {
            if (RMCanvas.mapColumns > 29) {
                grid = new boolean[RMCanvas.mapRows][RMCanvas.mapColumns];
            } else {
                offset = (30 - RMCanvas.mapColumns) / 2;
                grid = new boolean[RMCanvas.mapRows][30];
            }
            for (i = 0; i < RMCanvas.mapRows; i++) {
                for (j = 0; j < RMCanvas.mapColumns; j++) {
                    int index = i * RMCanvas.mapColumns;
                    grid[i][j + offset] = ((mapData[(index + j) / 8] >> ((index + j) % 8)) & 1) > 0;
                }
            }
        }
        return grid;
    }

    /**
     * Each row is reversed in place.
     */
    public static Image flipHorizontal(Image img) {
        System.out.println(new StringBuffer().append("w ").append(img).toString());
        int[] rgb = new int[img.getHeight() * img.getWidth()];
        System.out.println("1");
        try {
            // If getRGB fails, the buffer stays all zeros, so the result is a fully transparent
            // image of the same size.
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error 1 ").append(e.getMessage()).toString());
        }
        System.out.println("2");
        for (int row = 0; row < img.getHeight(); row++) {
            // Pixel col swaps with width-1-col: with width 5, columns 0 and 4 and columns 1 and 3
            // trade places, and the middle column stays put.
            for (int col = 0; col < img.getWidth() / 2; col++) {
                int aux = rgb[(img.getWidth() * row) + col];
                rgb[(img.getWidth() * row) + col] = rgb[(img.getWidth() * (row + 1)) - col - 1];
                rgb[((img.getWidth() * (row + 1)) - col) - 1] = aux;
            }
        }
        System.out.println("3");
        Image a2rgb = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
        System.out.println("4");
        return a2rgb;
    }

    public static Image flipVertical(Image img) {
        int[] rgb = new int[img.getHeight() * img.getWidth()];
        try {
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error 2 ").append(e.getMessage()).toString());
        }
        // Row r swaps with row height-1-r, and for an odd height the middle row is left as it is;
        // the RGB output keeps the source alpha.
        for (int row = 0; row < img.getHeight() / 2; row++) {
            for (int col = 0; col < img.getWidth(); col++) {
                int aux = rgb[(img.getWidth() * row) + col];
                rgb[(img.getWidth() * row) + col] = rgb[(img.getWidth() * ((img.getHeight() - row) - 1)) + col];
                rgb[((img.getWidth() * ((img.getHeight() - row) - 1)) + col)] = aux;
            }
        }
        return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
    }

    public static Image toGrayscale(Image img) {
        int[] rgb = new int[img.getHeight() * img.getWidth()];
        try {
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error 3 ").append(e.getMessage()).toString());
        }
        for (int row = 0; row < img.getHeight(); row++) {
            for (int col = 0; col < img.getWidth(); col++) {
                int p = rgb[(img.getWidth() * row) + col];
                // The three channels are averaged, lifted by 80 and capped at 255: 0xFF102030
                // gives (16+32+48)/3 + 80 = 112 for red and green.
                int gray = (p & 255) + ((p & 65280) >> 8) + ((p & 16711680) >> 16);
                gray /= 3;
                gray += 80;
                if (gray > 255) {
                    gray = 255;
                }
                // keeps alpha, blue channel is set to full
                rgb[(img.getWidth() * row) + col] = 255 | (gray << 8) | (gray << 16) | (-16777216 & p);
            }
        }
        return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
    }

    /**
     * Fills the parallel arrays fx (x), ft (top y) and fp (piece index) with the wall and floor
     * pieces around the level; the arrays must have room for every entry written, because only the
     * last entry is checked against maxFeatures.
     */
    public static final void buildLevelLayout(short[] fx, short[] ft, short[] fp, int maxFeatures) {
        int i;
        // left wall
        for (i = 0; i < ((RMCanvas.mapRows - 4) / 7) + 1; i++) {
            fx[i] = 0;
            // Left-wall pieces are 56 px apart and end 32 px above the bottom: with mapRows 40
            // there are 36/7 + 1 = 6 pieces, and piece i has its top at levelHeight - 368 + 56*i.
            ft[i] = (short) (RMCanvas.levelHeight - 32 - (((RMCanvas.mapRows - 4) / 7) + 1) * 8 * 7 + i * 8 * 7);
            fp[i] = 0;
        }
        // Piece 2 fills the lower-left corner, and a piece 14 floor tile is placed at x 0 with its
        // bottom on the level's bottom edge.
        fx[i] = 0;
        ft[i] = (short) (RMCanvas.levelHeight - 32);
        fp[i++] = 2;
        fx[i] = 0;
        ft[i] = (short) (RMCanvas.levelHeight - RMCanvas.tileImages[RMCanvas.tileSet][14].getHeight());
        fp[i++] = 14;
        // floor
        int j = i;
        // Floor tiles go every 32 px from x 32, up to mapColumns/4 of them, stopping before any
        // tile would start past the right corner's x.
        for (; i < j + (RMCanvas.mapColumns / 4); i++) {
            fx[i] = (short) (32 * ((i - j) + 1));
            if (fx[i] > RMCanvas.mapPixelWidth - RMCanvas.tileImages[RMCanvas.tileSet][2].getWidth()) {
                break;
            }
            ft[i] = (short) (RMCanvas.levelHeight - RMCanvas.tileImages[RMCanvas.tileSet][14].getHeight());
            fp[i] = 14;
        }
        // The right corner, piece 3, takes the current slot, so an x written just before the floor
        // loop's break is overwritten here.
        fx[i] = (short) (RMCanvas.mapPixelWidth - RMCanvas.tileImages[RMCanvas.tileSet][2].getWidth());
        ft[i] = (short) (RMCanvas.levelHeight - 32);
        fp[i++] = 3;
        // One extra floor tile is added at x (mapColumns/4)*32 when that x falls between the right
        // corner and the right wall, for example 224 for 30 columns.
        if (((RMCanvas.mapColumns / 4) * 4) * 8 > RMCanvas.mapPixelWidth - RMCanvas.tileImages[RMCanvas.tileSet][2].getWidth()
                && ((RMCanvas.mapColumns / 4) * 4) * 8 < RMCanvas.mapPixelWidth - RMCanvas.tileImages[RMCanvas.tileSet][0].getWidth()) {
            fx[i] = (short) (((RMCanvas.mapColumns / 4) * 4) * 8);
            ft[i] = (short) (RMCanvas.levelHeight - RMCanvas.tileImages[RMCanvas.tileSet][14].getHeight());
            fp[i++] = 14;
        }
        // right wall
        j = i;
        // Right-wall pieces mirror the left wall: the same count and spacing, at x mapPixelWidth
        // minus the width of piece 0.
        for (; i < j + ((RMCanvas.mapRows - 4) / 7) + 1; i++) {
            fx[i] = (short) (RMCanvas.mapPixelWidth - RMCanvas.tileImages[RMCanvas.tileSet][0].getWidth());
            ft[i] = (short) (RMCanvas.levelHeight - 32 - (((RMCanvas.mapRows - 4) / 7) + 1) * 8 * 7 + (i - j) * 8 * 7);
            fp[i] = 1;
        }
        // A last floor tile is written at the same x as the extra tile above, but only if the
        // index is still below maxFeatures.
        if (i < maxFeatures) {
            fx[i] = (short) (((RMCanvas.mapColumns / 4) * 4) * 8);
            ft[i] = (short) (RMCanvas.levelHeight - RMCanvas.tileImages[RMCanvas.tileSet][14].getHeight());
            fp[i] = 14;
        }
    }

    public static final String padNumber(int value) {
        // Left-pads with zeros to six characters, so 4271 becomes "004271"; a value with six or
        // more digits is returned unchanged.
        int len = 6 - String.valueOf(value).length();
        String padded = "";
        for (int i = 0; i < len; i++) {
            padded = new StringBuffer().append(padded).append("0").toString();
        }
        return new StringBuffer().append(padded).append(value).toString();
    }

    public static int loadImages(GameMIDlet midlet, String resourcePath, Image[] imageArray) {
        InputStream is = midlet.getClass().getResourceAsStream(resourcePath);
        DataInputStream dis = new DataInputStream(is);
        try {
            // reads length-prefixed images until the end of the stream
            while (true) {
                // The stream is a series of int lengths, each followed by that many bytes of
                // encoded image; a non-positive length skips decoding but still advances the
                // counter.
                int len = dis.readInt();
                if (len > 0) {
                    byte[] dat = new byte[len];
                    for (int i = 0; i < len; i++) {
                        dat[i] = dis.readByte();
                    }
                    // Images go into imageArray at the shared load counter, not at a local index,
                    // so the array must be large enough for the counter's value.
                    imageArray[RMCanvas.loadCounter] = Image.createImage(dat, 0, dat.length);
                }
                RMCanvas.loadCounter++;
                midlet.canvas.repaint();
                midlet.canvas.serviceRepaints();
                // While the counter is below 40, every loaded image is followed by its mirrored
                // copy: starting at 0, images land at 0, 2, 4 and their mirrors at 1, 3, 5.
                if (RMCanvas.loadCounter < 40) {
                    imageArray[RMCanvas.loadCounter] = flipHorizontal(imageArray[RMCanvas.loadCounter - 1]);
                    RMCanvas.loadCounter++;
                }
            }
        } catch (EOFException eof) {
            try {
                dis.close();
            } catch (Exception e) {
            }
        } catch (Exception e2) {
        }
        // Reaching the end of the stream ends the loop normally; the returned value is the counter
        // after the last image, its mirror and any progress steps added.
        return RMCanvas.loadCounter;
    }
}
