/*
 * Stand-in for the Oracle JDBC data source, used by the tests and by runs on a machine without an
 * Oracle server. It hands on to HSQLDB's data source, which already keeps the URL, user and
 * password and opens the connections.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

import org.hsqldb.jdbc.JDBCDataSource;

public class OracleDataSource extends JDBCDataSource {

	public OracleDataSource() throws SQLException {
		super();
	}
}
