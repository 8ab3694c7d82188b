// Stand-in for the host's IMEnvBase: a setting is a system property, else an environment variable.
package imagemed.imsession;

public class IMEnvBase
{
	public static String getEnv(String name)
	{
		String value = System.getProperty(name);
		return value != null ? value : System.getenv(name);
	}
}
