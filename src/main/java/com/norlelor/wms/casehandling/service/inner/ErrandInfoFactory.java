/*
 * Builds ErrandInfoHolder errands and wires each one with the injected lazy-load handler and
 * implementing-class finder. createErrandObject also checks the errand type against the metadata
 * service and fills the timestamp list from the inner case handling service. createEmptyObject
 * skips both lookups, and injectServices rewires an errand built elsewhere.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.LazyLoadHandler;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.CaseHandlingMetaDataService;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;

import java.util.ArrayList;

import javax.inject.Inject;

public class ErrandInfoFactory {

    @Inject
    private InnerCaseHandlingService<ErrandInfo> innerCaseHandlingService;

    @Inject
    private LazyLoadHandler lazyLoadHandler;

    @Inject
    private ImplementingClassFinder implementingClassFinder;

    @Inject
    private CaseHandlingMetaDataService caseHandlingMetaDataService;

    public ErrandInfo createErrandObject(Integer errandTypeId) {
        ErrandInfoHolder errandInfo = new ErrandInfoHolder();
        errandInfo.setLazyLoadHandler(lazyLoadHandler);
        errandInfo.setImplementingClassFinder(implementingClassFinder);
        errandInfo.setId(null);
        errandInfo.setErrandTypeId(errandTypeId);
        // The type id is set on the holder first because the metadata lookup receives the holder
        // itself, not the id. A lookup that returns no ErrandTypeInfo ends in IllegalAccessError
        // before any default responsible or timestamp list is set.
        ErrandTypeInfo errandTypeInfo = this.caseHandlingMetaDataService.getErrandTypeInfo(errandInfo);
        if (errandTypeInfo == null) {
            throw new IllegalAccessError("Not supported errandTypeId:" + errandTypeId);
        }

        errandInfo.setDefaultCaseResponsibleId();
        // The timestamp list is fetched last, so the service sees an errand whose type and default
        // responsible are already set.
        errandInfo.setErrandTimestampList(innerCaseHandlingService.getTimestampList(errandInfo));
        return errandInfo;
    }

    /**
     * Only the handler and finder are set again. The cast makes any ErrandInfo that is not an
     * ErrandInfoHolder fail with ClassCastException.
     */
    public void injectServices(ErrandInfo errandInfo) {
        ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
        errandInfoHolder.setLazyLoadHandler(lazyLoadHandler);
        errandInfoHolder.setImplementingClassFinder(implementingClassFinder);
    }

    /**
     * Creates a empty errand not anything else
     */
    public ErrandInfo createEmptyObject() {
        ErrandInfoHolder errandInfo = new ErrandInfoHolder();
        errandInfo.setLazyLoadHandler(lazyLoadHandler);
        errandInfo.setImplementingClassFinder(implementingClassFinder);
        errandInfo.setId(null);
        errandInfo.setErrandTypeId(null);
        errandInfo.setDefaultCaseResponsibleId();
        // With no type id set, the timestamp list is a new empty one rather than one fetched from
        // the service.
        errandInfo.setErrandTimestampList(new ErrandTimestampList(new ArrayList<TimestampInfo>()));
        return errandInfo;
    }
}
