/*
 * Fills in missing configuration values: getNewValue keeps a non-blank original and otherwise
 * returns the default, and populateDefaultValues returns what the inherited handleDefaultValues
 * builds from the given configuration.
 */
package com.norlelor.wms.casehandling.service.config.defaultvalues;

import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.util.StringUtil;

/**
 * Service used for populating default values
 *
 */
public class DefaultValuesPopulator extends DefaultValuesBase {

    public WMSCaseConfiguration populateDefaultValues(WMSCaseConfiguration config) {
        return handleDefaultValues(config);
    }

    /* (non-Javadoc)
     * @see com.norlelor.wms.casehandling.service.config.defaultvalues.DefaultValuesBase#getNewValue
     * (java.lang.String, java.lang.String)
     */
    @Override
    String getNewValue(String originalValue, String defaultValue) {

        // A blank original such as "" with default "30" yields "30", while "45" stays "45".
        if (!StringUtil.isBlank(originalValue)) {
            return originalValue;
        } else {
            return defaultValue;
        }

    }

}
