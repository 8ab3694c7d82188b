/*
 * Scheduled task that, on each run, takes the image's next pending texture tile, reads its bytes
 * and sends a text header followed by the binary tile over the document's connection. If tiles
 * remain, it asks the image to schedule more download work on the same scheduler. Once none
 * remain, it marks the image complete.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.shared.ERSchedulable;
import com.calretro.epvweb.shared.JTextureBlock;

import java.io.IOException;

public class ERImagePumpTask extends ERSchedulable
{
	ERImageServer img;
	JTextureBlock textureBlock;

	public ERImagePumpTask(ERImageServer _img, int priority)
	{
		img = _img;
		m_nPriority = priority;
	}

	void PumpBlock(JTextureBlock tb)
	{
		// A block at status 0 is claimed by setting 1 before the fetch, so it is pumped only once;
		// blocks at any other status are skipped.
		if (tb.status == 0)
		{
			tb.status = 1;

			String imgPath = img.AssembleFrameRequest();
			int x = (int)tb.tile_pos.x;
			int y = (int)tb.tile_pos.y;
			int w = (int)tb.texture_size.x;
			int h = (int)tb.texture_size.y;

			// header: series ordinal, image ordinal, chunk ordinal (thumb chunks encoded as -(100 + n))
			String header = Integer.toString(img.GetParentSeries().nOrdinal);
			header = header + ',' + Integer.toString(img.nOrdinal);
			int nCnk = tb.ordinal;
			// For example, series 2, image 5, thumb chunk 3 gives the header "2,5,-103".
			if (img.IsThumb()) nCnk = -(100 + nCnk);
			header = header + ',' + Integer.toString(nCnk);

			byte[] data = ERFrameTiler.GetBytes(imgPath, x, y, w, h);
			if (data == null || data.length < 1)
				System.out.println("ws: Error fetching tile "+header);

			ERDocServer doc = img.GetParentDoc();
			// The header goes before the bytes so the receiver can pair them. With no connection
			// or no data nothing is sent, yet the block stays at status 1.
			if (doc.connection != null && data != null) try {
				doc.connection.sendMessage(header);
				doc.connection.sendMessage(data, 0, data.length);
			} catch (IOException e) {
				System.out.println("ws: Error pumping block "+header);
				e.printStackTrace();
			}
		}
	}

	public void Run()
	{
		textureBlock = img.GetNextBlockToDownload();

		if (textureBlock != null)
			PumpBlock(textureBlock);

		if (img.MoreToDownload())
			img.ScheduleDownload(m_pScheduler);

		Finished();
	}

	public void Finished()
	{
		if (!img.MoreToDownload())
			img.DownloadComplete();
	}
}
