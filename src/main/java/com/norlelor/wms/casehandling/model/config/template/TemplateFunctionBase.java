/*
 * Marks a case event operation as coming from a template and adds its own id field; TemplateStatus
 * holds the two status strings.
 */
package com.norlelor.wms.casehandling.model.config.template;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;

public class TemplateFunctionBase extends CaseEventOperationData{

    public interface TemplateStatus {
        String TEMPLATE = "TEMPLATE";
        String OVERRIDE_TEMPLATE = "OVERRIDE_TEMPLATE";
    }

    private Long templateFunctionBaseId;

    /**
     * Every new instance starts with TEMPLATE status; any other status has to be set afterwards.
     */
    public TemplateFunctionBase() {
        this.setTemplateStatus(TemplateStatus.TEMPLATE);
    }

    public Long getTemplateFunctionBaseId() {
        return templateFunctionBaseId;
    }

    public void setTemplateFunctionBaseId(Long templateFunctionBaseId) {
        this.templateFunctionBaseId = templateFunctionBaseId;
    }
}
