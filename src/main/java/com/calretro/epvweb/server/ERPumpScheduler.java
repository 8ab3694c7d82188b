/*
 * Scheduler for a document's pump tasks that starts no task while the document has no connection.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.shared.ERSchedulerST;

public class ERPumpScheduler extends ERSchedulerST
{
	private final ERDocServer doc;

	public ERPumpScheduler(int maxRun, ERDocServer _doc)
	{
		super(maxRun);
		this.doc = _doc;
	}

	synchronized public void StartNextTask()
	{
		if (doc.connection == null) return;
		super.StartNextTask();
	}
}
