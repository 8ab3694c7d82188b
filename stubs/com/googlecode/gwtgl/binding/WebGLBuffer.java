// Stand-in for gwtgl's WebGLBuffer, a browser WebGL handle.
package com.googlecode.gwtgl.binding;

public class WebGLBuffer
{
}
