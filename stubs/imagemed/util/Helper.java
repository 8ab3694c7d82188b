// Stand-in for the host's Helper: its error log is standard error.
package imagemed.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Helper
{
	public static void ERRORLOG(String message)
	{
		System.err.println(message);
	}

	public static String toString(Throwable th)
	{
		StringWriter out = new StringWriter();
		th.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
