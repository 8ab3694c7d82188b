/*
 * Groups one study's frames in document order; nOrdinal is the series' index in the study.
 */
package com.calretro.epvweb.server;

import java.util.ArrayList;

public class ERSeries
{
	public int nOrdinal;
	ERDocServer doc;
	ArrayList<ERImageServer> images = new ArrayList<>();

	public ERSeries(ERDocServer _doc, int ordinal)
	{
		doc = _doc;
		nOrdinal = ordinal;
	}
}
