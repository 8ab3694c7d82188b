/*
 * Runs ERViewGL.RenderImage against the recording WebGL context and checks the text of its calls:
 * which blocks are drawn, the window and level uniforms, the bound texture and block matrix, and
 * that the camera position reaches the image.
 */
package com.calretro.epvweb.client;

import static org.junit.Assert.*;

import com.calretro.epvweb.shared.*;
import com.googlecode.gwtgl.binding.*;
import org.junit.Test;

public class ERViewGLTest
{
	WebGLRenderingContext gl = new WebGLRenderingContext();

	long count(String call)
	{
		// Counts recorded calls that start with a prefix, so a prefix can include the arguments.
		return gl.calls.stream().filter(c -> c.startsWith(call)).count();
	}

	@Test
	public void rendersDownloadedBlocksOverTheThumbnail()
	{
		ERViewGL view = new ERViewGL();
		ERViewport port = new ERViewport();
		view.InitGL(gl);
		ERImage img = new ERImage(300, 260, 1);
		img.thumbnail = new ERImage(150, 130, 1);
		img.thumbnail.bThumb = true;
		img.thumbnail.GetBlockDescriptor(0).status = 2;
		// Block 2 is the 256×4 tile at (0, 256); blocks 0, 1 and 3 stay waiting and are not drawn.
		img.GetBlockDescriptor(2).status = 2;
		img.GetBlockDescriptor(2).texture = new WebGLTexture();
		port.position = new Vector3f(1, 2, 3);
		port.wlWindow = 100;
		port.wlLevel = 60;
		view.RenderImage(img, port, new Matrix4x4f());

		assertEquals(2, count("drawArrays[6, 0, 4]"));
		// 255 / 100 = 2.55, and the black level 10 over the window 100 gives -0.1; the pair is
		// seen twice, matching the two draws.
		assertEquals(2, count("uniform2f[null, 2.55, -0.1]"));
		assertTrue(gl.calls.contains("bindTexture[3553, " + img.GetBlockDescriptor(2).texture + "]"));
		// Block 2's unit-to-world matrix: a scale of 256 by 4 and a move to (0, 256).
		assertTrue(gl.calls.contains("uniformMatrix4fv[null, false, [256.0, 0.0, 0.0, 0.0, 0.0, 4.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 256.0, 0.0, 1.0]]"));
		assertEquals(Integer.MAX_VALUE, img.nPriority);
		assertSame(port.position, img.cameraPos);

		ERImage wide = new ERImage(40, 30, 2);
		wide.DownloadComplete();
		// Gives shader 1 a distinct program object, so the first recorded call shows that 2-byte
		// images use it.
		view.m_shaders[1].m_shaderProgram = new WebGLProgram();
		port.wlWindow = 1000;
		port.wlLevel = 500;
		gl.calls.clear();
		view.RenderImage(wide, port, new Matrix4x4f());
		assertEquals("useProgram[" + view.m_shaders[1].m_shaderProgram + "]", gl.calls.get(0));
		// 65535 / 1000 = 65.535 and the black level 500 - 500 = 0 gives -0.0; no block is
		// downloaded, so nothing is drawn even after DownloadComplete.
		assertEquals(1, count("uniform2f[null, 65.535, -0.0]"));
		assertEquals(0, count("drawArrays"));
	}
}
