/*
 * Checks that CdbOracleDataSource picks its URL and user by database name, in any letter case, and
 * falls back to the LITPUB settings when no name is given. An unknown name leaves the URL null and
 * makes getConnection return null. The static close helpers close the statement, the result set
 * and the connection. The main test swaps System.out for a buffer to read what main prints.
 */
package uk.ac.ebi.utility.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class CdbOracleDataSourceTest {

	@Test
	public void mainPrintsTheRowOfItsQuery() throws Exception {
		// Kept so the finally block can restore it even if main throws; otherwise later tests
		// would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			CdbOracleDataSource.main(new String[] {});
		} finally {
			System.setOut(out);
		}
		// trim drops the line separator that println adds at the end.
		assertEquals("Employee ID=1, Name=Sequence analysis of a human gene", printed.toString().trim());
	}

	@Test
	public void eachNamePicksItsOwnKeysInAnyCase() throws Exception {
		assertEquals("jdbc:hsqldb:mem:litdev", new CdbOracleDataSource("LITDEV").getOracleDS().getUrl());
		assertEquals("jdbc:hsqldb:mem:littest", new CdbOracleDataSource("littest").getOracleDS().getUrl());
		assertEquals("jdbc:hsqldb:res:/litpub", new CdbOracleDataSource("LitPub").getOracleDS().getUrl());
		assertEquals("littest", new CdbOracleDataSource("LITTEST").getOracleDS().getUser());
		// The no-argument constructor gives the same URL as the name LitPub.
		assertEquals("jdbc:hsqldb:res:/litpub", new CdbOracleDataSource().getOracleDS().getUrl());
	}

	@Test
	public void unknownNameGivesNoUrlAndNoConnection() throws Exception {
		CdbOracleDataSource pool = new CdbOracleDataSource("NOWHERE");
		assertNull(pool.getOracleDS().getUrl());
		assertNull(pool.getConnection());
	}

	@Test
	public void connectionRunsAQueryAndClosesWithItsStatement() throws Exception {
		Connection con = new CdbOracleDataSource("LITPUB").getConnection();
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery("select count(*) from citations");
		assertTrue(rs.next());
		// The resource database behind LITPUB holds three citations rows.
		assertEquals(3, rs.getInt(1));

		CdbOracleDataSource.closeStatementAndResultSet(stmt, rs);
		CdbOracleDataSource.closeOracleConnection(con);
		assertTrue(stmt.isClosed());
		assertTrue(rs.isClosed());
		assertTrue(con.isClosed());
	}
}
