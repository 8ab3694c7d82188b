/*
 * Handles of one compiled WebGL shader program: its attribute indices and uniform locations, kept
 * together so a render pass can set each input by field.
 */
package com.calretro.epvweb.client;

import com.googlecode.gwtgl.binding.WebGLProgram;
import com.googlecode.gwtgl.binding.WebGLUniformLocation;

public class ShaderAttributes
{
	public WebGLProgram m_shaderProgram;
	public int m_a_positionHandle, m_a_texcoordHandle;
	public WebGLUniformLocation m_u_mTransformHandle, m_u_mW2P, m_u_mU2W, m_u_mU2T, m_u_wlHandle, m_u_samplerHandle,
			m_u_alphaHandle, m_u_penColorHandle;
}
