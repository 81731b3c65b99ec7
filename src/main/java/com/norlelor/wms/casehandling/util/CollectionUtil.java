/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.norlelor.wms.casehandling.util;

import java.util.Collection;

public class CollectionUtil {
    
    public static boolean isEmpty(Collection coll) {
        return coll == null || coll.isEmpty();
    }
    
}
