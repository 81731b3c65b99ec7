/*
 * Holds an errand's data as carriers keyed by data class, each carrier keeping original, change,
 * add-change and remove-original lists, together with snapshots used for change tracking.
 * beginTracking stores a clone as persistedErrand. createSubClone returns a clone with its own
 * originalErrand snapshot, a copy of the persisted snapshot and this holder as parent.
 * isCaseDataChanged answers true unless a tracked holder has no suspected carrier change; in that
 * case the hasDataChanged flag, which getMergedChangesForPersist sets, decides. clone gives each
 * copy its own carrier map, and the clear methods drop a carrier once all four of its lists are
 * empty.
 */
package com.norlelor.wms.casehandling.model.inner;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.LazyLoadHandler;
import com.norlelor.wms.casehandling.service.dao.function.ExtendedPersistenceFunction;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrandInfoHolder extends ErrandInfo implements Cloneable {

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(ErrandInfoHolder.class);
    
    //keep track of changes. 
    protected ErrandInfoHolder originalErrand;
    protected ErrandInfoHolder persistedErrand;
    
    protected List<Field> changedFields = new ArrayList<Field>();
    protected boolean hasDataChanged = false;

    private boolean isInGatherPhase = false;

    /**
     * Kept out of Java serialization and created only when the first function is added, so lookups
     * made before that return null.
     */
    private transient Map<Class, ExtendedPersistenceFunction> persistenceFunctions = null;

    /**
     * The returned clone tracks changes against a separate snapshot of this holder (of this holder
     * itself when beginTracking has not been called) and points back to it as parent.
     */
    public ErrandInfo createSubClone() {
        try {
            // Two separate clones are taken, so later edits to the returned clone do not reach its
            // originalErrand snapshot.
            ErrandInfoHolder clone = this.clone();
            clone.originalErrand = this.clone(); 
            clone.persistedErrand = (persistedErrand != null ? persistedErrand : this).clone(); // The sub clone keeps a copy of the already persisted errand.
            clone.parent = this; 
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    public void beginTracking() {
        try {
            // Only persistedErrand is set here. isTracking stays false until originalErrand is
            // set, and in this class that happens only in createSubClone.
            this.persistedErrand = this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    public ErrandInfo getMergedChangesForPersist() {
        // Nothing is merged: the holder marks its data as changed and returns itself.
        hasDataChanged = true;
        return this;
    }
    
    public boolean isTracking() {
        if(originalErrand==null) {
            return false;
        }else {
            return true;
        }
    }
    
    public boolean isCaseDataChanged() {
        
        if(originalErrand==null || suspectedChangeToCarriers) {
            // Without tracking, or with a suspected change to the carriers, the data is treated as changed
            return true;
        }
        return hasDataChanged;
        
    }

    public void setLazyLoadHandler(LazyLoadHandler lazyLoadHandler) {
        this.lazyLoadHandler = lazyLoadHandler;
    }

    public void setImplementingClassFinder(ImplementingClassFinder implementingClassFinder) {
        this.implementingClassFinder = implementingClassFinder;
    }

    public void addCarrierData(DataCarrier dataCarrier, Class data) {
        // A carrier already stored under the same class is replaced.
        dataCarriers.put(data, dataCarrier);
    }

    public void addExtendedPersistenceFunction(ExtendedPersistenceFunction function) {
        if (persistenceFunctions == null) {
            persistenceFunctions = new HashMap<Class, ExtendedPersistenceFunction>();
        }
        // Keyed by the function's runtime class, so a second function of the same class replaces
        // the first. getExtendedPersistenceFunction finds it only by that exact class, not by a
        // superclass or an interface.
        persistenceFunctions.put(function.getClass(), function);
    }


    public <T extends ExtendedPersistenceFunction> T getExtendedPersistenceFunction(Class<T> functionClass) {
        if (persistenceFunctions == null) {
            return null;
        }
        return (T) persistenceFunctions.get(functionClass);
    }

    /**
     * Gets the delivery site id of the service delivery point held in the data carriers.
     * @return null or the delivery site id
     */
    public String getDeliverySiteIdFromDataCarrier() {

        Set<Class> classSet = dataCarriers.keySet();
        Class serviceDeliveryPointClass = null;
        // If several keys are service delivery point classes, the first one met in the map's
        // iteration order wins. If none is, the lookup below is made with null.
        for (Class aClass : classSet) {
            if (ServiceDeliveryPoint.class.isAssignableFrom(aClass)) {
                serviceDeliveryPointClass = aClass;
                break;
            }
        }
        DataCarrier dataCarrier = dataCarriers.get(serviceDeliveryPointClass);
        if (dataCarrier == null) {
            return null;
        }

        // Get original delivery site id from service delivery point
        ServiceDeliveryPoint serviceDeliveryPoint = (ServiceDeliveryPoint) dataCarrier.getOriginalData();
        // The original point's id wins only when it is non-blank. For example, an original with a
        // blank id and a change point with a set id returns the change id. The change and added
        // points are returned without a blank check, so their id may be blank or null.
        if (serviceDeliveryPoint != null && !StringUtil.isBlank(serviceDeliveryPoint.getDeliverySiteId())) {
            return serviceDeliveryPoint.getDeliverySiteId();
        }

        // Get change delivery site id from service delivery point
        serviceDeliveryPoint = (ServiceDeliveryPoint) dataCarrier.getChangeData();
        if (serviceDeliveryPoint != null) {
            return serviceDeliveryPoint.getDeliverySiteId();
        }

        // Get newly add service delivery point's delivery site id
        serviceDeliveryPoint = (ServiceDeliveryPoint) dataCarrier.getAddChangeData();
        if (serviceDeliveryPoint != null) {
            return serviceDeliveryPoint.getDeliverySiteId();
        }

        return null;
    }

    public <T extends ErrandInfoData> List<T>  getOriginalDataListNoLazyLoad(Class<T> data) {
        DataCarrier<T> dataCarrier = dataCarriers.get(data);

        // Without a carrier a fresh empty list is returned, so adding to it does not put data into
        // the holder.
        if (dataCarrier == null) {
            return new ArrayList<T>();
        } else {
            return dataCarrier.getOriginalDataList(); // getters does not do lazy laoding
        }
    }

    public <T extends ErrandInfoData> List<T>  getChangeDataListNoLazyLoad(Class<T> data) {
        DataCarrier<T> dataCarrier = dataCarriers.get(data);

        if (dataCarrier == null) {
            return new ArrayList<T>();
        } else {
            return dataCarrier.getChangeDataList(); // getters does not do lazy laoding
        }
    }

    public <T extends ErrandInfoData> List<T>  getAddChangeDataListNoLazyLoad(Class<T> data) {
        DataCarrier<T> dataCarrier = dataCarriers.get(data);
        if (dataCarrier == null) {
            return new ArrayList<T>();
        } else {
            return dataCarrier.getAddChangeDataList(); // getters does not do lazy laoding
        }
    }

    public boolean isInGatherPhase() {
        return isInGatherPhase;
    }

    public void setInGatherPhase(boolean inGatherPhase) {
        isInGatherPhase = inGatherPhase;
    }

    public void setHasDataChanged(boolean hasDataChanged) {
        this.hasDataChanged = hasDataChanged;
    }

    public DataCarrier getDataCarrier(Class aClass) {
        return dataCarriers.get(aClass);

    }

    @Override
    public ErrandInfoHolder clone() throws CloneNotSupportedException {
        ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) super.clone();
        // The clone gets its own map with copies of every data carrier.
        errandInfoHolder.dataCarriers = new HashMap<Class, DataCarrier>(); 
        for (Class dataCarrierClass : getDataCarriers().keySet()) {
            errandInfoHolder.addCarrierData(getDataCarriers().get(dataCarrierClass).clone(), dataCarrierClass);
        }
        return errandInfoHolder;
    }

    public void clearData(ChangeItem<? extends ErrandInfoData> changeItem) {
            // The carrier is found by the runtime class of the from item and must exist, or the
            // next line throws NullPointerException. The from item leaves the original list and
            // the to item leaves the change list, and each remove takes out only the first equal
            // element.
            DataCarrier dataCarrier = getDataCarrier(changeItem.getFrom().getClass());
            dataCarrier.getOriginalDataList().remove(changeItem.getFrom());
            dataCarrier.getChangeDataList().remove(changeItem.getTo());
            // Example: a carrier whose only entries were this from and to pair ends with four
            // empty lists and is removed from the map, so getDataCarrier then returns null for
            // that class.
            if (isCarrierEmpty(dataCarrier)) {
                this.dataCarriers.remove(changeItem.getFrom().getClass());
            }
    }

    public void clearDataOriginal(ErrandInfoData errandInfoData) {
        DataCarrier dataCarrier = getDataCarrier(errandInfoData.getClass());
        // Only the remove-original list is touched here; the same item stays in any other list.
        dataCarrier.getRemoveOriginalDataList().remove(errandInfoData);
        if (isCarrierEmpty(dataCarrier)) {
            this.dataCarriers.remove(errandInfoData.getClass());
        }
    }

    public void clearDataChange(ErrandInfoData errandInfoData) {
        DataCarrier dataCarrier = getDataCarrier(errandInfoData.getClass());
        // The item is taken out of both the add-change and the change list, while the original and
        // remove-original lists are left as they are.
        dataCarrier.getAddChangeDataList().remove(errandInfoData);
        dataCarrier.getChangeDataList().remove(errandInfoData);
        if (isCarrierEmpty(dataCarrier)) {
            this.dataCarriers.remove(errandInfoData.getClass());
        }
    }

    private boolean isCarrierEmpty(DataCarrier dataCarrier) {
        // A carrier counts as empty only when all four lists have size zero. A null list reached
        // by this check throws NullPointerException.
        return dataCarrier.getOriginalDataList().size()==0 &&
                dataCarrier.getChangeDataList().size()==0 &&
                dataCarrier.getAddChangeDataList().size()==0 &&
                dataCarrier.getRemoveOriginalDataList().size()==0;
    }

}
