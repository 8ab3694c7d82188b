/*
 * Draws image blocks, sprites, text glyph quads, lines and filled triangle strips through a WebGL
 * context, with all draws sharing one position buffer and one texture-coordinate buffer. InitGL
 * must run first: it stores the context and allocates both buffers at GEOMETRY_BUFFER_SIZE floats.
 * After that, each render method copies its geometry into the front of the matching Float32Array,
 * uploads it at offset 0, picks a program from m_shaders and issues the draw. Every draw enables
 * blending, scales its alpha by m_fGlobalDim and is transformed by m_mPostProj.
 */
package com.calretro.epvweb.client;

import com.calretro.epvweb.shared.ERImage;
import com.calretro.epvweb.shared.Matrix4x4f;
import com.calretro.epvweb.shared.Vector3f;
import com.googlecode.gwtgl.array.Float32Array;
import com.googlecode.gwtgl.binding.WebGLBuffer;
import com.googlecode.gwtgl.binding.WebGLRenderingContext;
import com.googlecode.gwtgl.binding.WebGLTexture;

public class ERViewGL
	{
		WebGLRenderingContext _GL;

		WebGLBuffer coordsBuffer = null;
		WebGLBuffer texturecoordsBuffer = null;

		/**
		 * Capacity in floats of both vertex buffers, which every coordinate array passed in must
		 * fit: 512 floats hold 256 two-float vertices, 64 text quads or 128 lines.
		 */
		static int GEOMETRY_BUFFER_SIZE = 512;

		float coords[] = new float[GEOMETRY_BUFFER_SIZE];
		float texcoords[] = new float[GEOMETRY_BUFFER_SIZE];

		float coords2[] = new float[GEOMETRY_BUFFER_SIZE];
		float texcoords2[] = new float[GEOMETRY_BUFFER_SIZE];

		Float32Array coordsArray;
		Float32Array texcoordsArray;

		/**
		 * Slots by use: RenderImage takes slot BytesPerVoxel()-1, RenderText takes 3, RenderSprite
		 * takes 4, and RenderLine and RenderSolidTriangleStrip share 5.
		 */
		ShaderAttributes[] m_shaders = new ShaderAttributes[6];

		public ERViewGL()
			{
				super();
				for (int i = 0; i < 6; i++)
					m_shaders[i] = new ShaderAttributes();
			}

		public void InitGL(WebGLRenderingContext gl_in)
			{
				this._GL = gl_in;

				coordsBuffer = this._GL.createBuffer();
				this._GL.bindBuffer(34962, coordsBuffer);
				// The GPU buffer is sized from the whole backing array, so later bufferSubData
				// uploads at offset 0 stay within it; the typed array is kept and refilled for
				// each draw.
				coordsArray = Float32Array.create(coords);
				this._GL.bufferData(34962, coordsArray,
						35048);

				texturecoordsBuffer = this._GL.createBuffer();
				this._GL.bindBuffer(34962, texturecoordsBuffer);
				texcoordsArray = Float32Array.create(texcoords);
				this._GL.bufferData(34962, texcoordsArray,
						35048);
			}

		void ClearScreen(Vector3f color, float alpha)
			{
				_GL.clearColor(color.x, color.y, color.z, alpha);
				_GL.clear(16640);
			}

		/**
		 * Applied last: RenderImage left-multiplies it onto the viewport's world-to-projected
		 * matrix, and the 2D methods use it alone.
		 */
		Matrix4x4f m_mPostProj = new Matrix4x4f();
		float m_fGlobalAlpha;
		public float m_fGlobalDim = 1;

		float m_fTextAlpha;

		void RenderSprite(WebGLTexture texture, float coords[],
				float texcoords[])
			{
				_GL.useProgram(m_shaders[4].m_shaderProgram);

				_GL.enable(3042);
				_GL.blendFunc(770, 771);

				_GL
						.enableVertexAttribArray(m_shaders[4].m_a_positionHandle);
				_GL.bindBuffer(34962, coordsBuffer);
				// set copies the caller's floats into the front of the reused array; later slots
				// keep older values, but this draw reads only the first four vertices.
				coordsArray.set(coords);
				_GL.bufferSubData(34962, 0, coordsArray);
				_GL.vertexAttribPointer(m_shaders[4].m_a_positionHandle, 2,
						5126, false, 0, 0);

				_GL
						.enableVertexAttribArray(m_shaders[4].m_a_texcoordHandle);
				_GL.bindBuffer(34962, texturecoordsBuffer);
				texcoordsArray.set(texcoords);
				_GL.bufferSubData(34962, 0, texcoordsArray);
				_GL.vertexAttribPointer(m_shaders[4].m_a_texcoordHandle, 2,
						5126, false, 0, 0);

				_GL.uniformMatrix4fv(m_shaders[4].m_u_mTransformHandle, false,
						m_mPostProj.data);
				_GL.uniform1i(m_shaders[4].m_u_samplerHandle, 0);
				_GL.uniform1f(m_shaders[4].m_u_alphaHandle, m_fGlobalAlpha
						* m_fGlobalDim);

				_GL.activeTexture(33984);
				_GL.bindTexture(3553, texture);
				_GL.drawArrays(6, 0, 4);
			}

		static float[] wl_mod = new float[4];

		void RenderImage(ERImage pImg, ERViewport pView, Matrix4x4f mViewIn)
			{
				if (pImg == null)
					return;

				if (pView == null)
					return;

				// While the full image is not downloaded, its thumbnail is drawn first and the
				// full image's downloaded blocks are then drawn over it. The recursion stops at an
				// image whose IsThumb() is true. The viewport position is also handed to the
				// image.
				if (!pImg.IsDownloaded() && !pImg.IsThumb())
					{
						RenderImage(pImg.GetThumbnail(), pView, mViewIn);
						pImg.CameraLookingFrom(pView.GetPosition());
					}

				// Voxel width selects the program: 1 byte per voxel uses slot 0, 2 bytes use slot
				// 1.
				int ish = pImg.BytesPerVoxel() - 1;

				_GL.useProgram(m_shaders[ish].m_shaderProgram);

				_GL.enable(3042);
				_GL.blendFunc(770, 771);

				float fWindow = pView.GetWLWindow();
				float fLevel = pView.GetWLLevel();

				float black = pImg.GetBlackVoxelValue(fWindow, fLevel);
				float white = pImg.GetWhiteVoxelValue(fWindow, fLevel);

				float fw = pImg.VoxelToTexel(white);
				float fb = pImg.VoxelToTexel(black);

				// Window and level become a scale and offset on texel values, passed as
				// (one_over_b, -a_over_b). With fb = 0.2 and fw = 0.6 the scale is 2.5 and the
				// offset -0.5, so texel 0.4 gives 0.4*2.5-0.5 = 0.5, fb gives 0 and fw gives 1.
				float one_over_b = 1.0f / (fw - fb);
				float a_over_b = fb / (fw - fb);

				// Four corners of the unit square, three floats each, used as both positions and
				// texture coordinates; each block's matrices then place them in world and texture
				// space.
				float units[] =
					{
							0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0 };

				Matrix4x4f mW2P = m_mPostProj
						.multiply(pView.GetWorldToProjected(mViewIn));

				_GL.enableVertexAttribArray(m_shaders[ish].m_a_positionHandle);
				_GL.bindBuffer(34962, coordsBuffer);
				coordsArray.set(units);
				_GL.bufferSubData(34962, 0, coordsArray);
				_GL.vertexAttribPointer(m_shaders[ish].m_a_positionHandle, 3,
						5126, false, 0, 0);

				_GL.enableVertexAttribArray(m_shaders[ish].m_a_texcoordHandle);
				_GL.bindBuffer(34962, texturecoordsBuffer);
				texcoordsArray.set(units);
				_GL.bufferSubData(34962, 0, texcoordsArray);
				_GL.vertexAttribPointer(m_shaders[ish].m_a_texcoordHandle, 3,
						5126, false, 0, 0);

				_GL.uniformMatrix4fv(m_shaders[ish].m_u_mW2P, false,
						mW2P.data);
				_GL.uniform2f(m_shaders[ish].m_u_wlHandle, one_over_b,
						-a_over_b);
				_GL.uniform1i(m_shaders[ish].m_u_samplerHandle, 0);
				_GL
						.uniform1f(m_shaders[ish].m_u_alphaHandle,
								m_fGlobalAlpha * m_fGlobalDim);

				// Only downloaded blocks are drawn. Each block sets its own unit-to-world and
				// unit-to-texture matrices, and its texture is locked for the draw and released
				// right after.
				for (int cBlock = 0; cBlock < pImg.GetNumBlocks(); cBlock++)
					if (pImg.GetBlockDescriptor(cBlock).IsDownloaded())
						{
							_GL.uniformMatrix4fv(m_shaders[ish].m_u_mU2W,
									false, pImg.GetBlockDescriptor(cBlock).UnitsToWorldCoords.data);
							
							_GL.uniformMatrix4fv(m_shaders[ish].m_u_mU2T,
									false, pImg.GetBlockDescriptor(cBlock).UnitsToTextureCoords.data);

							_GL.activeTexture(33984);
							_GL.bindTexture(3553,
									(WebGLTexture) pImg
											.LockTexture(cBlock));
							_GL.drawArrays(6, 0, 4);
							pImg.ReleaseTexture(cBlock);
						}
			}

		/**
		 * Geometry for a run of glyphs: numQuads quads, each taking 8 floats (4 vertices of x,y)
		 * in both arrays, all drawn in one pen colour and alpha.
		 */
		class TextRenderParam
			{
				public float[] _coords;
				public float[] _texcoords;
				public int numQuads;
				public Vector3f color;
				public float alpha;
			}

		void RenderText(TextRenderParam p)
			{
				_GL.useProgram(m_shaders[3].m_shaderProgram);

				_GL.enable(3042);
				_GL.blendFunc(770, 771);

				_GL
						.enableVertexAttribArray(m_shaders[4].m_a_positionHandle);
				_GL.bindBuffer(34962, coordsBuffer);
				coordsArray.set(p._coords);
				_GL.bufferSubData(34962, 0, coordsArray);
				_GL.vertexAttribPointer(m_shaders[4].m_a_positionHandle, 2,
						5126, false, 0, 0);

				_GL
						.enableVertexAttribArray(m_shaders[4].m_a_texcoordHandle);
				_GL.bindBuffer(34962, texturecoordsBuffer);
				texcoordsArray.set(p._texcoords);
				_GL.bufferSubData(34962, 0, texcoordsArray);
				_GL.vertexAttribPointer(m_shaders[4].m_a_texcoordHandle, 2,
						5126, false, 0, 0);

				_GL.uniformMatrix4fv(m_shaders[3].m_u_mTransformHandle, false,
						m_mPostProj.data);
				_GL.uniform1i(m_shaders[3].m_u_samplerHandle, 0);
				_GL.uniform1f(m_shaders[3].m_u_alphaHandle, m_fTextAlpha
						* m_fGlobalDim);
				_GL.uniform4f(m_shaders[3].m_u_penColorHandle, p.color.x,
						p.color.y, p.color.z, p.alpha);

				_GL.activeTexture(33984);
				// All glyphs sample the shared font texture, so only their quad coordinates
				// differ.
				_GL.bindTexture(3553, JGLFont.fontTexture);

				for (int i = 0; i < p.numQuads; i++)
					_GL.drawArrays(6, i * 4, 4);
			}

		/**
		 * Draws numLines separate segments of 2 vertices (4 floats) each; m_fGlobalDim scales both
		 * the alpha uniform and the pen colour's alpha.
		 */
		void RenderLine(float[] _coords, int numLines, Vector3f color,
				float alpha)
			{
				_GL.useProgram(m_shaders[5].m_shaderProgram);

				_GL.enable(3042);
				_GL.blendFunc(770, 771);

				_GL
						.enableVertexAttribArray(m_shaders[5].m_a_positionHandle);
				_GL.bindBuffer(34962, coordsBuffer);
				coordsArray.set(_coords);
				_GL.bufferSubData(34962, 0, coordsArray);
				_GL.vertexAttribPointer(m_shaders[5].m_a_positionHandle, 2,
						5126, false, 0, 0);

				_GL.uniformMatrix4fv(m_shaders[5].m_u_mTransformHandle, false,
						m_mPostProj.data);
				_GL.uniform1f(m_shaders[5].m_u_alphaHandle, m_fTextAlpha
						* m_fGlobalDim);
				_GL.uniform4f(m_shaders[5].m_u_penColorHandle, color.x,
						color.y, color.z, alpha * m_fGlobalDim);

				for (int i = 0; i < numLines; i++)
					_GL.drawArrays(1, i * 2, 2);
			}

		/**
		 * Fills one strip in a single colour: n triangles read n+2 vertices, so 2 triangles use 4
		 * vertices, or 8 floats of _coords.
		 */
		void RenderSolidTriangleStrip(float[] _coords, int numTriangles,
				Vector3f color, float alpha)
			{
				_GL.useProgram(m_shaders[5].m_shaderProgram);

				_GL.enable(3042);
				_GL.blendFunc(770, 771);

				_GL
						.enableVertexAttribArray(m_shaders[5].m_a_positionHandle);
				_GL.bindBuffer(34962, coordsBuffer);
				coordsArray.set(_coords);
				_GL.bufferSubData(34962, 0, coordsArray);
				_GL.vertexAttribPointer(m_shaders[5].m_a_positionHandle, 2,
						5126, false, 0, 0);

				_GL.uniformMatrix4fv(m_shaders[5].m_u_mTransformHandle, false,
						m_mPostProj.data);
				_GL.uniform1f(m_shaders[5].m_u_alphaHandle, m_fTextAlpha
						* m_fGlobalDim);
				_GL.uniform4f(m_shaders[5].m_u_penColorHandle, color.x,
						color.y, color.z, alpha * m_fGlobalDim);
				_GL.drawArrays(5, 0, numTriangles + 2);
			}
	}
