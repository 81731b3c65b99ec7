/*
 * Returns the current configuration through the inherited provider path and passes an updated
 * configuration to the config file handler's saveUpdatedConfigToTempXML.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;

public class XmlCaseConfigurationDAO extends BaseXmlConfigDAO {

    public WMSCaseConfiguration getCurrentConfigFile(){
        return this.getCurrentConfig();
    }

    public void saveUpdatedConfToXml(WMSCaseConfiguration config){
        this.getConfig().getConfigFileHandler().saveUpdatedConfigToTempXML(config);
    }
}
