/*
 * Serves study description XML to clients by HTTP GET and by GWT RPC, and runs an embedded Jetty
 * server whose handler is a MyWebSocketHandler wrapping a HelloHandler. Each XML string fetched is
 * turned into an ERDocServer. When it initialises, the document is added to a static list shared
 * by all requests, then its images are initialised and their priorities readjusted. Each addition
 * first drops documents whose timestamp has grown too old. The servlet's init and destroy start
 * and stop the Jetty server.
 */
package com.calretro.epvweb.server;

import com.calretro.epvweb.client.EPVWebService;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import imagemed.imsession.IMEnv;
import imagemed.imsession.IMEnvBase;
import imagemed.jsputil.StudyToolbox;
import imagemed.util.Helper;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class EPVWebServiceImpl extends RemoteServiceServlet implements EPVWebService
{	
	// downloads study description XML document
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException
	{
        	String userip = request.getRemoteHost();
		String sessionid = request.getParameter("sessionid");
		String studyid = request.getParameter("cStudy");
		if (sessionid == null) return;
		if (studyid == null) return;
		
		String studyxml = null;
		try {
			String username = null;
                        // The user comes from the newest sign-on row for this session id; with no
                        // row, no XML is fetched and nothing is written.
                        String query = "select USERID from Session where SID=? Order by SIGNON DESC";
                        PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
                        ps.setString(1, sessionid);
                        ResultSet rs = ps.executeQuery();
                        if (rs.first()) username = rs.getString("USERID");
			ps.close();

			if (username != null)
				studyxml = StudyToolbox.getStudyDescriptionXML(studyid, userip, username);
                } catch(Throwable th) { Helper.ERRORLOG(Helper.toString(th)); }
		// This call runs even when fetching failed and studyxml is null; the response body is
		// written only for non-null XML.
		AddStudyFromXML(studyxml);
		if (studyxml != null) response.getWriter().write(studyxml);
	}

	// Cache descriptor from EPVWebService query
	public String getStudyDescriptor(String studyid, String userid)
	{
        	String userip = getThreadLocalRequest().getRemoteHost();

		// The literal study id "ping" skips all work and returns the caller's remote host.
		if (studyid.compareTo("ping") == 0) return userip;
			
		String studyxml = null;
		try {
			studyxml = StudyToolbox.getStudyDescriptionXML(studyid, userip, userid);
                } catch(Throwable th) { Helper.ERRORLOG(Helper.toString(th)); }
		AddStudyFromXML(studyxml);
		return studyxml;
	}
	
        public static void AddStudyFromXML(String studyXML) {
	        ERDocServer doc = new ERDocServer("dudurl");
                // Only a document whose InitFromXML returns true is stored; its images are then
                // initialised and their priorities readjusted, in that order.
                if (doc.InitFromXML(studyXML, "dud")) {
			AddDoc(doc);                    
			doc.InitAllImages();
	        	doc.ReadjustImgPriorities(-1, -1, -1);
		}
        }
        
        static Server server = null;
	/**
	 * Static, so shared by every request thread; the copy-on-write list lets AddDoc remove entries
	 * while iterating over a snapshot.
	 */
	static CopyOnWriteArrayList<ERDocServer> docs = new CopyOnWriteArrayList<>();
	
        static void AddDoc(ERDocServer newDoc) {
		// Each pass removes at most one document whose Elapsed() exceeds 5*60*1000 = 300000 and
		// then rescans. The loop ends after a pass that removes nothing, and only then is the new
		// document appended.
		while (true) {
			boolean bPurge = false;
		
			for (ERDocServer doc : docs)
				if (doc.timeStamp.Elapsed() > 5 * 60 * 1000) {
					docs.remove(doc);
					bPurge = true;
					break;
				}
			
			if (!bPurge) break;
		}
		docs.add(newDoc);
	}

	public void init() { startWebSocketServer(); }

	public void destroy()
	{
		stopWebSocketServer();
	}
	
	public static void startWebSocketServer()
	{
		try {
			int port = 8081;
			// A missing or non-numeric setting keeps the default, 8081 here and 8083 for the
			// secure port.
			try { port = Integer.parseInt(IMEnvBase.getEnv("JETTY_PORT")); } catch(Throwable th) {}
			int secure_port = 8083;
			try { secure_port = Integer.parseInt(IMEnvBase.getEnv("JETTY_PORT_SECURE")); } catch(Throwable th) {}

        		String keystoreFile = IMEnvBase.getEnv("OPENSSL_VAR") + "/.keystore";

        		server = new Server();
        		SelectChannelConnector connector = new SelectChannelConnector();
			connector.setPort(port);

        		SslSelectChannelConnector ssl_connector = new SslSelectChannelConnector();
			ssl_connector.setPort(secure_port);
        		SslContextFactory contextFactory = ssl_connector.getSslContextFactory();
        		contextFactory.setKeyStorePath(keystoreFile);
        		contextFactory.setKeyStorePassword("KEYSTORE_PASSWORD");

			server.setConnectors(new Connector[] { connector, ssl_connector });

        		final MyWebSocketHandler myWebSocketHandler = new MyWebSocketHandler();
			myWebSocketHandler.setHandler(new HelloHandler());
			server.setHandler(myWebSocketHandler);
			server.start();
		} 
	        catch (Throwable e) { e.printStackTrace(); }
	}

	public static void stopWebSocketServer()
	{
		// Does nothing if no server was ever created.
		if (server != null)
		try {
			server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
