// Stand-in for gwtgl's binding of the browser's WebGL, a renderer: each call is recorded as text.
package com.googlecode.gwtgl.binding;

import com.googlecode.gwtgl.array.Float32Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebGLRenderingContext
{
	public final List<String> calls = new ArrayList<>();

	/**
	 * Each call is only stored as its name followed by its arguments, as in drawArrays[6, 0, 4];
	 * nothing is drawn, unlike gwtgl's context, which passes every call to the browser's WebGL.
	 */
	void record(String call, Object... args) { calls.add(call + Arrays.deepToString(args)); }

	public WebGLBuffer createBuffer() { record("createBuffer"); return new WebGLBuffer(); }

	public void bindBuffer(int target, WebGLBuffer buffer) { record("bindBuffer", target, buffer); }
	public void bufferData(int target, Float32Array data, int usage) { record("bufferData", target, data, usage); }
	public void bufferSubData(int target, int offset, Float32Array data) { record("bufferSubData", target, offset, data); }
	public void clearColor(float r, float g, float b, float a) { record("clearColor", r, g, b, a); }
	public void clear(int mask) { record("clear", mask); }
	public void useProgram(WebGLProgram program) { record("useProgram", program); }
	public void enable(int cap) { record("enable", cap); }
	public void blendFunc(int sfactor, int dfactor) { record("blendFunc", sfactor, dfactor); }
	public void enableVertexAttribArray(int index) { record("enableVertexAttribArray", index); }
	public void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) { record("vertexAttribPointer", index, size, type, normalized, stride, offset); }
	public void uniformMatrix4fv(WebGLUniformLocation location, boolean transpose, float[] value) { record("uniformMatrix4fv", location, transpose, value); }
	public void uniform1i(WebGLUniformLocation location, int x) { record("uniform1i", location, x); }
	public void uniform1f(WebGLUniformLocation location, float x) { record("uniform1f", location, x); }
	public void uniform2f(WebGLUniformLocation location, float x, float y) { record("uniform2f", location, x, y); }
	public void uniform4f(WebGLUniformLocation location, float x, float y, float z, float w) { record("uniform4f", location, x, y, z, w); }
	public void activeTexture(int texture) { record("activeTexture", texture); }
	public void bindTexture(int target, WebGLTexture texture) { record("bindTexture", target, texture); }
	public void drawArrays(int mode, int first, int count) { record("drawArrays", mode, first, count); }
}
