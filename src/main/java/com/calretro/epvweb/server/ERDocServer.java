/*
 * Holds one study on the server. InitFromXML parses the descriptor into a DOM element, and
 * InitAllImages must follow it to build each series with its frames and their thumbnails.
 * ReadjustImgPriorities then queues a download task for every frame and thumbnail on the doc's
 * scheduler. The WebSocket handler finds a doc by studyId, stores its connection and starts the
 * scheduler, and timeStamp gives the doc's age.
 */
package com.calretro.epvweb.server;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.websocket.WebSocket;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ERDocServer
{
	String url;
	String studyId;
	Element study;
	public ERTimer timeStamp = new ERTimer();
	/**
	 * The WebSocket callbacks write this field and pump tasks read it on other threads; volatile
	 * makes each new value visible to those threads.
	 */
	public volatile WebSocket.Connection connection;
	ERPumpScheduler scheduler = new ERPumpScheduler(1, this);
	ArrayList<ERSeries> series = new ArrayList<>();

	public ERDocServer(String _url)
	{
		url = _url;
	}

	public boolean InitFromXML(String xml, String baseurl)
	{
		if (xml == null) return false;
		try {
			// A parse error returns false and leaves any earlier study element in place.
			study = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) { return false; }
		// A missing id attribute gives an empty string, which matches no cStudy request.
		studyId = study.getAttribute("id");
		return true;
	}

	public void InitAllImages()
	{
		// Series are found in document order, and their index becomes nOrdinal; a frame's ordinal
		// is its index within its series.
		NodeList seriesList = study.getElementsByTagName("series");
		for (int s = 0; s < seriesList.getLength(); s++) {
			ERSeries ser = new ERSeries(this, s);
			NodeList imageList = ((Element) seriesList.item(s)).getElementsByTagName("image");
			for (int i = 0; i < imageList.getLength(); i++) {
				Element e = (Element) imageList.item(i);
				// A missing or non-numeric width, height or bpv throws NumberFormatException out
				// of this method, leaving series partly built.
				ser.images.add(new ERImageServer(ser, i, e.getAttribute("path"), Integer.parseInt(e.getAttribute("width")),
						Integer.parseInt(e.getAttribute("height")), Integer.parseInt(e.getAttribute("bpv"))));
			}
			series.add(ser);
		}
	}

	// -1s: all thumbnails before all images, each in series then image order; every image is queued
	public void ReadjustImgPriorities(int nSeries, int nImage, int nFrame)
	{
		ArrayList<ERImageServer> images = new ArrayList<>();
		for (ERSeries ser : series) images.addAll(ser.images);
		int n = images.size(), p = n;
		for (ERImageServer img : images) {
			// With n = 3 frames, the thumbnails get 6, 5 and 4 and the frames get 3, 2 and 1, so
			// thumbnails rank above frames and earlier frames rank above later ones.
			img.thumbnail.nPriority = n + p;
			img.nPriority = p--;
			((ERImageServer) img.thumbnail).ScheduleDownload(scheduler);
			// Each task takes nPriority when it is created, so the priority has to be set before
			// this call.
			img.ScheduleDownload(scheduler);
		}
	}
}
