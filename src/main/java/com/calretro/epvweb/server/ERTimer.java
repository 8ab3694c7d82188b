package com.calretro.epvweb.server;

public class ERTimer
{
	long start = System.currentTimeMillis();

	// milliseconds since the timer was made
	public long Elapsed()
	{
		return System.currentTimeMillis() - start;
	}
}
