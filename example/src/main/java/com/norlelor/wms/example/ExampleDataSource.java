package com.norlelor.wms.example;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The embedding application's database: an in-memory H2 database in Oracle mode with the shipped
 * schema (db/schema.sql) and seed rows (db/data.sql). It hands out one connection, so the engine's
 * statements and ManualTransactionHandling's begin/commit/rollback act on the same transaction.
 */
public final class ExampleDataSource {

	private ExampleDataSource() {
	}

	/**
	 * A new database named name; each name can be created once per process.
	 */
	public static DataSource create(String name) {
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource("jdbc:h2:mem:" + name
				+ ";MODE=Oracle;NON_KEYWORDS=VALUE;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1", "sa", "", true);
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScript(new ClassPathResource("db/schema.sql"));
		populator.addScript(new ClassPathResource("db/data.sql"));
		DatabasePopulatorUtils.execute(populator, dataSource);
		return dataSource;
	}
}
