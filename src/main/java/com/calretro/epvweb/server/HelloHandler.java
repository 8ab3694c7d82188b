/*
 * Answers any HTTP request, whatever its target, with the text Hello.
 */
package com.calretro.epvweb.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

// plain HTTP on the WebSocket ports
public class HelloHandler extends AbstractHandler
{
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		response.getWriter().println("Hello");
		// Marks the request as handled so that Jetty passes it to no later handler.
		baseRequest.setHandled(true);
	}
}
