/*
 * Upgrades a request to a WebSocket for the doc of the requested study. Opening the socket
 * attaches it to that doc and starts the doc's queued tasks, and closing it detaches it.
 */
package com.calretro.epvweb.server;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

// ws://host:JETTY_PORT/?cStudy=ID pumps the newest kept doc of that study
public class MyWebSocketHandler extends WebSocketHandler
{
	public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
	{
		ERDocServer found = null;
		// Keeps the last match in docs; a request without cStudy matches nothing, because
		// equals(null) is false.
		for (ERDocServer doc : EPVWebServiceImpl.docs)
			if (doc.studyId.equals(request.getParameter("cStudy"))) found = doc;
		// Returning null refuses the upgrade, so no socket opens for an unknown study.
		if (found == null) return null;

		final ERDocServer doc = found;
		return new WebSocket() {
			public void onOpen(Connection connection)
			{
				// Each doc has one connection field, so a second client for the same study
				// replaces the stored connection.
				doc.connection = connection;
				doc.scheduler.StartNextTask();
			}

			public void onClose(int closeCode, String message)
			{
				doc.connection = null;
			}
		};
	}
}
