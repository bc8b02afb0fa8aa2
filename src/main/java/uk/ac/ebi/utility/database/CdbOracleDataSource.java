/*
 * Builds an Oracle data source for one of three named databases and hands out connections from it.
 * The URL, user name and password come from the classpath file oracledatabase.properties. Either
 * constructor fills the data source at once: the no-argument one always uses LITPUB, while the
 * named one matches the name case-insensitively against the enum. The properties are loaded once
 * into a static field shared by all instances. Callers take a connection with getConnection and
 * give it back through closeOracleConnection, closing statements and result sets with
 * closeStatementAndResultSet.
 */
package uk.ac.ebi.utility.database;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

public class CdbOracleDataSource {
  
	/**
	 * Database names accepted by the String constructor. getDbName returns the text compared
	 * against, which is also the middle part of each property key, e.g. LITTEST maps to
	 * ORACLE_LITTEST_URL.
	 */
	public enum ORACLEDB_URL {
		LITDEV ("LITDEV"), LITTEST ("LITTEST"), LITPUB ("LITPUB");
	    private String dbName; 
	    ORACLEDB_URL(String dbName) { this.dbName = dbName; }	 
	    public String getDbName() {	return dbName;}
	}
	 
	
	private OracleDataSource oracleDS;
    private static Properties dbProperties = null;
    
    /**
     * Set only by the String constructor and read by getOracleDataSource; the no-argument
     * constructor leaves it null and uses getLitPubOracleDataSource instead.
     */
    private String dbName = null;

	public CdbOracleDataSource() throws IOException {
		getLitPubOracleDataSource();
	}
    
	public CdbOracleDataSource(String dbName) throws IOException {
		this.dbName = dbName;
		getOracleDataSource();
	}


    public void getOracleDataSource() throws IOException {
    	OracleDataSource dataSource = null;
		try {
			Properties props = loadPropertyFile();
			dataSource = new OracleDataSource();
			
		       
			// The comparison ignores case, so "littest" selects LITTEST too. A name matching none
			// of the three leaves the new data source without URL or credentials, yet it is still
			// stored below.
			if (dbName.equalsIgnoreCase(ORACLEDB_URL.LITTEST.getDbName())) {
				dataSource.setURL(props.getProperty("ORACLE_LITTEST_URL"));
				dataSource.setUser(props.getProperty("ORACLE_LITTEST_USERNAME"));
				dataSource.setPassword(props.getProperty("ORACLE_LITTEST_PASSWORD"));
			}
			else if (dbName.equalsIgnoreCase(ORACLEDB_URL.LITPUB.getDbName())) {
				dataSource.setURL(props.getProperty("ORACLE_LITPUB_URL"));
				dataSource.setUser(props.getProperty("ORACLE_LITPUB_USERNAME"));
				dataSource.setPassword(props.getProperty("ORACLE_LITPUB_PASSWORD"));
			}
			
			else if (dbName.equalsIgnoreCase(ORACLEDB_URL.LITDEV.getDbName())){
				dataSource.setURL(props.getProperty("ORACLE_LITDEV_URL"));
				dataSource.setUser(props.getProperty("ORACLE_LITDEV_USERNAME"));
				dataSource.setPassword(props.getProperty("ORACLE_LITDEV_PASSWORD"));
			}
			
			oracleDS = dataSource;
		} catch (SQLException e) {
			System.out.println("Error opening connection: " + e.toString());
			e.printStackTrace();
		}
		
    }
    
    public void getLitPubOracleDataSource() throws IOException {
    	OracleDataSource dataSource = null;
		try {
			Properties props = loadPropertyFile();
			dataSource = new OracleDataSource();
			dataSource.setURL(props.getProperty("ORACLE_LITPUB_URL"));
			dataSource.setUser(props.getProperty("ORACLE_LITPUB_USERNAME"));
			dataSource.setPassword(props.getProperty("ORACLE_LITPUB_PASSWORD"));
			oracleDS = dataSource;
		} catch (SQLException e) {
			System.out.println("Error opening connection: " + e.toString());
			e.printStackTrace();
		}
		
    }
    
    

 	/**
 	 * This method returns a connection from pool. 
 	 * 
 	 * @return the connection, or null if it could not be obtained
 	 */
 	public Connection getConnection( )  
 	{
 		Connection conn = null;
 		try {
 			// On failure the stack trace is printed and null is returned, so callers need to check
 			// the result.
 			conn = getOracleDS ().getConnection();
 		} catch (SQLException e) {
 			e.printStackTrace();
 		}
 		return conn;
 	}
    


 
 	/**
 	 * This method closes a connection from pool. 
 	 * 
 	 * @param c the connection to close
 	 */
 	public static void closeOracleConnection(Connection c)
 	{
 		try {
 			if (c != null)
 				c.close(); //This will release connection to the pool
 		} 
 		catch (SQLException e) {
 			e.printStackTrace();
 		}
 	}


 	//Read properties file
 	private static Properties loadPropertyFile() throws IOException {
 		// The file is read only on the first call; later calls, from any instance, return the same
 		// cached object without rereading it.
 		if(dbProperties == null){
 			dbProperties = new Properties();
 			InputStream inputStream = null;

 			try {
 				inputStream = CdbOracleDataSource.class.getClassLoader().getResourceAsStream("oracledatabase.properties");

 				dbProperties.load(inputStream);
 			} 
 			catch (IOException e) {
				e.printStackTrace();
			} 
 			finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
 		}
 		return dbProperties;
 	}
 	
 	/**
 	 * Exceptions from closing are caught and printed, never rethrown, and either argument may be
 	 * null.
 	 */
 	public static void closeStatementAndResultSet(Statement stmt, ResultSet rs){
 		try
 		{
 			if (stmt != null)
 			{
 				stmt.close();
 				stmt = null;
 			}
 			if (rs != null)
 			{
 				rs.close();
 				rs = null;
 			}
 		}
 		catch (Exception e)
 		{

 			System.out.println("Error while closing statements/result sets" + e.toString());
 		}
 	}
 	

 	private void testConnection() {

 		DataSource ds = null;
 		Connection con = null;
 		Statement stmt = null;
 		ResultSet rs = null;
 		try{
 			ds = getOracleDS();
 			con = ds.getConnection();
 			stmt = con.createStatement();

 			// Looks up one citation by a fixed external id and prints its id and title; in this
 			// class it is called only from main.
 			rs = stmt.executeQuery("select id, title from citations c where c.external_id ='8387184' ");

 			while(rs.next())
 				System.out.println("Employee ID="+rs.getInt("id")+", Name="+rs.getString("title"));

 		} catch (SQLException e) {
 			e.printStackTrace();
 		}
 		finally {
 			try {
 				// close the statements and Result sets

 				closeStatementAndResultSet(stmt, rs);
 				if(con != null) con.close();
 			} catch (SQLException e) {
 				e.printStackTrace();
 			}
 		}

 	}

	public OracleDataSource getOracleDS() {
		return oracleDS;
	}



	public void setOracleDS(OracleDataSource oracleDS) {
		this.oracleDS = oracleDS;
	}



	public static void main(String[] args) throws IOException {

		CdbOracleDataSource pool = new CdbOracleDataSource (ORACLEDB_URL.LITPUB.getDbName());

		pool.testConnection();

	}

}
