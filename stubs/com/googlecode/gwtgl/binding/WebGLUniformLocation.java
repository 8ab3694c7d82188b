// Stand-in for gwtgl's WebGLUniformLocation, a browser WebGL handle.
package com.googlecode.gwtgl.binding;

public class WebGLUniformLocation
{
}
