/*
 * A frame on the server, read from its file path, together with a thumbnail read from the same
 * file at a whole-number scale step. AssembleFrameRequest gives the string that
 * ERFrameTiler.GetBytes parses, and ScheduleDownload queues a pump task that carries the current
 * priority.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.shared.ERImage;
import com.calretro.epvweb.shared.ERSchedulerST;

public class ERImageServer extends ERImage
{
	final ERSeries series;
	final String path;
	final int scale;

	// the frame; its thumbnail is the frame scaled down by a whole factor, so that it fits one block
	public ERImageServer(ERSeries _series, int ordinal, String _path, int width, int height, int bpv)
	{
		this(_series, ordinal, _path, width, height, bpv, 1);
		// Ceiling of the larger side over BLOCK_SIZE: a 300×260 frame gives k = 2, so its
		// thumbnail is 150×130.
		int k = (Math.max(width, height) + BLOCK_SIZE - 1) / BLOCK_SIZE;
		thumbnail = new ERImageServer(_series, ordinal, _path, width, height, bpv, k);
		thumbnail.bThumb = true;
	}

	ERImageServer(ERSeries _series, int ordinal, String _path, int width, int height, int bpv, int _scale)
	{
		// Sizes round up, so the last thumbnail voxel, (size - 1) × scale, still lies inside the
		// file's pixels.
		super((width + _scale - 1) / _scale, (height + _scale - 1) / _scale, bpv);
		series = _series;
		nOrdinal = ordinal;
		path = _path;
		scale = _scale;
	}

	public String AssembleFrameRequest()
	{
		return IsThumb() ? path + "?scale=" + scale : path;
	}

	public ERSeries GetParentSeries() { return series; }
	public ERDocServer GetParentDoc() { return series.doc; }

	public void ScheduleDownload(ERSchedulerST scheduler)
	{
		scheduler.AddTask(new ERImagePumpTask(this, nPriority));
	}
}
