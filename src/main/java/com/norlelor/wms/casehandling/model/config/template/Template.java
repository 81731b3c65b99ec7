/*
 * Holds one persisted template and its functions, and picks out subsets of those functions by
 * event name. Both selector methods scan templateFunctions, keep the entries whose event name
 * matches, and return a new list ordered by execution order. The stored collection is left
 * untouched. A null function collection yields an empty list.
 */
package com.norlelor.wms.casehandling.model.config.template;

import com.norlelor.wms.casehandling.model.BasePersistentEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Template extends BasePersistentEntity {
    /**
     * Prefix joined to a timestamp id to form the event name of functions bound to that timestamp.
     */
    private static final String TIMESTAMP_EVENT_PREFIX = "TSS:";
    private static final String UPDATE_OR_CREATE_METHOD_EVENT_NAME = "MTD:_updateOrCreateCase";


    private Long id;
    private String name;
    private String comment;
    private Integer chVersion;
    private Collection<TemplateTimestampConnection> templateTimestamps;
    private Collection<TemplateFunctionBase> templateFunctions;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * The id must be set first: with a null id, toString throws NullPointerException.
     */
    public String getCacheId() {
        return this.id.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String templateName) {
        this.name = templateName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Collection<TemplateTimestampConnection> getTemplateTimestamps() {
        return templateTimestamps;
    }

    public void setTemplateTimestamps(Collection<TemplateTimestampConnection> templateTimestamps) {
        this.templateTimestamps = templateTimestamps;
    }

    public Collection<TemplateFunctionBase> getTemplateFunctions() {
        return templateFunctions;
    }

    public void setTemplateFunctions(Collection<TemplateFunctionBase> templateFunctions) {
        this.templateFunctions = templateFunctions;
    }

    /**
     * The event name is built by concatenation, so timestamp id 7 gives "TSS:7" and a null id
     * gives "TSS:null", and only exact matches are kept.
     */
    public List<TemplateFunctionBase> getTemplateFunctions(Integer timestampId) {
        List<TemplateFunctionBase> result = new ArrayList<TemplateFunctionBase>();
        if(templateFunctions != null) {
            String eventName = TIMESTAMP_EVENT_PREFIX + timestampId;
            for(TemplateFunctionBase templateFunctionBase : templateFunctions) {
                if(eventName.equals(templateFunctionBase.getEventName())) {
                    result.add(templateFunctionBase);
                }
            }
        }
        // Sorts ascending by execution order. Collections.sort is stable, so functions with equal
        // order keep the iteration order of templateFunctions.
        Collections.sort(result, new Comparator<TemplateFunctionBase>() {
            public int compare(TemplateFunctionBase o1, TemplateFunctionBase o2) {
                return Integer.valueOf(o1.getExecutionOrder()).compareTo(Integer.valueOf(o2.getExecutionOrder()));
            }
        });
        return result;
    }

    /**
     * Uses the same filter and sort as the timestamp lookup, but matches the single fixed
     * update-or-create event name instead of a timestamp-specific one.
     */
    public Collection<TemplateFunctionBase> getTemplateUpdateOrCreateMethods() {
        List<TemplateFunctionBase> result = new ArrayList<TemplateFunctionBase>();
        if(templateFunctions != null) {
            for(TemplateFunctionBase templateFunctionBase : templateFunctions) {
                if(UPDATE_OR_CREATE_METHOD_EVENT_NAME.equals(templateFunctionBase.getEventName())) {
                    result.add(templateFunctionBase);
                }
            }
        }
        Collections.sort(result, new Comparator<TemplateFunctionBase>() {
            public int compare(TemplateFunctionBase o1, TemplateFunctionBase o2) {
                return Integer.valueOf(o1.getExecutionOrder()).compareTo(Integer.valueOf(o2.getExecutionOrder()));
            }
        });
        return result;
    }

	public Integer getChVersion() {
		return chVersion;
	}

	public void setChVersion(Integer chVersion) {
		this.chVersion = chVersion;
	}
}
