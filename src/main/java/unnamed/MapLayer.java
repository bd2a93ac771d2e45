/*
 * Loads a multi-layer tile map with its placed object sprites and per-frame drawing metrics, and
 * renders it in isometric projection onto a 128 by 128 area. render draws the visible diamond
 * tiles of the current layer from a sheet, then renderSprites draws that layer's objects and
 * inserts the player once, so they overlap in depth order. setLayer loads the object images for
 * the layer's frame range, and isWalkable answers the movement checks made by Hero.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapLayer {

	public static int mapWidth = 32;
	public static int mapHeight = 32;
	/**
	 * load replaces these defaults, and isoX, isWalkable and Hero's bounds all read the static
	 * values.
	 */
	public static int layerCount = 2;
	public int offsetX;
	public int offsetY;
	private int spriteCount;
	private byte[] spriteLayer;
	private byte[] spriteX;
	private byte[] spriteY;
	private byte[] spriteFrame;
	private byte[] spriteFlip;
	private int itemCount;
	/**
	 * These per-frame tables are indexed by a sprite's frame number in drawSprite, not by sprite.
	 */
	private byte[] itemX;
	private byte[] itemWidth;
	private byte[] itemFrame;
	private byte[] itemKind;
	private byte[] itemFlip;
	private byte[] itemOffsetX;
	private byte[] itemOffsetY;
	public int currentLayer;
	public byte[] tileData;
	public Image[] objectImages;
	/**
	 * Pairs of first and last frame per layer: layer 0 uses frames 0 to 9 and layer 1 frames 10 to
	 * 15.
	 */
	public static final int[] layerRanges = {0, 9, 10, 15};
	private GameScreen owner;
	private static int tilesPerRow = 4;

	public MapLayer(GameScreen ownerRef) {
		owner = ownerRef;
		offsetX = 4096 >> 5;
		offsetY = 4096 >> 5;
	}

	/**
	 * Reads the header counts, then layerCount * mapWidth * mapHeight tile bytes stored layer by
	 * layer and row by row, then the sprite records and the frame records. Errors are swallowed.
	 */
	public void load(DataInputStream stream) {
		try {
			layerCount = stream.readUnsignedByte();
			mapWidth = stream.readUnsignedByte();
			mapHeight = stream.readUnsignedByte();
			stream.readUnsignedByte();
			tileData = new byte[layerCount * mapWidth * mapHeight];
			for (int layer = 0; layer < layerCount; layer++) {
				for (int row = 0; row < mapHeight; row++) {
					for (int col = 0; col < mapWidth; col++) {
						tileData[layer * mapWidth * mapHeight + row * mapWidth
								+ col] = stream.readByte();
					}
				}
			}
			spriteCount = stream.readInt();
			spriteLayer = new byte[spriteCount];
			spriteX = new byte[spriteCount];
			spriteY = new byte[spriteCount];
			spriteFrame = new byte[spriteCount];
			spriteFlip = new byte[spriteCount];
			for (int item = 0; item < spriteCount; item++) {
				spriteLayer[item] = stream.readByte();
				spriteX[item] = stream.readByte();
				spriteY[item] = stream.readByte();
				spriteFrame[item] = stream.readByte();
				spriteFlip[item] = stream.readByte();
			}
			itemCount = stream.readUnsignedByte();
			itemX = new byte[itemCount];
			itemWidth = new byte[itemCount];
			itemFrame = new byte[itemCount];
			itemKind = new byte[itemCount];
			itemFlip = new byte[itemCount];
			itemOffsetX = new byte[itemCount];
			itemOffsetY = new byte[itemCount];
			for (int item = 0; item < itemCount; item++) {
				itemX[item] = stream.readByte();
				itemWidth[item] = stream.readByte();
				itemFrame[item] = stream.readByte();
				itemKind[item] = stream.readByte();
				itemFlip[item] = stream.readByte();
				itemOffsetX[item] = stream.readByte();
				itemOffsetY[item] = stream.readByte();
			}
		} catch (Exception err) {
		}

	}

	public void setLayer(int layer) {
		currentLayer = layer;
		objectImages = null;
		// For layer 1 this gives 15 - 10 + 1 = 6 images, loaded from image numbers 17 to 22.
		objectImages = new Image[layerRanges[(currentLayer << 1) + 1] - layerRanges[(currentLayer << 1)] + 1];
		for (int i = layerRanges[(currentLayer << 1)]; i <= layerRanges[(currentLayer << 1)
				+ 1]; i++) {
			objectImages[i - layerRanges[(currentLayer << 1)]] = owner.loadImage(i + 7);
		}
	}

	public void render(Graphics graphics) {
		graphics.setColor(1595640);
		graphics.fillRect(0, 0, 128, 128);

		for (int row = 0; row < mapHeight; row++) {
			for (int col = 0; col < mapWidth; col++) {
				int screenX = isoX(col, row) - offsetX;
				int screenY = isoY(col, row) - offsetY;
				// Stored tile codes are one above the sheet index, so a stored 0 becomes -1.
				int tileIndex = tileData[currentLayer * mapWidth * mapHeight
						+ row * mapWidth + col] - 1;
				// tiles numbered 100 and above are not drawn
				if (screenX > -32 && screenX < 128 && screenY > -16
						&& screenY < 128 && tileIndex < 100) {
					// The sheet holds four 32 by 15 tiles per row; tile 6 is column 2, row 1, at
					// source (64, 15).
					int tileCol = tileIndex % tilesPerRow;
					int tileRow = (tileIndex - tileCol) / tilesPerRow;
					GameScreen.drawClipped(
							graphics,
							owner.tileSheetImage,
							screenX,
							screenY,
							tileCol << 5,
							tileRow * 15, 32, 15);
				}
			}
		}

		renderSprites(graphics);
	}

	public void renderSprites(Graphics graphics) {
		boolean playerPending = true;
		DirectGraphics direct = DirectUtils
				.getDirectGraphics(graphics);
		for (int sprite = 0; sprite < spriteCount; sprite++) {
			if (spriteLayer[sprite] != currentLayer) {
				continue;
			}

			// the player is drawn once, before the first sprite standing in front of it, or after them all
			if (playerPending) {
				int playerX = owner.stage.player.tileX >> 1;
				int playerY = owner.stage.player.tileY >> 1;
				if (spriteY[sprite] > playerY
						|| (playerY == spriteY[sprite]
						&& spriteX[sprite] > playerX)) {
					owner.stage.drawPlayer(graphics);
					playerPending = false;
				}
			}

			drawSprite(direct, sprite);
		}

		if (playerPending) {
			owner.stage.drawPlayer(graphics);
		}
	}

	public void drawSprite(DirectGraphics direct, int index) {
		byte frame = spriteFrame[index];
		// The frame's offsets place the image relative to the cell's isometric point; a flipped
		// sprite is mirrored within the 32-pixel tile width.
		int offsetY = isoY(spriteX[index], spriteY[index])
				- itemOffsetY[frame] - 1;
		int offsetX;
		if (spriteFlip[index] == 1) {
			offsetX = isoX(spriteX[index], spriteY[index])
					- itemWidth[frame] + itemOffsetX[frame]
					+ 32;
		} else {
			offsetX = isoX(spriteX[index], spriteY[index])
					- itemOffsetX[frame];
		}

		int finalX = offsetX - this.offsetX;
		int finalY = offsetY - this.offsetY;
		// Images up to 90 pixels across are kept while partly on screen.
		if (finalX <= -90 || finalX >= 128 || finalY <= -90
				|| finalY >= 128) {
			return;
		}

		if (spriteFlip[index] == 0) {
			direct.drawImage(
					objectImages[frame
							- layerRanges[(currentLayer << 1)]],
					finalX,
					finalY, 20, 0);
		} else {
			direct.drawImage(
					objectImages[frame
							- layerRanges[(currentLayer << 1)]],
					finalX,
					finalY, 20,
					8192);
		}
	}

	public static int isoX(int x, int y) {
		// With a 32-wide map, cell (0, 31) maps to x 0, the left edge of the diamond.
		return (x - y) * 32 / 2 + (mapWidth - 1) * 32 / 2;
	}

	public static int isoY(int x, int y) {
		return (x + y) * 16 / 2;
	}

	public boolean isWalkable(int x, int y) {

		// The shifts use a 32 by 32 layer (1024 cells per layer, 32 per row), matching load's
		// layout only for those dimensions; codes of 100 and above block movement.
		if (tileData[(currentLayer << 10) + (y << 5) + x] >= 100) {
			return false;
		}
		return true;
	}
}
