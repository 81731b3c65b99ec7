/*
 * Declares a contract whose implementations turn Template objects into TimestampInfo lists for an
 * errand or into an updated CaseBuildComposite. It also declares lookups for all templates and for
 * the ErrandTypeInfo entries of a template id.
 */
package com.norlelor.wms.casehandling.service.template;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseBuildComposite;
import com.norlelor.wms.casehandling.model.config.template.Template;

import java.util.Collection;
import java.util.List;

public interface TemplateTimestampHandling {

  public List<TimestampInfo> add(Collection<Template> templates, ErrandInfo errandInfo);

  /**
   * Returns a CaseBuildComposite. Whether that is the passed instance or a new one is up to each
   * implementation.
   */
  public CaseBuildComposite add(Template template, CaseBuildComposite caseBuildComposite);

  public Collection<Template> findAll();

  public Collection<ErrandTypeInfo> findCaseTypesForTemplate(Long templateId);

}
