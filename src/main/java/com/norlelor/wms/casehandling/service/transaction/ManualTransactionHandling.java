package com.norlelor.wms.casehandling.service.transaction;

import java.sql.SQLException;

import javax.annotation.Resource;
import javax.inject.Singleton;
import javax.sql.DataSource;

@Singleton
public class ManualTransactionHandling {
    
    @Resource(name="ArendeDB")
    private DataSource dataSource;
    
    /**
     * Turns off auto-commit so the work that follows stays pending until commit() or rollback() is
     * called.
     */
    public void begin() {
        try {
            dataSource.getConnection().setAutoCommit(false);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    public void commit() {
        try {
            dataSource.getConnection().commit();   
            dataSource.getConnection().close();
        } catch (SQLException ex) {
            // Close is still attempted on failure; its own exception is swallowed so the original
            // SQLException is the one rethrown unchecked.
            try {
                dataSource.getConnection().close();   
            } catch (SQLException ex2) {} 
            throw new RuntimeException(ex);
        }
    }
    
    public void rollback() {
        
        try {
            dataSource.getConnection().rollback();
            dataSource.getConnection().close();
        } catch (SQLException ex) {
            try {
                dataSource.getConnection().close();   
            } catch (SQLException ex2) {} 
            throw new RuntimeException(ex);
        }
   
    }
    
}
