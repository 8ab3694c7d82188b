/*
 * A mutable triple of floats, used for positions and sizes.
 */
package com.calretro.epvweb.shared;

public class Vector3f
{
	public float x, y, z;

	public Vector3f(float _x, float _y, float _z)
	{
		x = _x;
		y = _y;
		z = _z;
	}
}
