/*
 * An image of voxels cut into tiles of at most BLOCK_SIZE a side, with helpers that map window and
 * level to black and white values and voxels to texel fractions.
 */
package com.calretro.epvweb.shared;

import java.util.ArrayList;

public class JVolume
{
	protected static final int BLOCK_SIZE = 256;

	public int width, height;
	int bytesPerVoxel;
	ArrayList<JTextureBlock> blocks = new ArrayList<>();

	// cuts the image into blocks, row by row
	public JVolume(int _width, int _height, int _bytesPerVoxel)
	{
		width = _width;
		height = _height;
		bytesPerVoxel = _bytesPerVoxel;
		// A 300×260 image gives blocks 0 to 3: 256×256 at (0, 0), 44×256 at (256, 0), 256×4 at (0,
		// 256) and 44×4 at (256, 256). A zero width or height gives no blocks.
		for (int y = 0; y < height; y += BLOCK_SIZE)
			for (int x = 0; x < width; x += BLOCK_SIZE)
				blocks.add(new JTextureBlock(blocks.size(), x, y, Math.min(BLOCK_SIZE, width - x), Math.min(BLOCK_SIZE, height - y)));
	}

	public int BytesPerVoxel() { return bytesPerVoxel; }
	/**
	 * Window 100 and level 60 give black 10 and white 110.
	 */
	public float GetBlackVoxelValue(float window, float level) { return level - window / 2; }
	public float GetWhiteVoxelValue(float window, float level) { return level + window / 2; }
	/**
	 * 2-byte voxels are divided by 65535 and any other size by 255.
	 */
	public float VoxelToTexel(float v) { return v / (bytesPerVoxel == 2 ? 65535f : 255f); }
	public int GetNumBlocks() { return blocks.size(); }
	public JTextureBlock GetBlockDescriptor(int i) { return blocks.get(i); }
	public Object LockTexture(int i) { return blocks.get(i).texture; }
	/**
	 * LockTexture only returns the block's texture, and ReleaseTexture does nothing.
	 */
	public void ReleaseTexture(int i) {}
}
