// Stand-in for gwtgl's WebGLTexture, a browser WebGL handle.
package com.googlecode.gwtgl.binding;

public class WebGLTexture
{
}
