/*
 * Runs a database transaction by hand on a connection taken from the ArendeDB data source and held
 * per thread. A thread calls begin() first, which opens the connection and turns auto-commit off.
 * It then calls commit() or rollback(), which ends the work, restores auto-commit, closes the
 * connection and empties the thread's slot. SQL errors come back wrapped in RuntimeException.
 */
package com.norlelor.wms.casehandling.service.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.Resource;
import javax.inject.Singleton;
import javax.sql.DataSource;

@Singleton
public class ManualTransactionHandling {
    
    @Resource(name="ArendeDB")
    private DataSource dataSource;

    /**
     * The calling thread's connection from begin() until commit() or rollback() releases it.
     */
    private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();
    
    public void begin() {
        try {
            connection.set(dataSource.getConnection());
            connection.get().setAutoCommit(false);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    public void commit() {
        try {
            connection.get().commit();   
            connection.get().setAutoCommit(true);
            connection.get().close();
        } catch (SQLException ex) {
            // Even when ending the transaction fails, the connection is still closed; a failure of
            // that close is dropped so the first error is the one thrown.
            try {
                connection.get().close();   
            } catch (SQLException ex2) {} 
            throw new RuntimeException(ex);
        } finally {
            // Clears the slot on every path, so the next begin() on this thread starts from an
            // empty slot.
            connection.remove();
        }
    }
    
    public void rollback() {
        
        try {
            connection.get().rollback();
            connection.get().setAutoCommit(true);
            connection.get().close();
        } catch (SQLException ex) {
            try {
                connection.get().close();   
            } catch (SQLException ex2) {} 
            throw new RuntimeException(ex);
        } finally {
            connection.remove();
        }
   
    }
    
}
