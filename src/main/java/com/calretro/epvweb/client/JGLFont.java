/*
 * One static WebGL texture slot for the font, shared by all callers.
 */
package com.calretro.epvweb.client;

import com.googlecode.gwtgl.binding.WebGLTexture;

public class JGLFont
{
	public static WebGLTexture fontTexture;
}
