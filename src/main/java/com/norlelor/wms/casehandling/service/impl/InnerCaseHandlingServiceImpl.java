/*
 * Applies changes to the timestamps of an errand for any ErrandInfo subtype. setTimestamp and
 * clearTimestamp check the timestamp's dependency, prohibition and clear rules, fill or empty its
 * date and signature, and trigger the inherited operation handling. setTimestampList compares an
 * incoming list with the errand's current one and sends each changed entry to clear, set or
 * update. Searching, storage and timestamp loading go through case-handling services that this
 * class uses but does not declare. TransactionHandling runs work in a new transaction.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.cache.Cache;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchInfoTimestamp;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;
import com.norlelor.wms.casehandling.service.cache.CaseTypeNameCache;
import com.norlelor.wms.casehandling.service.cache.TimestampNameCache;
import com.norlelor.wms.casehandling.service.config.util.TimestampDataFactory;
import com.norlelor.wms.casehandling.service.function.casehandling.handler.BaseCaseServiceHandler;
import com.norlelor.wms.casehandling.service.inner.ErrandInfoFactory;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;
import com.norlelor.wms.casehandling.spi.TransactionHandling;
import com.norlelor.wms.casehandling.spi.context.UserProfile;
import com.norlelor.wms.casehandling.util.DetectDataChangeUtil;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.TimestampUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The persistence, search, timestamp and case-handling services used below are not declared in
 * this class, so they come from BaseCaseServiceHandler. The same goes for updateOrCreateTimestamp
 * and the executeOperations methods.
 */
public class InnerCaseHandlingServiceImpl<T extends ErrandInfo> extends BaseCaseServiceHandler<T> implements
        InnerCaseHandlingService<T> {

    /**
     * Supplies the user signature, both as the default signature in setTimestamp and as the result
     * of getUser.
     */
    @Inject
    private UserProfile userProfile;

    /**
     * Receives every request for a new transaction: operation lists, single operations and
     * timestamp updates.
     */
    @Inject
    private TransactionHandling transactionHandling;

    /**
     * Resolved through get() on each call to getEmptyCaseData rather than held as a single factory
     * instance.
     */
    @Inject
    private Provider<ErrandInfoFactory> errandInfoFactory;
    /**
     * Used only by cloneTimestamp, which asks it for a timestamp object with a null argument.
     */
    @Inject
    private TimestampDataFactory timestampDataFactory;

    /**
     * Validation runs first and may throw. The date, the signature and a sequence id are each
     * filled only when missing. Operations run only if at least one of them was filled. For
     * example, a timestamp that already has a date, a signature and a persisted id passes
     * validation and then returns without running any operation. The argument must also be a
     * TimestampInfo for the cast at the end to succeed.
     */
    @Override
    public void setTimestamp(T errandInfo, /* in, out*/ErrandTimestampInfo timestampInfo, Date date) throws Exception {

        boolean executeOperations = false;
        validateSetTimestamp( errandInfo, timestampInfo );

        // A date the caller already put on the timestamp wins; the date parameter is used only
        // when the timestamp has none.
        if (timestampInfo.getTimestampDate()==null) {
            timestampInfo.setTimestampDate(date);
            executeOperations = true;
        }

        if (StringUtil.isBlank(timestampInfo.getTimestampSignature())) {
            timestampInfo.setTimestampSignature(userProfile.getUserSignature());
            executeOperations = true;
        }
        // When TimestampUtil reports the timestamp as not persisted, it takes the next sequence id
        // and is flagged with idNotPersisted. setTimestampList later passes that flag back into
        // isTimestampNotPersisted.
        if (TimestampUtil.isTimestampNotPersisted(timestampInfo, false)){
            timestampInfo.setId( getTimestampIdFromSequence());
            timestampInfo.setIdNotPersisted(true);
            executeOperations = true;
        }

        if (executeOperations) {
            executeOperationsForTimestamp( errandInfo, (TimestampInfo)timestampInfo );
        }
    }

    /**
     * Reads the display name from the shared TimestampNameCache by timestamp id. The id comes from
     * the configured dependency strings or the timestamp list.
     */
    protected String getTimestampName( Integer timestampId ) {
        return Cache.getInstance().getCachedItem(TimestampNameCache.class, timestampId).<String>getName();
    }

    /**
     * Turns a semicolon-separated id string into comma-separated cached names, for example "3;7"
     * becomes the name of 3, a comma, and the name of 7. A blank input gives an empty string.
     * StringTokenizer skips empty tokens, so "3;;7" also yields two names. A non-numeric token
     * makes Integer.valueOf throw NumberFormatException.
     */
    protected String getTimestampsNames( String timestampIds){

        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isBlank(timestampIds)) {
            StringTokenizer st = new StringTokenizer( timestampIds, ";" );
            while(st.hasMoreTokens()){
                String timestampId = st.nextToken();
                // Only names after the first get a leading comma.
                if(sb.length() == 0){
                    sb.append(getTimestampName( Integer.valueOf(timestampId)));
                }else{
                    sb.append(",").append(getTimestampName( Integer.valueOf(timestampId)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Throws a BusinessLogicException when a required earlier timestamp is missing on the errand
     * or a prohibited one is already set. The message lists the offending timestamp by name
     * together with the full configured list.
     */
    private void validateSetTimestamp(T errandInfo,ErrandTimestampInfo timestampData) {
        ErrandTimestampList tsList = errandInfo.getErrandTimestampList();
        // An errand with no timestamps skips every check, including the last-updated bookkeeping
        // below.
        if (tsList.isEmpty())
            return;
        // The last-updated timestamp is recorded before the checks, so it stays recorded even when
        // a check below throws.
        if (timestampData instanceof TimestampInfo)
            tsList.setLastUpdatedTimestamp( (TimestampInfo)timestampData );
        String dependentTimestamps = timestampData.getDependentTimestamps();
        if (!StringUtil.isBlank( dependentTimestamps )) {
            // The list reports a single missing dependency id, or null when all dependencies are
            // satisfied. Only that one id is named in the message.
            Integer missingDependTimestampId = tsList.getMissingDependTimestampId( timestampData );
            if (missingDependTimestampId != null) {
                String missingDependentTimestampName = getTimestampName( missingDependTimestampId );
                throw new BusinessLogicException(
                        "Not allowed to set timestamp {0} before {1} on errand {2}. Dependent timestamp list : {3}.\n",
                        timestampData.getHeader(), missingDependentTimestampName, errandInfo.getId().toString(),
                        getTimestampsNames( timestampData.getDependentTimestamps() )
                        );

            }
        }
        String prohibitedTimestamps = timestampData.getProhibitedDependentTimestamps();
        if (!StringUtil.isBlank( prohibitedTimestamps )) {
            // Returns the id of a prohibited timestamp that is already set, or null. As with
            // dependencies, the first throw ends validation.
            Integer prohibitedTimestampId = tsList.prohibitedTimestampsIsSet (  timestampData );
            if (prohibitedTimestampId != null) {
                String prohibitedTimestampName = getTimestampName( prohibitedTimestampId );
                throw new BusinessLogicException(
                        "Not allowed to set timestamp {0}. Timestamp {1} on errand {2} is set. Prohibited timestamp list : {3}.\n",
                        timestampData.getHeader(), prohibitedTimestampName, errandInfo.getId().toString(),
                        getTimestampsNames( timestampData.getProhibitedDependentTimestamps() )
                        );

            }
        }
    }

    /**
     * Throws unless the timestamp allows clearing. A timestamp with no date is left untouched and
     * runs no clearing operations. Otherwise the date and the signature are both nulled before the
     * clearing operations run.
     */
    @Override
    public void clearTimestamp(T errandInfo, /* in, out*/ErrandTimestampInfo timestampInfo) throws Exception {
        if (!timestampInfo.isEnableClear()) {
            throw new BusinessLogicException("Not allowed to clear timestamp: {0} on errandtype: {1}", timestampInfo.getTimestampId(), errandInfo.getErrandTypeId());
        }

        if(timestampInfo.getTimestampDate()!=null){
            timestampInfo.setTimestampDate(null);
            timestampInfo.setTimestampSignature(null);

            executeOperationsForTimestampClearing( errandInfo, (TimestampInfo)timestampInfo );
        }
    }

    /**
     * Compares the caller's copy with the stored one, found by row id, and rejects changes the
     * stored configuration does not allow. A stored signature that is blank can be replaced
     * freely, and so can a stored date that is null. Every request that passes the checks ends in
     * updateOrCreateTimestamp.
     */
    @Override
    public void updateTimestamp(T errandInfo, ErrandTimestampInfo timestampInfo) throws Exception {

        SearchTimestamp filter = new SearchInfoTimestamp();
        filter.setId( timestampInfo.getId() );
        List<TimestampInfo> foundTimestamps = (List<TimestampInfo>)searchTimestamps( filter );

        TimestampInfo storedTimestamp = null;
        // Zero matches, or more than one, leave storedTimestamp null, and the request is then
        // treated as a timestamp that is not set.
        if(foundTimestamps.size()==1){
            storedTimestamp = foundTimestamps.get(0);
        }
        if (storedTimestamp != null) {
            if (!StringUtil.isBlank(storedTimestamp.getTimestampSignature()) &&
                    !storedTimestamp.getTimestampSignature().equals(timestampInfo.getTimestampSignature())) {

                // Changing a non-blank stored signature requires the stored copy's
                // enableSignatureChange flag.
                if (!storedTimestamp.isEnableSignatureChange()) {
                    throw new BusinessLogicException("Not allowed to change signature for timestamp: {0} on errandtype: {1}", timestampInfo.getTimestampId(), errandInfo.getErrandTypeId());
                }
            }
            // A change to a non-null stored date is also governed by the stored copy's
            // enableSignatureChange flag. There is no separate date flag.
            if (storedTimestamp.getTimestampDate() != null &&
                    !storedTimestamp.getTimestampDate().equals(timestampInfo.getTimestampDate()) &&
                    !storedTimestamp.isEnableSignatureChange()) {

                throw new BusinessLogicException("Not allowed to change date for timestamp: {0} on errandtype: {1}", timestampInfo.getTimestampId(), errandInfo.getErrandTypeId());
            }
        } else if( !StringUtil.isBlank(timestampInfo.getTimestampSignature()) || timestampInfo.getTimestampDate()!= null ) {
            // Reached when no single stored row exists but the caller supplies a date or a
            // non-blank signature.
            throw new BusinessLogicException("Not allowed to set date or signature for not set timestamp: {0} on errandtype: {1}", timestampInfo.getTimestampId(), errandInfo.getErrandTypeId());
        }

        updateOrCreateTimestamp(errandInfo, (TimestampInfo)timestampInfo);
    }

    @Override
    public List<SearchErrandInfo> searchErrands(SearchErrandInfo searchErrandInfo) {
        return caseHandlingSearchErrandService.searchErrand( searchErrandInfo );
    }


    @Override
    public Collection<TimestampInfo> searchTimestamps(SearchTimestamp timestampFilter) {
        return caseHandlingSearchErrandService.searchTimestamps(timestampFilter);
    }

    /**
     * The user reported to the inherited handler is the signature of the current UserProfile.
     */
    @Override
    protected String getUser() {
        return userProfile.getUserSignature();
    }

    /**
     * Returns the same object that was passed in, after the timestamp service has written it.
     */
    @Override
    public TimestampInfo updateTimestampInDB(TimestampInfo timestampData, T caseData) {

        caseHandlingTimestampService.updateTimestamp(caseData, timestampData);
        return timestampData;
    }

    @Override
    public TimestampInfo updateTimestampInDB(TimestampInfo timestampData) {

        caseHandlingTimestampService.updateTimestamp(timestampData);
        return timestampData;
    }

    /**
     * A timestamp without a timestamp type id keeps its current header. Otherwise the header
     * becomes the cached timestamp name.
     */
    @Override
    public void setHeaderForTimestamp(TimestampInfo timestampData) {
        if (timestampData.getTimestampId()==null) return;
        timestampData.setHeader(Cache.getInstance().getCachedItem(TimestampNameCache.class,
                timestampData.getTimestampId()).<String>getName());
    }

    @Override
    public String getCaseTypeName(T caseData) {
        // The case type name is looked up in CaseTypeNameCache by the errand type id.
        return Cache.getInstance().getCachedItem(CaseTypeNameCache.class, caseData.getErrandTypeId()).<String>getName();
    }


    /**
     * The create and update hooks below have empty bodies, so creating or updating a case adds no
     * extra work in this class.
     */
    @Override
    protected void doBeforeCreateCase( T caseData ) {

    }

    @Override
    protected void doAfterCreateCase( T caseData ) {

    }

    @Override
    public void doAfterUpdateCase( T caseData ) {

    }

    @Override
    public void doAfterUpdateCaseOperations( T caseData ) {

    }

    @Override
    public void runOperationsInNewTx( T caseData, TimestampInfo timestampData, Collection<CaseOperation> operationList ) throws Exception {
        transactionHandling.runOperationsInNewTx( caseData, timestampData, operationList );
    }

    /**
     * A single operation is wrapped in a one-element list so that it goes through the same
     * TransactionHandling call as a batch.
     */
    @Override
    public void runOperationInNewTx( T caseData, TimestampInfo timestampData, CaseOperation operation ) throws Exception {
        Collection<CaseOperation> operationList = new ArrayList<CaseOperation>();
        operationList.add( operation );
        transactionHandling.runOperationsInNewTx( caseData, timestampData, operationList);
    }

    @Override
    public void updateTimestampInNewTx(T caseData, TimestampInfo timestampData) throws Exception {
        transactionHandling.updateTimestampInNewTransaction( caseData, timestampData );
    }

    /**
     * Has an empty body, so missing timestamps are not created by this class.
     */
    @Override
    public void createMissingTimestamps( T caseData ) {

    }

    /**
     * The factory's result is cast unchecked to T. A factory that returns another ErrandInfo
     * subtype only fails later, where the value is used as T.
     */
    public T getEmptyCaseData(Integer caseTypeId) {
        return (T)errandInfoFactory.get().createErrandObject(caseTypeId);
    }

    @Override
    public void removeChangedDataFromErrand(T errandInfo, ErrandInfoData infoToRemove) {
        caseHandlingPersistence.deleteChangedErrandInfo(infoToRemove);
    }

    @Override
    public void deleteErrand(T errandInfo) {
        caseHandlingPersistence.deleteErrand(errandInfo);
    }

    @Override
    public T getParentErrand(T errandInfo) {
        return caseHandlingPersistence.getParentErrand(errandInfo);
    }

    @Override
    public ErrandTimestampList getTimestampList(T errandInfo) {
        return caseHandlingTimestampService.getTimestampList(errandInfo);
    }

    @Override
    public T getErrand(Long id) {
        return caseHandlingPersistence.getErrand(id);
    }

    @Override
    public Collection<T> getChildErrands(Long id) {
        return caseHandlingPersistence.getChildErrands(id);
    }

    @Override
    public Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData data) {
        return caseHandlingPersistence.searchCaseTimestampRelations(data);
    }

    /**
     * Builds a new timestamp for errandInfo that copies the source's configuration only: the
     * flags, the group and the timestamp type id. The date, the signature, the comment and the row
     * id are not copied. The clone is only added to the errand's in-memory list; nothing is stored
     * here.
     */
    @Override
    public void cloneTimestamp(T errandInfo, ErrandTimestampInfo timestampToClone) {
        TimestampInfo clonedTimestamp = timestampDataFactory.getTimestampData(null);

        clonedTimestamp.setCaseId(errandInfo.getId());
        clonedTimestamp.setEnabledBusinessLogic(timestampToClone.isEnabledBusinessLogic());
        clonedTimestamp.setEnableClear(timestampToClone.isEnableClear());
        clonedTimestamp.setEnabledGui(timestampToClone.isEnabledGui());
        clonedTimestamp.setEnableSignatureChange(timestampToClone.isEnableSignatureChange());
        clonedTimestamp.setGroupId(timestampToClone.getGroupId());
        clonedTimestamp.setTimestampHidden(timestampToClone.isTimestampHidden());
        clonedTimestamp.setTimestampId(timestampToClone.getTimestampId());
        clonedTimestamp.setGroupName(timestampToClone.getGroupName());

        // The parent link is copied only when the source has a row id that differs from its parent
        // id. For example, id 10 with parent 4 copies parent 4. Id 10 with parent 10, or a null
        // id, leaves the clone without a parent.
        if(timestampToClone.getId() !=null && !timestampToClone.getId().equals(timestampToClone.getParentCaseTimestampId())){
            clonedTimestamp.setParentCaseTimestampId(timestampToClone.getParentCaseTimestampId());
        }

        errandInfo.getErrandTimestampList().addTimestamp(clonedTimestamp);
    }

    /**
     * A null list returns caseData unchanged. Each entry is matched by row id in the errand's
     * current list, or else loaded from storage. Entries found in neither place throw.
     */
    @Override
    public T setTimestampList(T caseData, ErrandTimestampList timestampList) throws Exception {
        ErrandTimestampList oldList = caseData.getErrandTimestampList();
        if(timestampList != null){
            ArrayList<TimestampInfo> changedTimestamps = new ArrayList<TimestampInfo>();
            for(TimestampInfo tsData : timestampList.getTimestampList()){
                boolean forceSave = false;
                TimestampInfo oldData = (TimestampInfo)oldList.getTimestamp(tsData.getId());
                // Entries loaded from storage take the incoming date, cleared flag, signature and
                // comment. They are always kept as changed, through forceSave.
                if(oldData == null){//not in the current list, load it from storage
                    oldData = caseHandlingTimestampService.getTimestamp(caseData, tsData);
                    if(oldData == null){
                        throw new BusinessLogicException ( "Timestamp: {0} does not exist on errand: {1} ({2})", tsData.getTimestampId(), caseData.getId(), getCaseTypeName(caseData) );
                    }
                    oldData.setTimestampDate(tsData.getTimestampDate());
                    oldData.setCleared(tsData.isCleared());
                    oldData.setTimestampSignature(tsData.getTimestampSignature());
                    oldData.setComment(tsData.getComment());
                    tsData = oldData;
                    forceSave = true;
                }
                // In-list entries are kept only when a field compared by baseDataEquals differs.
                if(!baseDataEquals(oldData, tsData) || forceSave){
                    changedTimestamps.add(tsData);//pass changed timestamps only
                }
            }

            // Changes are applied only in this second loop. Because of that, an unknown timestamp
            // id makes the first loop throw before any clear, set or update has run.
            for(TimestampInfo changedTs : changedTimestamps){
                boolean forceSave = false;
                TimestampInfo oldData = (TimestampInfo)oldList.getTimestamp(changedTs.getId());
                if(oldData == null){//not in the current list, load it from storage
                    oldData = caseHandlingTimestampService.getTimestamp(caseData, changedTs);
                    if(oldData == null){
                        throw new BusinessLogicException ( "Timestamp: {0} does not exist on errand: {1} ({2})", changedTs.getTimestampId(), caseData.getId(), getCaseTypeName(caseData) );
                    }
                    // As in the first pass, except that a clear keeps the stored date, so the
                    // clear below finds the timestamp set.
                    if (!changedTs.isCleared()) {
                        oldData.setTimestampDate(changedTs.getTimestampDate());
                    }
                    oldData.setCleared(changedTs.isCleared());
                    oldData.setTimestampSignature(changedTs.getTimestampSignature());
                    oldData.setComment(changedTs.getComment());
                    changedTs = oldData;
                    forceSave = true;
                }
                if(!baseDataEquals(oldData, changedTs) || forceSave){
                    // For an entry loaded from storage, oldData and changedTs are the same object.
                    // Such an entry can therefore only take the clear branch or the final update
                    // branch. The final branch runs updateOrCreateTimestamp, except when the
                    // incoming entry is flagged not persisted while the current one is already
                    // set.
                    if(changedTs.isCleared() && TimestampUtil.isTimestampSet(oldData)){
                        oldData.setCleared(changedTs.isCleared());
                        oldData.setComment(changedTs.getComment());

                        caseHandlingService.get().clearTimestamp(caseData, oldData);
                    }else if(!TimestampUtil.isTimestampSet(oldData) && TimestampUtil.isTimestampSet(changedTs)){

                        // The current entry is unset and the incoming one is set. The descriptive
                        // fields are copied onto the current object, which is then handed to the
                        // case-handling service. That way the object in the errand's list is the
                        // one that gets set.
                        oldData.setTimestampSignature(changedTs.getTimestampSignature());
                        oldData.setComment(changedTs.getComment());
                        oldData.setScheduleDate(changedTs.getScheduleDate());
                        oldData.setPrepared(changedTs.getPrepared());
                        oldData.setPerformerUnitId(changedTs.getPerformerUnitId());
                        oldData.setTimestampCommentId(changedTs.getTimestampCommentId());
                        oldData.setWorkOrderTypeId(changedTs.getWorkOrderTypeId());

                        caseHandlingService.get().setTimestamp(caseData, oldData);
                    }else if(!(TimestampUtil.isTimestampNotPersisted(changedTs, changedTs.getIdNotPersisted()) && TimestampUtil.isTimestampSet(oldData))){
                        //timestamp is newly generated or data has changed for an old one
                        updateOrCreateTimestamp(caseData, changedTs);
                    }
                }
            }
        }
        // The same caseData instance is returned, with its list changed in place.
        return caseData;
    }


    /**
     * Requires a timestamp type id and an errand that has an id. The timestamp is bound to the
     * errand and added to its in-memory list without being stored. A null timestampToCreate fails
     * on the first check, before the errand is looked at.
     */
    @Override
    public void createTimestamp(T errandInfo, TimestampInfo timestampToCreate) {

        if(timestampToCreate.getTimestampId() == null){
            throw new BusinessLogicException("Unable to create new timestamp, timestamp id is mandatory.");
        }

        if(errandInfo == null || errandInfo.getId() == null){
            throw new BusinessLogicException("Unable to create new timestamp, errand ID is null.");
        }

        timestampToCreate.setCaseId(errandInfo.getId());

        errandInfo.getErrandTimestampList().addTimestamp(timestampToCreate);
    }

    /**
     * Reports whether two timestamps match on the fields that setTimestampList treats as user
     * data. It returns false at the first difference found. The same reference counts as equal.
     * Other fields, such as prepared or the configuration flags, do not count as changes.
     */
    private boolean baseDataEquals(TimestampInfo originalData, TimestampInfo copyData){
        if(originalData == copyData) return true;
        if(DetectDataChangeUtil.isChanged(originalData.getTimestampDate(), copyData.getTimestampDate())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getTimestampSignature(), copyData.getTimestampSignature())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getPerformerUnitId(), copyData.getPerformerUnitId())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getScheduleDate(), copyData.getScheduleDate())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getWorkOrderTypeId(), copyData.getWorkOrderTypeId())) return false;
        if(originalData.isCleared() != copyData.isCleared())  return false;
        if(DetectDataChangeUtil.isChanged(originalData.getComment(), copyData.getComment())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getTimestampCommentId(), copyData.getTimestampCommentId())) return false;
        if(DetectDataChangeUtil.isChanged(originalData.getTimestampId(), copyData.getTimestampId())) return false;

        return true;
    }
}
