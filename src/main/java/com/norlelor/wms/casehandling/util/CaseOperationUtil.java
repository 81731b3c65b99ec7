/*
 * Reads parameters from an operation's colon-separated parameter string. A parameter is found
 * either by key among key=value tokens or by position among plain tokens. Both lookups return null
 * when the info or its parameter string is null, or when nothing matches.
 */
package com.norlelor.wms.casehandling.util;

import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

import java.util.StringTokenizer;

public class CaseOperationUtil {

    public static String getParameter(CaseOperationInfo coInfo, String key) {
        if (coInfo == null || coInfo.getParameters() == null) {
            return null;
        }
        
        StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
        while (st.hasMoreElements()) {
            String token = (String)st.nextElement();
            // Prefix test: for key "a", the token "a=5" yields "5" and "ab=5" does not match; the
            // first matching token wins.
            if (token.startsWith(key + "="))
                return token.substring(key.length() + 1);
        }
        
        return null;
    }
    
    public static String getParameter(CaseOperationInfo coInfo, int index) {
        if (coInfo == null || coInfo.getParameters() == null) {
            return null;
        }
        
        StringTokenizer st = new StringTokenizer(coInfo.getParameters(),":");
        int count = -1;
        
        while (st.hasMoreElements()) {
            count++;
            String token = (String)st.nextElement();
            // The index counts every token, named ones included: in "x:k=1:y", index 2 gives "y"
            // and index 1 gives null. StringTokenizer skips empty tokens, so "a::b" has only two.
            if (count == index && !token.contains("="))
                return token;
        }
        
        return null;
    }
    
}
