/*
 * Loads packed images, glyph tables and one section of text and layout data from one resource
 * stream into static arrays, then draws and measures strings with those glyphs. load must run
 * first, since drawText and textWidth index images, fontHeights, charMaps and charOffsets by font
 * number, one font per packed image. A glyph is found by linear search of its font's char map;
 * that index picks a start offset, and the next offset bounds its width.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
    /**
     * clipTop and clipBottom bound the vertical band drawText paints into; glyph pixels outside it
     * are clipped.
     */
    public static int clipTop;
    public static int clipBottom;
   /**
    * strings, types, params and regions hold the entries of the last section load read, by entry
    * number; text entries fill strings, the rest fill the other three.
    */
   public static String[][] strings;
   public static int[][][] regions;
   private static char[][] charMaps;
   private static int[][] charOffsets;
   public static Image[] images;
   public static int[] fontHeights;
   private static int[] types;
   private static int[] params;

   static {
      clipTop = 0;
      // Read from RMCanvas.screenHeight once, when this class is first initialised.
      clipBottom = RMCanvas.screenHeight;
   }

   public static void load(MIDlet midlet, String sectionName, boolean keepImages) {
      DataInputStream dis = null;
      try {
         dis = new DataInputStream(midlet.getClass().getResourceAsStream("resources.bin"));
         int imageCount = dis.readInt();
         images = new Image[imageCount];

         for (int i = 0; i < imageCount; i++) {
            byte[] data = new byte[dis.readInt()];

            for (int j = 0; j < data.length; j++) {
               data[j] = dis.readByte();
            }

            Image img = Image.createImage(data, 0, data.length);
            // Each image is still decoded to advance the stream; with keepImages false its slot
            // stays null.
            if (keepImages) {
               images[i] = img;
            }
         }

         // A null section skips all font and text data, and also the System.gc call at the end.
         if (sectionName == null) {
            dis.close();
            return;
         }

         fontHeights = new int[imageCount];
         charMaps = new char[imageCount][];
         charOffsets = new int[imageCount][];

         for (int i = 0; i < imageCount; i++) {
            fontHeights[i] = dis.readInt();
            int offsetCount = dis.readInt();
            charOffsets[i] = new int[offsetCount];

            for (int j = 0; j < offsetCount; j++) {
               charOffsets[i][j] = dis.readInt();
            }

            int mapCount = dis.readInt();
            charMaps[i] = new char[mapCount];

            for (int j = 0; j < mapCount; j++) {
               charMaps[i][j] = (char)(dis.readChar() ^ j);
            }
         }

         int sectionCount = dis.readInt();

         for (int s = 0; s < sectionCount; s++) {
            String name = dis.readUTF();
            int stringCount = dis.readInt();
            // These arrays are replaced for every section, so afterwards they hold the matching
            // section, or the last one if no name matched.
            strings = new String[stringCount][];
            types = new int[stringCount];
            params = new int[stringCount];
            regions = new int[stringCount][][];

            for (int i = 0; i < stringCount; i++) {
               int type = dis.readInt();
               // Types 0 and 1 are text lists; any other type is stored minus two (5 becomes 3),
               // followed by one int param and a list of int arrays.
               if (type != 0 && type != 1) {
                  types[i] = type - 2;
                  params[i] = dis.readInt();
                  int regionCount = dis.readInt();
                  regions[i] = new int[regionCount][];

                  for (int r = 0; r < regionCount; r++) {
                     int paramCount = dis.readInt();
                     regions[i][r] = new int[paramCount];

                     for (int p = 0; p < paramCount; p++) {
                        regions[i][r][p] = dis.readInt();
                     }
                  }
               } else {
                  int strCount = dis.readInt();
                  strings[i] = new String[strCount];

                  for (int r = 0; r < strCount; r++) {
                     strings[i][r] = new String(decodeChars(dis.readUTF()));
                  }
               }
            }

            if (name.equals(sectionName)) {
               break;
            }
         }

         dis.close();
      } catch (Exception e) {
         try {
            if (dis != null) {
               dis.close();
            }
         } catch (Exception e2) {
         }
      }

      System.gc();
   }

   // Each char is XORed with its index
   private static char[] decodeChars(String encoded) {
      char[] result = new char[encoded.length()];
      char i = 0;

      while (i < encoded.length()) {
         result[i] = (char)(encoded.charAt(i) ^ i);
         i++;
      }

      return result;
   }

   public static void drawText(String text, int x, int y, int fontIndex, int spacing, Graphics g) {
      int imgWidth = images[fontIndex].getWidth();

      for (int i = 0; i < text.length(); i++) {
         int charIdx;
         for (charIdx = 0; charIdx < charMaps[fontIndex].length && charMaps[fontIndex][charIdx] != text.charAt(i); charIdx++) {
         }

         // Offsets count pixels row by row through the image. Example: image 100 wide, offset 230
         // gives row 2, column 30, so the image is drawn 30 left and two font heights up, putting
         // that glyph at x - i.
         int srcX = charOffsets[fontIndex][charIdx];
         int charW = charOffsets[fontIndex][charIdx + 1] - srcX;
         int row = srcX / imgWidth;
         int col = srcX - row * imgWidth;
         int clipYT;
         int clipYB;
         if ((clipYT = y) < clipTop) {
            clipYT = clipTop;
         }

         if ((clipYB = y + fontHeights[fontIndex]) > clipBottom) {
            clipYB = clipBottom;
         }

         // This test does not depend on the glyph, so either every glyph is drawn and advanced or
         // none is.
         if (clipYT < clipBottom) {
            // Shifting each glyph left by its index makes the gap spacing - 1, as in textWidth
            g.setClip(x - i, clipYT, charW, clipYB - clipYT);
            g.drawImage(images[fontIndex], x - col - i, y - row * fontHeights[fontIndex], 20);
            x += charW + spacing;
         }
      }

      // Resets to a clip 240 wide and screen-tall, discarding any clip the caller had set.
      g.setClip(0, 0, 240, RMCanvas.screenHeight);
   }

   /**
    * Sums glyph widths with spacing - 1 between them, matching drawText's advance. Example: widths
    * 5 and 7 with spacing 2 give 5 + 1 + 7 = 13; an empty string returns 1 - spacing.
    */
   public static int textWidth(String text, int fontIndex, int spacing) {
      int gap = spacing - 1;
      int total = 0;

      for (int i = 0; i < text.length(); i++) {
         int charIdx = 0;

         for (charIdx = 0; charIdx < charMaps[fontIndex].length && charMaps[fontIndex][charIdx] != text.charAt(i); charIdx++) {
         }

         total = total + (charOffsets[fontIndex][charIdx + 1] - charOffsets[fontIndex][charIdx]) + gap;
      }

      return total - gap;
   }
}
