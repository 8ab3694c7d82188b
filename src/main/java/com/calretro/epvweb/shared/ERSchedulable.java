/*
 * Schedulable work; the scheduler sets m_pScheduler and runs higher m_nPriority first.
 */
package com.calretro.epvweb.shared;

public abstract class ERSchedulable
{
	public int m_nPriority;
	public ERSchedulerST m_pScheduler;

	public abstract void Run();

	public abstract void Finished();
}
