// Stand-in for the host web server: EPVWebServiceImpl at /epvweb/service on HTTP_PORT (8080), inited at start.
package imagemed;

import imagemed.imsession.IMEnvBase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.calretro.epvweb.server.EPVWebServiceImpl;

public class Host
{
	public static Server start() throws Exception
	{
		int port = 8080;
		try { port = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT")); } catch(Throwable th) {}

		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(server, "/epvweb");
		context.addServlet(EPVWebServiceImpl.class, "/service").setInitOrder(0);
		server.setStopAtShutdown(true);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start().join();
	}
}
