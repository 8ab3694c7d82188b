/*
 * Milliseconds since construction; start can be shifted back to age the timer.
 */
package com.calretro.epvweb.server;

public class ERTimer
{
	long start = System.currentTimeMillis();

	public long Elapsed()
	{
		return System.currentTimeMillis() - start;
	}
}
