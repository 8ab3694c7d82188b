/*
 * An image split into blocks, with its download state, its thumbnail, its priority and the camera
 * position last seen.
 */
package com.calretro.epvweb.shared;

public class ERImage extends JVolume
{
	public int nOrdinal;
	public int nPriority;
	public ERImage thumbnail;
	public boolean bThumb;
	public Vector3f cameraPos;
	boolean bDownloaded;

	public ERImage(int _width, int _height, int _bytesPerVoxel)
	{
		super(_width, _height, _bytesPerVoxel);
	}

	public boolean IsThumb() { return bThumb; }
	public ERImage GetThumbnail() { return thumbnail; }
	public boolean IsDownloaded() { return bDownloaded; }
	public void DownloadComplete() { bDownloaded = true; }

	public JTextureBlock GetNextBlockToDownload()
	{
		// Returns the first block in row order that is still at status 0; sent and downloaded
		// blocks are both skipped, so null means nothing is left to request, not that everything
		// has arrived.
		for (JTextureBlock tb : blocks)
			if (tb.status == 0) return tb;
		return null;
	}

	public boolean MoreToDownload()
	{
		return GetNextBlockToDownload() != null;
	}

	// the image the camera looks at downloads first
	public void CameraLookingFrom(Vector3f pos)
	{
		cameraPos = pos;
		// Integer.MAX_VALUE is above any priority ReadjustImgPriorities gives, which is at most
		// twice the frame count.
		nPriority = Integer.MAX_VALUE;
	}
}
