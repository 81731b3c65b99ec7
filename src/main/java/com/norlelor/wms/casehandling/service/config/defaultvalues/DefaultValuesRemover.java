/*
 * Strips values that add nothing over their defaults: getNewValue maps a blank original, or one
 * equal to the default, to null, and removeDefaultValues returns what the inherited
 * handleDefaultValues builds from the configuration.
 */
package com.norlelor.wms.casehandling.service.config.defaultvalues;

import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.util.StringUtil;

/**
 * Service used for removing default values
 *
 */

public class DefaultValuesRemover extends DefaultValuesBase {
    public WMSCaseConfiguration removeDefaultValues(WMSCaseConfiguration config) {
        return handleDefaultValues(config);
    }

    /* (non-Javadoc)
     * @see com.norlelor.wms.casehandling.service.config.defaultvalues.DefaultValuesBase#
     * getNewValue (java.lang.String, java.lang.String)
     */
    @Override
    String getNewValue(String originalValue, String defaultValue) {

        if (StringUtil.isBlank(originalValue)) {
            return null;
        }

        // The comparison is exact and case-sensitive: original "30" with default "30" becomes
        // null, while "31" is kept.
        if (originalValue.equals(defaultValue)) {
            return null;
        } else {
            return originalValue;
        }
    }
}
