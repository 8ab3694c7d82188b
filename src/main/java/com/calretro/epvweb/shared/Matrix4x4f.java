/*
 * A 4×4 float matrix stored as a flat column-major array, combined by plain multiplication.
 */
package com.calretro.epvweb.shared;

public class Matrix4x4f
{
	// column-major, identity when new
	public float[] data = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	// this * m
	public Matrix4x4f multiply(Matrix4x4f m)
	{
		Matrix4x4f r = new Matrix4x4f();
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				// Entry (row, col) is at data[col × 4 + row]; sums this[row][k] × m[k][col].
				for (int k = 0; k < 4; k++) sum += data[k * 4 + row] * m.data[col * 4 + k];
				r.data[col * 4 + row] = sum;
			}
		return r;
	}
}
