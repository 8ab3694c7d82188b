package com.calretro.epvweb.shared;

import java.util.ArrayList;

public class ERSchedulerST
{
	final int maxRun;
	int running = 0;
	ArrayList<ERSchedulable> queue = new ArrayList<>();

	public ERSchedulerST(int _maxRun)
	{
		maxRun = _maxRun;
	}

	synchronized public void AddTask(ERSchedulable task)
	{
		task.m_pScheduler = this;
		queue.add(task);
		StartNextTask();
	}

	// Run() is synchronous: a task that adds a task returns at once, and this loop runs it
	synchronized public void StartNextTask()
	{
		while (running < maxRun && !queue.isEmpty()) {
			ERSchedulable next = queue.get(0);
			for (ERSchedulable task : queue)
				if (task.m_nPriority > next.m_nPriority) next = task;
			queue.remove(next);
			running++;
			try { next.Run(); } finally { running--; }
		}
	}
}
