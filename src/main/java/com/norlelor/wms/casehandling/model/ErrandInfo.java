/*
 * Wraps one errand's case data so callers can ask for data by a base class and get the
 * errand-specific wrapper types. A requested class is mapped to its implementing class through a
 * finder and a per-instance cache. The carrier for that class is loaded on first use through the
 * lazy-load handler and kept in the inherited carrier map. Device assets and added readings are
 * linked to their meters and registers from those carriers. clean() loads the remaining carriers,
 * re-files every wrapped item under its plain class and list, and returns a BaseCaseInfo copy with
 * cleaned timestamps. Both transient helpers must be set before any lazy load or class lookup.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.BaseCaseInfo;
import com.norlelor.utility.model.BaseDataCarrier;
import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandServiceDeliveryPointInfo;
import com.norlelor.wms.casehandling.model.util.ErrandInfoUtil;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;
import com.norlelor.wms.casehandling.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;

/**
 *
 * A helper object to connect all interested parts of an Errand in one
 * construction.
 *
 */
public class ErrandInfo extends BaseCaseInfo {

    protected boolean suspectedChangeToCarriers = false;
    protected ErrandInfo parent;
    protected Collection<ErrandInfo> children;
    /**
     * Transient, so it is not kept through serialization; every lazy load of carriers, the
     * created-on timestamp and the related errands goes through it, so it has to be set again
     * before those getters run on a deserialized errand.
     */
    protected transient LazyLoadHandler lazyLoadHandler;
    /**
     * Also transient; it maps a requested base class to the errand-specific class used as the
     * carrier key, and every typed getter overridden here depends on it.
     */
    protected transient ImplementingClassFinder implementingClassFinder;

    private ErrandTimestampList errandTimestampList;

    private ErrandMetaData metaData;
    private Long createdOnCaseTimestamp;
    private Collection<CaseTimestampRelationData> relatedErrands;
    private String handlerUser;
    private Integer handlingGroupId;
    private String performerUser;
    private Map<Class, DataCarrier> innerDataCarriers = null;
    
    /**
     * Cache from base class to implementing class, created on the first lookup in
     * findImplementingClass and kept for the life of this object.
     */
    private Map<Class, Class> classFinderCache = null;

    private List<DeviceAsset> deviceAssets;
    
    @Override
    public Long getId(){
    	return super.id;
    }
    
    public void setAmmStatus(String ammStatus){
    	super.ammStatus = ammStatus;
    }
    
    public String getAmmStatus(){
    	return super.ammStatus;
    }

    public List<TimestampInfo> getTimestamps() {
        return errandTimestampList.getTimestampList();
    }
    
    /**
     * Delegates to the timestamp list, so that list must be set first; the entry returned may be
     * one whose time is not set.
     */
    public ErrandTimestampInfo getLatestTimestamp(Integer timestampId){
        return errandTimestampList.getLatestTimestampOfType(timestampId);
    }

    /**
     * Prefers the list's own latest entry of this type. If that entry is not set, it scans all
     * timestamps with the same id and keeps the set one with the highest sequence; on equal
     * sequences the first one seen wins. Example: entries of this id with sequence 1 set, 3 unset
     * and 2 set give sequence 2. Returns null when no entry of this id is set.
     */
    public ErrandTimestampInfo getLatestSetTimestamp(Integer timestampId) {
        ErrandTimestampInfo latestTimestamp = getLatestTimestamp(timestampId);
        if (TimestampUtil.isTimestampSet(latestTimestamp)) {
            return latestTimestamp;
        }

        // make a special manual search
        latestTimestamp = null;
        for (TimestampInfo timestampInfo : getTimestamps()) {
            if (timestampInfo.getTimestampId().equals(timestampId)) {
                if (TimestampUtil.isTimestampSet(timestampInfo)) {
                    if (latestTimestamp == null) {
                        latestTimestamp = timestampInfo;
                    } else {
                        if (latestTimestamp.getSequence() < timestampInfo.getSequence()) {
                            latestTimestamp = timestampInfo;
                        }
                    }
                }
            }
        }

        return latestTimestamp;
    }

    public ErrandInfo getParent() {
        return parent;
    }

    public void setParent(ErrandInfo parent) {
        this.parent = parent;
    }

    public Collection<ErrandInfo> getChildren() {
        return children;
    }

    public void setChildren(Collection<ErrandInfo> children) {
        this.children = children;
    }

    public void setDefaultCaseResponsibleId() {
    	this.caseResponsibleId = 0;
    }

    /**
     * Get a related case. Not implemented.
     *
     * @param caseId
     */
    public ErrandInfo getRelatedCase(Long caseId) {
        throw new IllegalAccessError("not implemented");
    }

    /**
     * Add a related case. Not implemented.
     *
     * @param relatedCaseData
     */
    public void addRelatedCase(ErrandInfo relatedCaseData) {
        throw new IllegalAccessError("not implemented");
    }

    public ErrandTimestampList getErrandTimestampList() {
        return errandTimestampList;
    }

    public void setErrandTimestampList(ErrandTimestampList tsList) {
        errandTimestampList = tsList;
    }

    /**
     * Builds a new map from the inherited carrier map, so adding or removing keys in the result
     * leaves this errand unchanged, while the carrier objects themselves are shared.
     */
    public Map<Class, DataCarrier> getDataCarriers() {
        final Map<Class, DataCarrier> result = new HashMap<Class, DataCarrier>();
        final Set<Class> classSet = dataCarriers.keySet();
        for (Class clazz : classSet) {
            result.put(clazz, dataCarriers.get(clazz));
        }
        return result;
    }

    /**
     * Stores under the given class as it is, without mapping it through findImplementingClass, so
     * prepareDataStore only finds this carrier if that class is the one the finder resolves to.
     */
    public <T> void addDataCarrier(Class<T> data, DataCarrier dataCarrier) {
        dataCarriers.put(data, dataCarrier);
    }

    /**
     * Resolves the requested class to its implementing class and returns that class's carrier,
     * loading and storing it on the first request so later calls reuse it. When no implementing
     * class is found, a new carrier is returned and not stored, so each such call gets a fresh
     * one.
     */
    @Override
    protected <T> DataCarrier prepareDataStore(Class<T> data) {
        // Decide on correct class
        final Class<T> explicitImplementation = findImplementingClass(data);

        // Find if exists
        if (explicitImplementation == null) {
            return new DataCarrier(true, null, null);
        }

        DataCarrier dataCarrier = dataCarriers.get(explicitImplementation);

        if (dataCarrier == null) {
            dataCarrier = lazyLoad(explicitImplementation);
            dataCarriers.put(explicitImplementation, dataCarrier);
        }

        return dataCarrier;
    }

    /**
     * Perform a load of data to a carrier.
     * @param data
     * @return
     */
    private DataCarrier lazyLoad(Class data) {
        // Needs lazyLoadHandler to be set; this errand is passed along with the class to load.
        return lazyLoadHandler.load(data, this);
    }

        
    /**
     * Entries are keyed by the type id's string form. An existing entry for that type only gets
     * its value replaced and keeps its other fields; otherwise the given object itself is stored.
     * Example: a second call for type 7 with value B changes the value of the object stored by the
     * first call rather than replacing that object.
     */
    public void setMiscData(ErrandMiscData miscData){
        if (miscData.getTypeId() == null) {
            throw new IllegalArgumentException("Type is mandatory");
        }
        ErrandMiscData errandMiscData = this.miscData.get(miscData.getTypeId().toString());
        if (errandMiscData != null) {
            errandMiscData.setValue(miscData.getValue());
        } else {
            this.miscData.put(String.valueOf(miscData.getTypeId()), miscData);
        }
        
        
    }

    @Override
    public Integer getParentTypeId() {
        return parentTypeId;
    }

    @Override
    public void setParentTypeId(Integer parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    public ErrandMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(ErrandMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * When the value is null, the handler is asked to load it for this errand and the field is
     * read again afterwards, so the result is whatever ended up stored here; a value that is still
     * null triggers another load on the next call.
     */
    public Long getCreatedOnCaseTimestamp() {
        if (createdOnCaseTimestamp == null) {
            lazyLoadHandler.loadCreatedOnCaseTimestamp(this);
        }
        return createdOnCaseTimestamp;
    }

    public void setCreatedOnCaseTimestamp(Long createdOnCaseTimestamp) {
        this.createdOnCaseTimestamp = createdOnCaseTimestamp;
    }

    /**
     * Same load-on-null pattern as the created-on timestamp: an empty collection counts as loaded,
     * while a null one is loaded again on each call.
     */
    public Collection<CaseTimestampRelationData> getRelatedErrands() {
        if (relatedErrands == null) {
            lazyLoadHandler.loadRelatedErrands(this);
        }
        return relatedErrands;
    }

    public void setRelatedErrands(Collection<CaseTimestampRelationData> relatedErrands) {
        this.relatedErrands = relatedErrands;
    }

    /**
     * Builds a plain BaseCaseInfo copy of this errand where all carriers hold
     * the unwrapped data objects instead of the errand specific wrappers.
     *
     * @return
     */
    public BaseCaseInfo clean() throws Exception {

        /*
         * Load all missing lazy loaded
         */
        if (dataCarriers.get(DistrictHeatingErrandServiceDeliveryPointInfo.class) == null) {
            // Asks the handler for each of these five classes whose carrier is not yet in the map.
            lazyLoad(DistrictHeatingErrandServiceDeliveryPointInfo.class);
        }
        if (dataCarriers.get(DistrictHeatingErrandMeterInfo.class) == null) {
            lazyLoad(DistrictHeatingErrandMeterInfo.class);
        }
        if (dataCarriers.get(ErrandCustomerInfo.class) == null) {
            lazyLoad(ErrandCustomerInfo.class);
        }
        if (dataCarriers.get(ErrandMeterReadingInfo.class) == null) {
            lazyLoad(ErrandMeterReadingInfo.class);
        }
        if (dataCarriers.get(ErrandDeviceAssetInfo.class) == null) {
            lazyLoad(ErrandDeviceAssetInfo.class);
        }
        // Attach added readings to registers and device assets to meters
        handleMissingReadingData();
        // Both linking steps run before the carrier loop, so registers hold their added readings
        // and device assets hold their meter numbers when they are turned into plain objects.
        handleMissingTrafoData();


        // Clean all carriers
        final Set<Class> keys = dataCarriers.keySet();
        // Result carriers are keyed by the plain class from ErrandInfoUtil.getCleanClass, so items
        // from several errand carriers that share a plain class end up in one result carrier.
        final Map<Class, BaseDataCarrier> resultMap = new HashMap<Class, BaseDataCarrier>();
        for (Class key : keys) {
            final DataCarrier dataCarrier = dataCarriers.get(key);
            /*
             * Copy all change items
             */

            // All change and add change items
            List<ErrandInfoData> dataList = new ArrayList<ErrandInfoData>();
            // The change side is the plain, add and remove change lists taken together; the list
            // an item lands in afterwards depends on its manipulation type, not on the list it
            // came from.
            dataList.addAll(dataCarrier.getChangeDataList());
            dataList.addAll(dataCarrier.getAddChangeDataList());
            dataList.addAll(dataCarrier.getRemoveChangeDataList());
            for (ErrandInfoData errandInfoData : dataList) {
                Object data = errandInfoData.getData();
                BaseDataCarrier carrier = getCleanCarrier(resultMap, ErrandInfoUtil.getCleanClass(errandInfoData));
                /*
                 * ManipulationType items
                 */
                if (errandInfoData instanceof ManipulationType && ((ManipulationType) errandInfoData).getManipulationType() != null) {
                    ManipulationType manipulationType = (ManipulationType) errandInfoData;
                    // For example, a reading left at its default CHANGE type goes to the clean
                    // change list even when it was held in the add-change list; only ADD moves it
                    // to the add list.
                    if (ManipulationType.Type.ADD.equals(manipulationType.getManipulationType())) {
                        carrier.getAddChangeDataList().add(data);
                    }
                    if (ManipulationType.Type.CHANGE.equals(manipulationType.getManipulationType())) {
                        carrier.getChangeDataList().add(data);
                    }
                    if (ManipulationType.Type.REMOVE.equals(manipulationType.getManipulationType())) {
                        carrier.getRemoveChangeDataList().add(data);
                    }
                /*
                 * Non-mainiplationtype items
                 */
                } else {
                    // Items with no manipulation type, or a null one, go through the carrier's
                    // addChangeData instead of a chosen list.
                    carrier.addChangeData(data);
                }
            }

            // All non-change and add non-change items
            dataList = new ArrayList<ErrandInfoData>();
            // Same filing for the original side, except that CHANGE items go to the plain original
            // list.
            dataList.addAll(dataCarrier.getOriginalDataList());
            dataList.addAll(dataCarrier.getAddOriginalDataList());
            dataList.addAll(dataCarrier.getRemoveOriginalDataList());
            for (ErrandInfoData errandInfoData : dataList) {
                Object data = errandInfoData.getData();
                BaseDataCarrier carrier = getCleanCarrier(resultMap, ErrandInfoUtil.getCleanClass(errandInfoData));
                /*
                 * ManipulationType items
                 */
                if (errandInfoData instanceof ManipulationType && ((ManipulationType) errandInfoData).getManipulationType() != null) {
                    ManipulationType manipulationType = (ManipulationType) errandInfoData;
                    if (ManipulationType.Type.ADD.equals(manipulationType.getManipulationType())) {
                        carrier.getAddOriginalDataList().add(data);
                    }
                    if (ManipulationType.Type.CHANGE.equals(manipulationType.getManipulationType())) {
                        carrier.getOriginalDataList().add(data);
                    }
                    if (ManipulationType.Type.REMOVE.equals(manipulationType.getManipulationType())) {
                        carrier.getRemoveOriginalDataList().add(data);
                    }
                /*
                 * Non-mainiplationtype items
                 */
                } else {
                    carrier.addOriginalData(data);
                }
            }

        }
        // Clean timestamps
        BaseCaseInfo baseCaseInfo = new BaseCaseInfo();
        // copyProperties copies the bean properties both types share by name. The timestamp list
        // is then rebuilt from this errand's own list, but only when that list holds entries;
        // otherwise whatever the copy left is kept.
        BeanUtils.copyProperties(this, baseCaseInfo);
        if (getErrandTimestampList() != null && getErrandTimestampList().getTimestampList() != null && !getErrandTimestampList().getTimestampList().isEmpty()) {
            baseCaseInfo.getTimestampList().clear();
            for (TimestampInfo timestampInfo : getErrandTimestampList().getTimestampList()) {
                // Each timestamp is replaced by its clean() result rather than copied as it is.
                baseCaseInfo.getTimestampList().add(timestampInfo.clean());
            }
        }
        /*
         * Set the cleaned carrier data in the result object.
         */
        baseCaseInfo.replaceCarrierData(resultMap);
        return baseCaseInfo;
    }

    /**
     * Sets each device asset's parent code to the number of the first meter whose id equals the
     * asset's parent id. Both groups are gathered from the add-change, change, original and
     * remove-original lists; add-original and remove-change items are not included. Example: an
     * asset with parent id 5 and a meter with id 5 and number M1 gets parent code M1, while an
     * asset that matches no meter keeps its parent code.
     */
    private void handleMissingTrafoData() {
        // All device assets on current errand
        List<ErrandDeviceAssetInfo> errandDeviceAssetInfos = new ArrayList<ErrandDeviceAssetInfo>();
        errandDeviceAssetInfos.addAll(getAddChangeDataList(ErrandDeviceAssetInfo.class));
        errandDeviceAssetInfos.addAll(getChangeDataList(ErrandDeviceAssetInfo.class));
        errandDeviceAssetInfos.addAll(getOriginalDataList(ErrandDeviceAssetInfo.class));
        errandDeviceAssetInfos.addAll(getRemoveOriginalDataList(ErrandDeviceAssetInfo.class));
        // All meters on current errand
        List<DistrictHeatingErrandMeterInfo> errandMeterInfos = new ArrayList<DistrictHeatingErrandMeterInfo>();
        errandMeterInfos.addAll(getAddChangeDataList(DistrictHeatingErrandMeterInfo.class));
        errandMeterInfos.addAll(getOriginalDataList(DistrictHeatingErrandMeterInfo.class));
        errandMeterInfos.addAll(getChangeDataList(DistrictHeatingErrandMeterInfo.class));
        errandMeterInfos.addAll(getRemoveOriginalDataList(DistrictHeatingErrandMeterInfo.class));

        // Try to find the parent meter
        for (ErrandDeviceAssetInfo errandDeviceAssetInfo : errandDeviceAssetInfos) {
            // Find the meter matching the device's parent id
            DistrictHeatingErrandMeterInfo errandMeterInfo = getMeterForDevice(errandDeviceAssetInfo, errandMeterInfos);
            // Set meter
            if (errandMeterInfo != null) {
                errandDeviceAssetInfo.setParentCode(errandMeterInfo.getMeterNo());
            }
        }
    }

    /**
     * Only readings in the add-change list are attached. Each goes to the first register from the
     * four gathered lists that equals the reading's own register; readings with no register, or
     * with no equal register, are left alone.
     */
    private void handleMissingReadingData() {
        // All readings added
        List<ErrandMeterReadingInfo> readings = getAddChangeDataList(ErrandMeterReadingInfo.class);
        // All registers on current errand
        List<ErrandRegisterInfo> registerInfoList = new ArrayList<ErrandRegisterInfo>();
        registerInfoList.addAll(getAddChangeDataList(ErrandRegisterInfo.class));
        registerInfoList.addAll(getChangeDataList(ErrandRegisterInfo.class));
        registerInfoList.addAll(getOriginalDataList(ErrandRegisterInfo.class));
        registerInfoList.addAll(getRemoveOriginalDataList(ErrandRegisterInfo.class));
        /*
         * Attach the reading to the register
         */
        for (ErrandMeterReadingInfo errandMeterReadingInfo : readings) {
            // Try to find the register in one of the existing lists.
            ErrandRegisterInfo foundRegister = getRegisterForReading(errandMeterReadingInfo, registerInfoList);
            if (foundRegister != null) {
                foundRegister.addMeterValue(errandMeterReadingInfo);
            }
        }

    }

    /**
     * Matching uses equals on the register objects, so what counts as the same register depends on
     * how equals is defined for the register type.
     */
    private ErrandRegisterInfo getRegisterForReading(ErrandMeterReadingInfo reading, List<ErrandRegisterInfo> registers) {
        for (ErrandRegisterInfo registerInfo : registers) {
            if (reading.getRegister() != null && reading.getRegister().equals(registerInfo)) {
                return registerInfo;
            }
        }
        return null;
    }

    /**
     * Matching uses equals on the ids, so an asset with a null parent id matches no meter.
     */
    private DistrictHeatingErrandMeterInfo getMeterForDevice(ErrandDeviceAssetInfo asset, List<DistrictHeatingErrandMeterInfo> meters) {
        for (DistrictHeatingErrandMeterInfo meter : meters) {
            if (meter.getId().equals(asset.getParentId())) {
                return meter;
            }
        }
        return null;
    }

    /**
     * Get-or-create: the first request for a plain class makes an empty carrier and stores it, and
     * later requests return that same carrier.
     */
    private BaseDataCarrier getCleanCarrier(final Map<Class, BaseDataCarrier> resultMap, Class type) {
        BaseDataCarrier carrier;
        if (resultMap.get(type) == null) {
            carrier = new BaseDataCarrier(type);
            resultMap.put(type, carrier);
        } else {
            carrier = resultMap.get(type);
        }
        return carrier;
    }

    /**
     * Overrides the base hook with an empty body, so nothing is done for an empty data object
     * here.
     */
    protected <T> void handleEmptyDataObject(Class<T> data, BaseDataCarrier<T> dataCarrier, BaseCaseInfo.DataListType dataListType) {
        // Not part of errandinfo stuff
    }

    public String getHandlerUser() {
        return handlerUser;
    }

    public void setHandlerUser(String handlerUser) {
        this.handlerUser = handlerUser;
    }

    public Integer getHandlingGroupId() {
        return handlingGroupId;
    }

    public void setHandlingGroupId(Integer handlingGroupId) {
        this.handlingGroupId = handlingGroupId;
    }

    public String getPerformerUser() {
        return performerUser;
    }

    public void setPerformerUser(String performerUser) {
        this.performerUser = performerUser;
    }

    /**
     * Calling prepareDataStore first loads the device asset carrier. The result keeps only
     * change-list devices of exactly this type, and a null type keeps the devices that have no
     * type.
     */
    public List<ErrandDeviceAssetInfo> getChangeDeviceAssets(UtilityObjectType.DeviceType type) {
        prepareDataStore(ErrandDeviceAssetInfo.class);
        List<ErrandDeviceAssetInfo> retList = new ArrayList<ErrandDeviceAssetInfo>();
        for (ErrandDeviceAssetInfo device : getChangeDataList(ErrandDeviceAssetInfo.class)){
            if (device.getDeviceType() == type) retList.add(device);
        }
        return retList; 
    }

    /**
     * Uses the side, original or change, on which the asset's id was found, then keeps the devices
     * whose parent id equals the asset id by long value. Example: for an asset with id 42, a
     * device with parent id 42 is kept and one with a null parent id is skipped.
     */
    public List<ErrandDeviceAssetInfo> getDeviceAssets(ErrandInfoData asset) {
        prepareDataStore(ErrandDeviceAssetInfo.class);
        List<ErrandDeviceAssetInfo> deviceList = getDeviceAssetListForObject(asset);
        List<ErrandDeviceAssetInfo> retList = new ArrayList<ErrandDeviceAssetInfo>();
        for (ErrandDeviceAssetInfo device : deviceList){
            if (device.getParentId() != null && device.getParentId().longValue() == asset.getId().longValue()) retList.add(device);
        }
        return retList;
    }
    
    /**
     * Narrows the result of getDeviceAssets(asset) to devices of exactly the given type.
     */
    public List<ErrandDeviceAssetInfo> getDeviceAssets(ErrandInfoData asset, UtilityObjectType.DeviceType type) {
        prepareDataStore(ErrandDeviceAssetInfo.class);
        List<ErrandDeviceAssetInfo> deviceList = getDeviceAssets(asset);
        List<ErrandDeviceAssetInfo> retList = new ArrayList<ErrandDeviceAssetInfo>();
        for (ErrandDeviceAssetInfo device : deviceList){
            if (device.getDeviceType() == type) retList.add(device);
        }
        return retList;
    }
    
    /**
     * Searches every carrier for an item with the asset's id. Finding it on the original side
     * gives the original device assets, and on the change side the change device assets. The
     * change side is checked later, so it wins over the original side, and a later carrier wins
     * over an earlier one. If the id is never found, the result is empty. Items not saved yet
     * (no id) never match. Each side is the carrier's plain, add and remove lists, copied.
     */
    private List<ErrandDeviceAssetInfo> getDeviceAssetListForObject(ErrandInfoData asset) {
        List<ErrandDeviceAssetInfo> deviceList = new ArrayList<ErrandDeviceAssetInfo>();
        // The device carrier is fetched before walking the key set, so a first-time load, which
        // puts into the map, happens before the iteration starts and not during it.
        final DataCarrier<ErrandDeviceAssetInfo> deviceCarrier = prepareDataStore(ErrandDeviceAssetInfo.class);
        final Set<Class> keys = dataCarriers.keySet();
        for (Class key : keys) {
            final DataCarrier<ErrandInfoData> dataCarrier = dataCarriers.get(key);
            for (ErrandInfoData device : originalSide(dataCarrier)){
                if (asset.getId().equals(device.getId())) deviceList = originalSide(deviceCarrier);
            }
            for (ErrandInfoData device : changeSide(dataCarrier)){
                if (asset.getId().equals(device.getId())) deviceList = changeSide(deviceCarrier);
            }
        }
        return deviceList;
    }

    /**
     * Returns a new list, so callers can change it without touching the carrier's lists; the
     * elements are the carrier's own objects.
     */
    private static <T> List<T> originalSide(BaseDataCarrier<T> dataCarrier) {
        List<T> dataList = new ArrayList<T>(dataCarrier.getOriginalDataList());
        dataList.addAll(dataCarrier.getAddOriginalDataList());
        dataList.addAll(dataCarrier.getRemoveOriginalDataList());
        return dataList;
    }

    /**
     * Same as originalSide, for the three change lists.
     */
    private static <T> List<T> changeSide(BaseDataCarrier<T> dataCarrier) {
        List<T> dataList = new ArrayList<T>(dataCarrier.getChangeDataList());
        dataList.addAll(dataCarrier.getAddChangeDataList());
        dataList.addAll(dataCarrier.getRemoveChangeDataList());
        return dataList;
    }
    
    /**
     * The base class is resolved to the implementing class before delegating, because
     * prepareDataStore stores carriers under the implementing class.
     */
    @Override
    public <T> ChangeItem<T> getChange(Class<T> baseClass) {
        final Class<T> explicitImplementation = findImplementingClass(baseClass);
        return super.getChange(explicitImplementation);
    }

    @Override
    public <T> ChangeSet<ChangeItem<T>> getChangeList(Class<T> baseClass) {
        final Class<T> explicitImplementation = findImplementingClass(baseClass);
        return super.getChangeList(explicitImplementation);
    }

    /**
     * Reads the add-change data of the implementing class.
     */
    public <T> T getAddData(Class<T> baseClass) {
        Class<T> explicitImplementation = findImplementingClass(baseClass);
        return super.getAddChangeData(explicitImplementation);
    }

    /**
     * Removal data is read from the remove-original list of the implementing class, not from the
     * remove-change list.
     */
    public <T> T getRemoveData(Class<T> baseClass) {
        Class<T> explicitImplementation = findImplementingClass(baseClass);
        return super.getRemoveOriginalData(explicitImplementation);
    }

    /**
     * Returns all add-change items of the implementing class.
     */
    public <T> List<T> getAddDataList(Class<T> baseClass) {
        Class<T> explicitImplementation = findImplementingClass(baseClass);
        return super.getAddChangeDataList(explicitImplementation);
    }

	/**
	 * Checks the cache first and asks the finder only on a miss, passing this errand along. A null
	 * result is stored but reads back as null, so the finder is asked again on each call for such
	 * a class.
	 */
	private <T> Class<T> findImplementingClass(Class<T> data) {
		if (classFinderCache == null) classFinderCache = new HashMap<Class, Class>();
		Class<T> implementingClass = classFinderCache.get(data); 
		if (implementingClass != null) return implementingClass;
        implementingClass = implementingClassFinder.find(data, this);
		classFinderCache.put(data, implementingClass);
		return  implementingClass;
	}
    

}
