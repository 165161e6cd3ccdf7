/*
 * Draws every screen of the game on a fixed 240-pixel-wide MIDP Canvas, picking the screen by the
 * static byte anchorMode: soft-key prompts, a scrolling title background, a loading bar, a level
 * intro panel, the in-game scene with a following camera and HUD, and a linked menu list. All
 * state lives in static fields that other classes set, and paint reads them; paint also advances a
 * few animation counters (particle paths, hit frames, blink timers) itself, so their speed follows
 * the repaint rate. The actor helpers keep parallel per-slot arrays, and spawnActor is the entry
 * that allocates a slot and then overrides its size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RMCanvas extends Canvas {

	public String message = "";
	public static boolean running = false;
	public static int level;
	public static int frameCount;
	private static int loadPercent = 0;
	/**
	 * Links each menu entry to the next one; paint follows these links from cameraX for cursorPos
	 * entries.
	 */
	public static int[] nextIndex;
	public static int[] flags;
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int cursorPos = 0;
	private static int menuOffsetY = 0;
	private static int blinkTimer = 0;
	private static int flashCountdown = 0;
	public static int bonus2;
	public static int cameraOffsetY2;
	public static int[] animOffsetX;
	public static int[] animOffsetY;
	public static int[] animFrameOrder;
	public static int currentLevel;
	public static int fadeStep;
	public static Image[] sprites;
	public static int blockSize;
	public static int levelIndex;
	private static boolean isLevelComplete;
	public static int levelIndex2;
	private static Image backgroundImage;
	private static int animTimer;
	private static boolean bulletTime;
	public static int status;
	/**
	 * Screen selector read by paint: 10, 6/7, 3, 0/1, 2/5/8, 9 and 4/5 each draw a different
	 * screen.
	 */
	private static byte anchorMode;
	private static int[] blockX;
	private static int[] blockY;
	private static int blockCount;
	public static int[] posX;
	public static int[] posY;
	public static int[] halfWidths;
	public static int[] health;
	private static int comboTimer;
	private static int ladderTop;
	private static int bossHealth;
	private static int[] bossPath;
	public static int ejectX;
	public static int ejectY;
	private static int[][] curveTables;
	private static int[][] rotationOffsets;
	public static byte attackCooldown;
	private static int footRightX;
	private static int footRightY;
	private static int hitFrame;
	private static int footLeftX;
	private static int footLeftY;
	private static int hitFrame2;
	private static int airTime2;
	private static byte difficultyLevel;
	/**
	 * Holds each actor's half height. The sizing methods set it and initActorSizes adds it to
	 * posY.
	 */
	public static int[] actorXs;
	public static int[] actorTypes;
	public static int[] actorHealth;
	public static byte[] actorAnimFrames;
	public static byte actorCount;
	public static int maxActors;
	public static int cameraOffsetX;
	private static int cameraOffsetY;
	private static byte[] flameFrames;
	private static byte[] flameFramesB;
	private static int fadeSpeed;
	public static int frameCounter;
	/**
	 * Parallel obstacle arrays. paint scans them in index order and expects ascending x, with
	 * fadeSpeed as the number of entries.
	 */
	private static short[] obstacleX;
	private static short[] obstacleY;
	private static short[] obstacleType;
	public static Image[][] levelImages;
	public static Image[][][] animImages;
	public static Image[][] actorImages;
	private static byte[][] animFrameCounts;
	public static int currentTheme;
	public static short mapPixelWidth;
	public static short mapPixelHeight;
	/**
	 * Only the height is a field; every width in paint is the literal 240.
	 */
	public static int screenHeight = 320;
	public static int barLength;

	public final void paint(Graphics g) {

		// Prompt screen: a soft-key bar with one label at the left edge and one right-aligned by
		// subtracting its width from 240.
		if (anchorMode == 10) {
			GameGraphics.drawSoftKeyBar(g, 0, false);
			TextRenderer.drawText(TextRenderer.strings[39][0], 0, screenHeight - TextRenderer.imageOffsets[0],
					0, 0, g);
			TextRenderer.drawText(TextRenderer.strings[40][0], 240 - TextRenderer.textWidth(TextRenderer.strings[40][0], 0, 0),
					screenHeight - TextRenderer.imageOffsets[0], 0, 0, g);
			return;
		}

		// The background scrolls by frameCounter % 128, and the second translate undoes the first.
		// With frameCounter 200 the origin moves by -56 and then back by +56, because Java's %
		// keeps the sign, so -200 % 128 is -72.
		if (anchorMode == 7 || anchorMode == 6) {
			g.translate(-128 + frameCounter % 128, 0);
			GameGraphics.drawBackground(g, -128 + frameCounter % 128, 0);
			g.translate(-frameCounter % 128 + 128, 0);
			GameGraphics.drawSoftKeyBar(g, 0, false);
			TextRenderer.drawText(TextRenderer.strings[37][0], 240 - TextRenderer.textWidth(TextRenderer.strings[37][0], 0, 0),
					screenHeight - TextRenderer.imageOffsets[0], 0, 0, g);
			return;
		}

		if (anchorMode == 3) {

			g.setColor(0);
			g.fillRect(0, 0, 240, screenHeight);
			g.drawImage(backgroundImage, 120, screenHeight / 2, 3);

			// Loading bar. fadeStep + 1 out of 96 sets both the width and the colour. At fadeStep
			// 47 the bar is 100 px wide and its green and blue are 128. At 95 it is the full 200
			// px and pure red, inside the 204x8 outline.
			g.setColor(255, 255 - (255 * (fadeStep + 1)) / 96,
					255 - (255 * (fadeStep + 1)) / 96);
			g.fillRect(20, screenHeight - 20, 200 * (fadeStep + 1) / 96, 5);
			g.setColor(0xffffff);
			g.drawRect(18, screenHeight - 22, 204, 8);
			return;
		}

		if (anchorMode == 0 || anchorMode == 1) {
			g.setColor(0);
			g.fillRect(0, 0, 240, screenHeight);
			g.setColor(0xffffff);

			GameGraphics.drawPanel(g, 120, 160, 0);

			// frameCounter % 4 indexes both flame tables, so each needs at least four entries.
			g.drawImage(sprites[flameFrames[frameCounter % 4]], 120,
					screenHeight / 2 + 1 - 20, 17);
			g.drawImage(sprites[flameFramesB[frameCounter % 4]], 120,
					screenHeight / 2 - 12 - 20, 17);

			String text;
			// The level label appends |(levelIndex2 - 30) % 14|, so levelIndex2 35 shows 5.
			String text2 = new StringBuffer().append(TextRenderer.strings[43][0])
					.append("  ")
					.append(
							String.valueOf(Math.abs((levelIndex2 - 30) % 14)))
					.toString();
			// Below 51, a multiple of 13 after subtracting 30 swaps in strings[64] instead, for
			// example at 43.
			if (levelIndex2 < 51 && (levelIndex2 - 30) % 13 == 0) {
				text2 = TextRenderer.strings[64][0];
			}

			text = levelIndex2 == 57 ? TextRenderer.strings[39][0] : TextRenderer.strings[20][0];
			// "240 - w >> 1" parses as (240 - w) >> 1 because subtraction binds tighter than
			// shift, which centres the text.
			TextRenderer.drawText(text, 240 - TextRenderer.textWidth(text, 0, 0) >> 1, screenHeight / 2,
					0, 0, g);

			// Levels 51 and 57 get no second line. Other values of 51 or more show strings[52].
			if (levelIndex2 != 51 && levelIndex2 != 57) {
				TextRenderer.drawText(levelIndex2 < 51 ? text2 : TextRenderer.strings[52][0],
						240 - TextRenderer.textWidth(levelIndex2 < 51 ? text2 : TextRenderer.strings[52][0],
								0, 0) >> 1,
						screenHeight / 2 + 15, 0, 0, g);
			}

			String text1;
			// Mode 1 returns on odd frames before the last line is drawn, so strings[44] flashes.
			// Mode 0 shows loadPercent followed by " %".
			if (anchorMode == 1) {
				if (frameCounter % 2 != 0) {
					return;
				}
				text = TextRenderer.strings[44][0];
				text1 = TextRenderer.strings[44][0];
			} else {
				text1 = text = new StringBuffer().append(
						String.valueOf(loadPercent)).append(" %").toString();
			}

			TextRenderer.drawText(text, 240 - TextRenderer.textWidth(text1, 0, 0) >> 1,
					screenHeight / 2 + 30, 0, 0, g);
			return;
		} else {
			int x;
			int xPos;
			int type;
			String text;
			int i, j, k;
			int pos;

			if (anchorMode == 2 || anchorMode == 5 || anchorMode == 8) {

				// The player is kept at screen x 120 except near the map edges. With mapPixelWidth
				// 1000: posX 100 gives 0, posX 500 gives -380, and posX 950 is clamped to -760.
				cameraOffsetX = posX[0] > 120 ? ((posX[0] < mapPixelWidth
						- 120) ? (-posX[0] + 120)
						: (-mapPixelWidth + 240)) : 0;

				// A nonzero cameraOffsetY2 replaces the computed horizontal offset outright.
				if (cameraOffsetY2 != 0) {
					cameraOffsetX = cameraOffsetY2;
				}

				// The view is centred vertically and clamped only at the map bottom. With
				// screenHeight 320 and mapPixelHeight 640, posY 200 gives -40 and posY 600 gives
				// -320.
				cameraOffsetY = ((posY[0] < mapPixelHeight - screenHeight / 2) ? (-posY[0] + screenHeight / 2)
						: (-mapPixelHeight + screenHeight));

				// Drawing now uses world coordinates until the reverse translate after the scene.
				g.translate(cameraOffsetX, cameraOffsetY);
				GameGraphics.drawBackground(g, cameraOffsetX, cameraOffsetY);

				if (levelImages != null) {
					// skip the obstacles left of the visible area
					for (i = 0; obstacleX[i] < -cameraOffsetX - 32; i++)
						;
					// The scan above finds the first obstacle no more than 32 px left of the view,
					// which holds only because obstacles are sorted by x.
					xPos = i;
					for (i = xPos; i < fadeSpeed; i++) {

						x = obstacleX[i];
						type = obstacleType[i];

						// With the same sort order, the first obstacle past the right edge ends
						// the loop.
						if (x > 240 - cameraOffsetX)
							break;

						// Vertical cull. The 56 px margin above lets tall obstacles that are
						// anchored at the top still show.
						if (obstacleY[i] > -cameraOffsetY - (32 + 24)
								&& obstacleY[i] < -cameraOffsetY + screenHeight) {

							// types from 64 on are animated
							if (type < 64)
								g.drawImage(levelImages[currentTheme][type],
										x, obstacleY[i], 0x00000014);
							else
								g.drawImage(
										animImages[currentTheme][type - 64][frameCounter
												% animFrameCounts[currentTheme][type - 64]],
										x, obstacleY[i], 0x00000014);

						}
					}

					// Each block draws sprite 52 four pixels lower and sprite 56 bobbing one pixel
					// on alternate frames, both anchored BOTTOM|HCENTER.
					for (i = 0; i < blockCount; i++) {
						g.drawImage(sprites[52], blockX[i], blockY[i] + 4, 0x00000021);

						g.drawImage(sprites[56], blockX[i], blockY[i] + (frameCounter % 2), 0x00000021);
					}

					// Six particles are drawn while comboTimer is positive. The sign of bossHealth
					// picks their motion: 0 rises 16 px a frame at x comboTimer + 4i and wraps to
					// the map bottom; positive moves right and wraps to 0; negative moves left and
					// wraps to the map width. Position % 3 picks the frame.
					if (comboTimer > 0) {
						if (bossHealth == 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[currentTheme][0][bossPath[i] % 3],
										comboTimer + (i << 2), bossPath[i], 3);
								bossPath[i] -= 16;
								if (bossPath[i] < 0) {
									bossPath[i] = mapPixelHeight;
								}
							}
						} else if (bossHealth > 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[currentTheme][0][bossPath[i] % 3],
										bossPath[i], ladderTop + (i << 2), 3);
								bossPath[i] += 16;
								if (bossPath[i] > mapPixelWidth) {
									bossPath[i] = 0;
								}
							}
						} else if (bossHealth < 0) {
							for (i = 0; i < 6; i++) {
								g.drawImage(
										animImages[currentTheme][0][bossPath[i] % 3],
										bossPath[i], ladderTop + (i << 2), 3);
								bossPath[i] -= 16;
								if (bossPath[i] < 0) {
									bossPath[i] = mapPixelWidth;
								}
							}
						}
					}

					if (currentLevel < 0) {
						drawSprites(g);

						// A four-frame effect at footRight steps 4 px right each paint.
						// isLevelComplete picks sprite 51 instead of 41 to 44, and the flag is
						// cleared once the count reaches 4.
						if (hitFrame < 4) {

							if (isLevelComplete) {

								g.drawImage(
										sprites[51],
										footRightX - 2 + ((hitFrame) << 2),
										footRightY, 0x00000024);

							} else {

								g.drawImage(
										sprites[41 + (hitFrame)],
										footRightX + ((hitFrame) << 2),
										footRightY, 0x00000024);

							}

							hitFrame++;

						} else
							isLevelComplete = false;

						// The mirror of the right-hand effect: sprites 37 to 40 step 4 px left,
						// anchored BOTTOM|RIGHT.
						if (hitFrame2 < 4) {

							if (isLevelComplete) {

								g.drawImage(
										sprites[49 + 1],
										footLeftX + 2 + -((hitFrame2) << 2),
										footLeftY,
										Graphics.BOTTOM | Graphics.RIGHT);

							} else {

								g.drawImage(
										sprites[37 + (hitFrame2)],
										footLeftX + -((hitFrame2) << 2),
										footLeftY,
										Graphics.BOTTOM | Graphics.RIGHT);

							}

							hitFrame2++;

						} else
							isLevelComplete = false;

						// Ten particles follow per-index offset tables by attackCooldown, so each
						// table needs 10 rows of at least 20 columns. The sprite is 21, 22 or 23
						// for cooldowns 0–6, 7–13 and 14–19.
						if (attackCooldown < 20) {
							for (i = 0; i < 10; i++) {
								g.drawImage(sprites[21 + attackCooldown / 7],
										ejectX + curveTables[i][attackCooldown],
										ejectY + actorXs[0]
												+ rotationOffsets[i][attackCooldown],
										3);
							}
						}
					}
				}

				// Undoes the camera so the HUD below draws in screen coordinates.
				g.translate(-cameraOffsetX, -cameraOffsetY);

				if (levelIndex2 > 50) {
					if (currentLevel < 0) {
						TextRenderer.drawText(
								text = TextRenderer.strings[55][0],
								240 - TextRenderer.textWidth(text, 0, 0),
								screenHeight - TextRenderer.imageOffsets[0], 0, 0, g);

					}
					// A bonus2 of 6 draws the soft-key bar shifted by -30 with strings[56] at the
					// left.
					if (bonus2 == 6) {
						GameGraphics.drawSoftKeyBar(g, -30, true);
						TextRenderer.drawText(text = TextRenderer.strings[56][0], 0, screenHeight
								- TextRenderer.imageOffsets[0], 0, 0, g);
					}
				}

				if (currentLevel > 0) {
					GameGraphics.drawSoftKeyBar(g, 0, false);

					TextRenderer.drawText(TextRenderer.strings[44][0], 120 - (TextRenderer.textWidth(TextRenderer.strings[44][0],
							0, 0) >> 1),
							screenHeight
							- TextRenderer.imageOffsets[0], 0, 0, g);

				}

				// The HUD shows sprite 24 with the blockSize count at the top left and levelIndex
				// right-aligned at x 235. Its width w is reused to place the bar below it.
				g.drawImage(sprites[24], 5, 5,
						Graphics.TOP | Graphics.LEFT);
				TextRenderer.drawText(new StringBuffer().append("").append(blockSize).toString(),
						17, 8, 1, 2, g);

				int w = TextRenderer.textWidth(GameGraphics.formatNumber(levelIndex), 1,
						0);
				TextRenderer.drawText(GameGraphics.formatNumber(levelIndex), 235 - w, 8,
						1, 0, g);

				// Icon 2 takes priority over icon 1 when both timers are above 1.
				if (animTimer > 1) {
					g.drawImage(GameGraphics.icons[2], 40, 15, 3);
				} else if (airTime2 > 1) {
					g.drawImage(GameGraphics.icons[1], 40, 15, 3);
				}

				if (bulletTime) {
					// Health above 100 is shown less 100, then doubled into pixels. Health 110
					// draws 20 px and health 40 draws 80 px, starting under the number.
					barLength = health[1] > 100 ? (health[1] - 100) : health[1];
					barLength *= 2;

					if (barLength > 0) {
						g.setColor(0xff0000);
						g.fillRect(236 - w, 17, barLength, 3);
						g.setColor(0);
						g.drawRect(236 - w, 17, barLength, 3);
					}
				}

				if (currentLevel < 0 && levelIndex2 < 51
						&& anchorMode == 2) {
					g.drawImage(sprites[57], 240 - 2, screenHeight - 2,
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// The centred strings[75] shows only when level % 4 is 2 or 3, so it blinks if
				// level counts up.
				if (level % 4 > 1)
					TextRenderer.drawText(TextRenderer.strings[75][0],
							(240 - TextRenderer.textWidth(TextRenderer.strings[75][0], 0, 0)) / 2,
							(screenHeight - TextRenderer.imageOffsets[0])
									/ 2, 0, 0, g);

			}

			// Mode 8 arrives here after drawing the game scene, so its labels overlay the scene.
			// Mode 9 draws the scrolling background and advances frameCounter itself when running
			// is false.
			if (anchorMode == 9 || anchorMode == 8) // level winner
			{
				if (anchorMode == 9) {
					g.translate(-128 + frameCounter % 128, 0);
					GameGraphics.drawBackground(g, -128 + frameCounter % 128, 0);
					g.translate(-frameCounter % 128 + 128, 0);

					if (!running)
						frameCounter++;
				}
				GameGraphics.drawSoftKeyBar(g, 0, false);
				String text1 = TextRenderer.strings[32][0];

				text = TextRenderer.strings[33][0];
				TextRenderer.drawText(text1, 0, screenHeight - TextRenderer.imageOffsets[0], 0, 0, g);
				TextRenderer.drawText(text, 240 - TextRenderer.textWidth(TextRenderer.strings[33][0], 0, 0),
						screenHeight - TextRenderer.imageOffsets[0], 0, 0, g);
			} else if (anchorMode == 4 || anchorMode == 5) {
				// Centres cursorPos rows of 15 px. With screenHeight 320 and 4 entries, the offset
				// is (320 - 60) >> 1 = 130, minus the font offset.
				menuOffsetY = ((screenHeight - cursorPos * 15) >> 1)
						- TextRenderer.imageOffsets[0];

				if (anchorMode == 4) {
					g.translate(-128 + frameCounter % 128, 0);
					GameGraphics.drawBackground(g, -128 + frameCounter % 128, 0);
					g.translate(-frameCounter % 128 + 128, 0);
				}

				g.drawImage(GameGraphics.dp[0], 120, 10, 0x00000011);
				GameGraphics.drawPanel(g, cursorPos * 15, 160,
						0x00000025);

				TextRenderer.drawText(text = TextRenderer.strings[36][0], 0, screenHeight
						- TextRenderer.imageOffsets[0], 0, 0, g);

				// The right soft label appears only when the list does not start at entry 0.
				if (cameraX != 0) {
					TextRenderer.drawText(text = TextRenderer.strings[37][0], 240
							- TextRenderer.textWidth(text, 0, 0), screenHeight
							- TextRenderer.imageOffsets[0], 0, 0, g);
				}

				// Walks the linked list from cameraX. The entry equal to cameraY gets the cursor.
				pos = cameraX;

				for (i = 0; i < cursorPos; i++) {
					if (cameraY == pos) // cursor
					{
						// A running flash counts down and holds blinkTimer at 0. Reaching 4 ends
						// it, so 7 goes 6, 5, 4 and then 0. Idle frames count blinkTimer up.
						if (flashCountdown > 0) {
							flashCountdown--;
							blinkTimer = 0;
							if (flashCountdown == 4) {
								flashCountdown = 0;
							}
						} else {
							blinkTimer++;
						}

						// jitter the cursor now and then
						k = 0;
						// For blinkTimer % 40 of 31 to 39, k from nextRandom(3) - 1 shifts the
						// cursor by k horizontally and 2k vertically.
						if (blinkTimer % 40 > 30) {
							k = nextRandom(3) - 1;
						}

						// menu cursors next to the text
						g.drawImage(
								GameGraphics.dp[1],
								((240 - TextRenderer.textWidth(
										new StringBuffer()
												.append(TextRenderer.strings[pos][0])
												.append(GameGraphics.menuSuffix(pos))
												.toString(),
										0, 0)) >> 1)
										- 22 + k,
								15 * (i + 1)
										+ menuOffsetY
										+ 34
										- 13 + k
										* 2,
								0x00000014);

						// The second cursor layer picks its frame from
						// animFrameOrder[flashCountdown] and its offsets from index minus one, so
						// the order values must be 1 or greater.
						g.drawImage(
								GameGraphics.dp[1 + (animFrameOrder[flashCountdown])],
								((240 - TextRenderer.textWidth(
										new StringBuffer()
												.append(TextRenderer.strings[pos][0])
												.append(GameGraphics.menuSuffix(pos))
												.toString(),
										0, 0)) >> 1)
										- 22
										+ animOffsetX[animFrameOrder[flashCountdown] - 1]
										+ k,
								15
										* (i + 1)
										+ menuOffsetY
										+ 34
										- 13
										+ animOffsetY[animFrameOrder[flashCountdown] - 1]
										+ k * 2,
								0x00000014);

					}

					text = null;
					// draw menu text
					TextRenderer.drawText(
							new StringBuffer().append(
									TextRenderer.strings[pos][0]).append(
									GameGraphics.menuSuffix(pos)).toString(),
							240
									- TextRenderer.textWidth(
											new StringBuffer()
													.append(TextRenderer.strings[pos][0])
													.append(GameGraphics.menuSuffix(pos))
													.toString(),
											0, 0) >> 1,
							15 * (i + 1) + menuOffsetY + 34, 0, 0,
							g);

					// strike through disabled entries
					if (flags[pos] == 0) {
						g.setColor(0xffffff);
						g.setClip(0, 0, 240, screenHeight);
						for (j = 0; j < 6; j++) {

							g.drawLine(
									240
											- TextRenderer.textWidth(
													new StringBuffer()
															.append(TextRenderer.strings[pos][0])
															.append(GameGraphics.menuSuffix(pos))
															.toString(),
													0, 0) >> 1,
									15 * (i + 1) + menuOffsetY + 34 + j
											* 2 + 1,
									(240
											- TextRenderer.textWidth(
													new StringBuffer()
															.append(TextRenderer.strings[pos][0])
															.append(GameGraphics.menuSuffix(pos))
															.toString(),
													0, 0) >> 1)
											+ TextRenderer.textWidth(
													new StringBuffer()
															.append(TextRenderer.strings[pos][0])
															.append(GameGraphics.menuSuffix(pos))
															.toString(),
													0, 0),
									15 * (i + 1) + menuOffsetY + 34 + j
											* 2 + 1);

						}
					}

					// Moves to the linked next entry.
					pos = nextIndex[pos];
				}
			}
		}

	}

	/**
	 * Sizes one actor from the first image of its type (type - 128, so types start at 128). Both
	 * half sizes have a floor of 8, and types 154/155 add 2 after that floor, giving at least 10.
	 * Types 134/135 are fixed at a half height of 10.
	 */
	private static void updateActorSize(int index) {
		halfWidths[index] = actorImages[actorTypes[index] - 128][0].getWidth() >> 1;
		actorXs[index] = actorImages[actorTypes[index] - 128][0].getHeight() >> 1;
		if (actorXs[index] < 8) {
			actorXs[index] = 8;
		}
		if (actorTypes[index] == 154 || actorTypes[index] == 155) {
			actorXs[index] += 2;
		}
		if (halfWidths[index] < 8) {
			halfWidths[index] = 8;
		}
		if (actorTypes[index] == 134 || actorTypes[index] == 135) {
			actorXs[index] = 10;
		}
	}

	/**
	 * The height comes before the width. Height 30 and width 20 give half height 15 and half width
	 * 10.
	 */
	private static void setActorSize(int index, int height, int width) {
		halfWidths[index] = width >> 1;
		actorXs[index] = height >> 1;
	}

	// sizes the active actors from their images and moves them to their centres
	private static void initActorSizes() {
		// Starts at slot 1 and sizes only live actors, then shifts them from a top-left to a
		// centre position. With width 24, posX 100 becomes 112. A second call would shift them
		// again. The 134/135 override applies even to dead slots.
		for (int i = 1; i < actorCount; i++) {
			if (actorHealth[i] != 0) {
				halfWidths[i] = actorImages[actorTypes[i] - 128][0].getWidth() >> 1;
				actorXs[i] = actorImages[actorTypes[i] - 128][0].getHeight() >> 1;
				if (actorXs[i] < 8) {
					actorXs[i] = 8;
				}
				if (actorTypes[i] == 154 || actorTypes[i] == 155) {
					actorXs[i] += 2;
				}
				if (halfWidths[i] < 8) {
					halfWidths[i] = 8;
				}
				posX[i] += halfWidths[i];
				posY[i] += actorXs[i];
			}
			if (actorTypes[i] == 134 || actorTypes[i] == 135) {
				actorXs[i] = 10;
			}
		}
	}

	// finds a free actor slot and sets it up; returns -1 if none is left
	private static byte allocateActor(int x, int y, int type) {
		// A difficultyLevel other than -1 is a reserved slot that is used once and then cleared.
		// Otherwise the first slot with zero actorHealth is reused, and a new slot is appended
		// only while actorCount is below maxActors.
		byte slot = -1;
		if (difficultyLevel == -1) {
			for (byte k = 0; k < actorCount; k++) {
				if (actorHealth[k] == 0) {
					slot = k;
					break;
				}
			}
		} else {
			slot = difficultyLevel;
			difficultyLevel = -1;
		}
		if (slot == -1 && actorCount < maxActors) {
			slot = actorCount;
			actorCount++;
		}
		if (slot != -1) {
			posX[slot] = x;
			posY[slot] = y;
			actorTypes[slot] = type;
			actorHealth[slot] = 1;
			actorAnimFrames[slot] = 0;
			// When type is 0, the sizes are written at index 0, not at the slot, from sprites[0],
			// with 2 added to the half height.
			if (type == 0) {
				halfWidths[type] = sprites[0].getWidth() / 2;
				actorXs[type] = sprites[0].getHeight() / 2 + 2;
			}
			initActorHealth(type, slot);
		}
		return slot;
	}

	private static void initActorHealth(int type, int index) {
		int value;
		// Listed types start with 5 hit points and 164/165/174 with 110; the HUD bar then draws
		// 110 as 20 px. All other types start with 1.
		if (type == 138 || type == 139 || type == 144 || type == 145 || type == 156 || type == 157
				|| type == 162 || type == 163) {
			value = 5;
		} else if (type == 164 || type == 165 || type == 174) {
			value = 110;
		} else {
			value = 1;
		}
		health[index] = value;
	}

	public static byte spawnActor(int x, int y, int type, int height, int width) {
		byte slot;
		// Callers must check for -1, which means no slot was free. On success the given dimensions
		// replace any size allocateActor set.
		if (-1 != (slot = allocateActor(x, y, type))) {
			setActorSize(slot, height, width);
		}
		return slot;
	}

}
