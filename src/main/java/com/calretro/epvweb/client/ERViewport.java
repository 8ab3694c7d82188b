/*
 * Holds the view state a render pass reads: camera position, window and level for grey mapping,
 * and a projection matrix.
 */
package com.calretro.epvweb.client;

import com.calretro.epvweb.shared.Matrix4x4f;
import com.calretro.epvweb.shared.Vector3f;

public class ERViewport
{
	public Vector3f position;
	public float wlWindow, wlLevel;
	public Matrix4x4f projection = new Matrix4x4f();

	public Vector3f GetPosition() { return position; }
	public float GetWLWindow() { return wlWindow; }
	public float GetWLLevel() { return wlLevel; }

	public Matrix4x4f GetWorldToProjected(Matrix4x4f mView)
	{
		// The product is projection × view, so the view matrix is applied to a point first and the
		// projection second.
		return projection.multiply(mView);
	}
}
