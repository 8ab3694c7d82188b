// Stand-in for gwtgl's WebGLProgram, a browser WebGL handle.
package com.googlecode.gwtgl.binding;

public class WebGLProgram
{
}
