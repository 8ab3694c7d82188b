// Stand-in for the host's IMEnv: one database connection, opened from the DB_URL setting.
package imagemed.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class IMEnv
{
	static Connection db;

	public static synchronized Connection getDB() throws SQLException
	{
		if (db == null) db = DriverManager.getConnection(IMEnvBase.getEnv("DB_URL"));
		return db;
	}
}
