package com.calretro.epvweb.server;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;

import javax.imageio.ImageIO;

public class ERFrameTiler
{
	static String lastPath;
	static Raster lastRaster;

	// a tile of the frame, row by row: 1 byte a voxel; 16-bit low byte first; RGB as R, G, B; "?scale=k" takes every k-th sample
	public static synchronized byte[] GetBytes(String request, int x, int y, int w, int h)
	{
		int k = 1, q = request.indexOf("?scale=");
		if (q >= 0) {
			k = Integer.parseInt(request.substring(q + 7));
			request = request.substring(0, q);
		}
		try {
			if (!request.equals(lastPath)) {
				lastRaster = ImageIO.read(new File(request)).getRaster();
				lastPath = request;
			}
			Raster raster = lastRaster;
			boolean wide = raster.getTransferType() == DataBuffer.TYPE_USHORT;
			int n = wide ? 2 : raster.getNumBands();
			int[] px = new int[raster.getNumBands()];
			byte[] data = new byte[w * h * n];
			int o = 0;
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++) {
					raster.getPixel((x + i) * k, (y + j) * k, px);
					if (wide) {
						data[o++] = (byte) px[0];
						data[o++] = (byte) (px[0] >> 8);
					} else
						for (int b = 0; b < n; b++) data[o++] = (byte) px[b];
				}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
