// Stand-in for gwtgl's Float32Array: a copy of the floats handed to it.
package com.googlecode.gwtgl.array;

import java.util.Arrays;

public class Float32Array
{
	final float[] data;

	Float32Array(float[] values)
	{
		data = values.clone();
	}

	public static Float32Array create(float[] values)
	{
		return new Float32Array(values);
	}

	public void set(float[] values)
	{
		System.arraycopy(values, 0, data, 0, values.length);
	}

	public String toString()
	{
		return Arrays.toString(data);
	}
}
