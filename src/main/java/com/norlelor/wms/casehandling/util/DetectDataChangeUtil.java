/*
 * Decides whether a field value changed between an old and a new version, for Long, String,
 * Integer, Date and Boolean. Two nulls are never a change, and exactly one null always is.
 * Otherwise the values are compared with equals, except Date, which compares epoch milliseconds.
 */
package com.norlelor.wms.casehandling.util;

import java.util.Date;

public class DetectDataChangeUtil {
    
    public static boolean isChanged(Long newVal, Long oldVal){
        if (newVal == null && oldVal == null){
            return false;
        }
        
        if (newVal != null && newVal.equals(oldVal)){
            return false;
        }
        if (oldVal != null && oldVal.equals(newVal)){
            return false;
        }

        return true;
    }

    public static boolean isChanged(String newVal, String oldVal){
        // When StringUtil.isBlank holds for both values, no change is reported, so moving between
        // blank forms does not count.
        if (StringUtil.isBlank(newVal) && StringUtil.isBlank(oldVal)){
            return false;
        }
        
        if (newVal != null && newVal.equals(oldVal)){
            return false;
        }
        if (oldVal != null && oldVal.equals(newVal)){
            return false;
        }

        return true;
    }

    public static boolean isChanged(Integer newVal, Integer oldVal){
        if (newVal == null && oldVal == null){
            return false;
        }
        
        if (newVal != null && newVal.equals(oldVal)){
            return false;
        }
        if (oldVal != null && oldVal.equals(newVal)){
            return false;
        }

        return true;
    }

    public static boolean isChanged(Date newVal, Date oldVal){
        if (newVal == null && oldVal == null){
            return false;
        }
        
        // Comparing getTime() treats any two Date objects holding the same millisecond as
        // unchanged, whatever their subclass.
        if (newVal != null && oldVal != null && newVal.getTime() == oldVal.getTime()){
            return false;
        }
        
        return true;
    }

    public static boolean isChanged(Boolean newVal, Boolean oldVal){
        if (newVal == null && oldVal == null){
            return false;
        }
        
        if (newVal != null && newVal.equals(oldVal)){
            return false;
        }
        if (oldVal != null && oldVal.equals(newVal)){
            return false;
        }
        
        return true;
    }
    
}
