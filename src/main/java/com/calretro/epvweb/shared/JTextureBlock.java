/*
 * One tile of an image: its place, its size, its download status and the matrices that map the
 * unit square onto it.
 */
package com.calretro.epvweb.shared;

public class JTextureBlock
{
	public int ordinal;
	public int status = 0; // 0 waiting, 1 sent, 2 downloaded
	public Vector3f tile_pos;
	public Vector3f texture_size;
	public Matrix4x4f UnitsToWorldCoords = new Matrix4x4f();
	public Matrix4x4f UnitsToTextureCoords = new Matrix4x4f();
	public Object texture;

	public JTextureBlock(int _ordinal, int x, int y, int w, int h)
	{
		ordinal = _ordinal;
		tile_pos = new Vector3f(x, y, 0);
		texture_size = new Vector3f(w, h, 1);
		// the unit square onto the tile
		UnitsToWorldCoords.data[0] = w;
		// Column-major, so data[0] and data[5] scale by w and h, and data[12] and data[13] move by
		// x and y. The 256×4 tile at (0, 256) maps the corner (1, 1) to (256, 260).
		UnitsToWorldCoords.data[5] = h;
		UnitsToWorldCoords.data[12] = x;
		UnitsToWorldCoords.data[13] = y;
	}

	public boolean IsDownloaded()
	{
		return status == 2;
	}
}
