package com.norlelor.wms.casehandling.model.config.template;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;

/**
 * DataTransfer class representing a timestamp defined in a template. The template id and all
 * timestamp values are held by the superclass.
 * 
 */
public class TemplateTimestampConnection extends CaseTimestampConnectionData
{
}
