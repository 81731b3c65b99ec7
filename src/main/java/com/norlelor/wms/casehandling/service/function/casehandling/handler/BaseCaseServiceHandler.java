/*
 * Runs the shared case (errand) handling flow that concrete handlers extend: creating and saving
 * cases, setting, clearing and saving timestamps, and running the configured case operations those
 * events trigger. A timestamp change goes through updateTimestampInner, which classifies the
 * change, saves it, checks dependencies and runs the timestamp's operations. runOperations walks
 * an operation list, hands each run bracketed by start and end transaction markers to
 * runOperationsInNewTx, and calls runOperation for the rest; runOperation injects services into
 * each operation before calling it. Subclasses supply the new-transaction work, the timestamp
 * database writes, the current user and the create and update hooks. The *FromNewTx methods work
 * on a clone of the case with a reloaded timestamp list, save it, and then copy the results back
 * onto the caller's object.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.handler;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.CaseTypeRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.CaseHandlingRelationService;
import com.norlelor.wms.casehandling.service.CaseHandlingSearchErrandService;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampService;
import com.norlelor.wms.casehandling.service.CaseHandlingWorkFlowService;
import com.norlelor.wms.casehandling.service.cache.CaseTypeRelationCache;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicClassLoaderBasePersistence;
import com.norlelor.wms.casehandling.service.function.BaseExtendedCaseHandlingFunction;
import com.norlelor.wms.casehandling.service.function.BaseGatherCaseFunction;
import com.norlelor.wms.casehandling.service.function.CaseFunction;
import com.norlelor.wms.casehandling.service.function.EndTransactionFunction;
import com.norlelor.wms.casehandling.service.function.StartTransactionFunction;
import com.norlelor.wms.casehandling.service.function.casehandling.data.GetCaseFilter;
import com.norlelor.wms.casehandling.service.function.casehandling.operation.validation.CaseValidation;
import com.norlelor.wms.casehandling.service.inner.ErrandInfoDataFactory;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;
import com.norlelor.wms.casehandling.service.inner.ReleasableResourceManager;
import com.norlelor.wms.casehandling.service.inner.TimestampExecutionSaveChecker;
import com.norlelor.wms.casehandling.spi.CasePhaseHandling;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;
import com.norlelor.wms.casehandling.util.TimestampUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.beans.BeanUtils;

/**
 * Generic over the errand type; several methods cast T to ErrandInfoHolder, so every case object
 * passed in must also implement that interface or the cast throws ClassCastException.
 */
public abstract class BaseCaseServiceHandler<T extends ErrandInfo> implements InnerCaseHandlingService<T> {

   /**
    * Lets timestampChanged compare dates at whole-second precision by integer-dividing epoch
    * milliseconds.
    */
   private static final int MILLIS_IN_SECOND = 1000;

   /**
    * Result of timestampChanged: SET for a first set, CHANGE_SIGN when date or signature differ
    * from non-empty stored values, CHANGE_OTHER when date and signature match but other fields
    * differ, NO_CHANGE when all match.
    */
   private enum TimestampChangeType {NO_CHANGE, SET, CHANGE_SIGN, CHANGE_OTHER}

   private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(BaseCaseServiceHandler.class);

   @Inject
   protected CaseHandlingFunctionService<T> caseHandlingFunctionService;

   @Inject
   protected CaseHandlingRelationService caseHandlingRelationService;

   @Inject
   protected CaseHandlingTimestampService<T> caseHandlingTimestampService;

   @Inject
   protected CaseHandlingPersistence<T> caseHandlingPersistence;

   @Inject
   protected CaseHandlingWorkFlowService caseHandlingWorkFlowService;

   @Inject
   protected CaseHandlingSearchErrandService<T> caseHandlingSearchErrandService;

   @Inject
   private DynamicClassLoaderBasePersistence<T> basePersistence;

   @Inject
   private CaseTypeRelationCache caseTypeRelationCache;

   /**
    * Resolved through get() on each use; it runs the CREATE phase for new cases and queues the
    * exception phase when an operation list fails.
    */
   @Inject
   private Provider<CasePhaseHandling> casePhaseHandling;

   @Inject
   private ImplementingClassFinder implementingClassFinder;

   @Inject
   private ErrandInfoDataFactory errandInfoDataFactory;

   /**
    * The service from this provider is handed to every operation and to the transaction marker
    * operations, so they can call back into case handling.
    */
   @Inject
   protected Provider<CaseHandlingService> caseHandlingService;

   protected BaseCaseServiceHandler() {
   }

   @Override
   public void updateOrCreateTimestampList(T errandInfo, ErrandTimestampInfo timestampInfo) {
      // Only timestamps whose change detection reports a change are written; the timestampInfo
      // argument plays no part in the loop.
      for (TimestampInfo timestamp : errandInfo.getTimestamps()) {
         if (timestamp.hasChanged()) {
            updateOrCreateTimestamp(errandInfo, timestamp);
         }
      }
   }

   @SuppressWarnings("squid:S3776")
   protected void updateOrCreateTimestamp(T errandInfo, TimestampInfo timestamp) {
      // A timestamp that is not persisted yet is inserted through createNewTimestamp; a persisted
      // one is updated through the subclass's updateTimestampInDB, but only when it has an id.
      if (TimestampUtil.isTimestampNotPersisted(timestamp, timestamp.getIdNotPersisted())) {
         createNewTimestamp(errandInfo, timestamp);
         LOGGER.debug("Created timestamp " + timestamp.getTimestampId() + ":" + timestamp.getId());
      } else {
         if (timestamp.getId() != null) {
            LOGGER.debug("Updated timestamp " + timestamp.getTimestampId() + ":" + timestamp.getId());
            updateTimestampInDB(timestamp, errandInfo);
         }
      }
      // Reset on every path, including a persisted timestamp without an id that was not written,
      // so a later list pass does not pick it up again.
      timestamp.resetChangeDetection();
   }

   @SuppressWarnings("unchecked")
   @Override
   public T updateOrCreateCase(T errandInfo) throws Exception {
      try {
         boolean newCase = false;
         // A null id marks a case with no stored row yet; this decides whether the create
         // operations, the after-create hook and the CREATE phase run.
         if (errandInfo.getId() == null) {
            //New case
            newCase = true;
         }

         ErrandInfoHolder holder = (ErrandInfoHolder) errandInfo;
         // When the case data has not changed, nothing is saved and no operation runs; only the
         // finally block below executes.
         if (holder.isCaseDataChanged()) {
            Collection<CaseOperation> operations = caseHandlingFunctionService.getCaseOperationsForUpdate(errandInfo);
            LiceCycleCaseData cycleCaseData = verifyCaseDataLifeCycle(errandInfo, operations);

            LOGGER.info("updateOrCreateCase: " + errandInfo.getId());
            if (newCase) {
               // Create operations run before the first save, so fields they set are written by
               // that save.
               Collection<CaseOperation> createOperations = caseHandlingFunctionService.getCaseOperationsForCreate(errandInfo);
               runOperations(cycleCaseData.caseData, null, createOperations);
            }

            // The first save stores the case before the update operations run; the second pair of
            // saves below writes whatever those operations changed.
            basePersistence.persist(errandInfo);
            caseHandlingPersistence.saveOrCreate(errandInfo);

            runOperations(cycleCaseData.caseData, null, operations);
            basePersistence.persist(errandInfo);
            caseHandlingPersistence.saveOrCreate(errandInfo);
            doAfterUpdateCaseOperations(errandInfo);

            // The after-create hook and the CREATE phase follow only for a case that had no id on
            // entry, and only after both saves.
            if (newCase) {
               doAfterCreateCase(errandInfo);
               casePhaseHandling.get().handlePhase(new CasePhaseInfo(holder, CasePhaseInfo.Phase.CREATE, getUser()));
            }

            // Resources are released and cleared here only when no top-level timestamp execution
            // is registered for this errand; otherwise they are left in place.
            if (!TimestampExecutionSaveChecker.topLevelExistsForErrand(errandInfo)) {
               ReleasableResourceManager.releaseResources(errandInfo, null);
               ReleasableResourceManager.clearResources(errandInfo, null);
            }
         }
      } finally {
         // Runs on every exit, including an exception or an unchanged case, and clears resources
         // under the same top-level condition as above.
         if (!TimestampExecutionSaveChecker.topLevelExistsForErrand(errandInfo)) {
            ReleasableResourceManager.clearResources(errandInfo, null);
         }
      }

      // Returns the same instance that was passed in, as changed by the operations and saves.
      return errandInfo;
   }

   public T setTimestamp(T caseData, TimestampInfo timestampData) throws Exception {
      // Fills defaults only: a missing date becomes now and a null or empty signature becomes the
      // current user; supplied values are kept.
      if (timestampData.getTimestampDate() == null) {
         timestampData.setTimestampDate(new Date());
      }
      if (timestampData.getTimestampSignature() == null || timestampData.getTimestampSignature().equals("")) {
         timestampData.setTimestampSignature(getUser());
      }
      return updateTimestamp(caseData, timestampData);
   }

   protected abstract String getUser();

   public T updateTimestamp(T caseData, TimestampInfo timestampData) throws Exception {
      // When flagged, the subclass first handles the timestamp in a separate transaction, and
      // updateTimestampInner then still runs in the current one.
      if (timestampData.isUpdateTimestampInNewTransaction()) {
         updateTimestampInNewTx(caseData, timestampData);
      }
      return updateTimestampInner(caseData, timestampData);
   }

   /**
    * Runs a given operation list for a timestamp, wrapping it in transaction markers when
    * runOperationsInNewtransation is set, and saves the case afterwards only when the holder's
    * isManagedLifeCycle flag is set.
    */
   protected T executeOperationsForTimestamp(T caseData, TimestampInfo timestampData, Collection<CaseOperation> operationCollection) throws Exception {
      LiceCycleCaseData cycleCaseData = verifyCaseDataLifeCycle(caseData, operationCollection);
      Collection<CaseOperation> operationList = operationCollection;

      if (timestampData.isRunOperationsInNewtransation()) {
         operationList = createListWithTransactionHandlingOperationsIfNeeded(timestampData, operationCollection);
      }
      runOperations(cycleCaseData.caseData, timestampData, operationList);
      if (cycleCaseData.isManagedLifeCycle) {
         updateCase(cycleCaseData.caseData);
      }
      return cycleCaseData.caseData;
   }

   private Collection<CaseOperation> createListWithTransactionHandlingOperationsIfNeeded(TimestampInfo timestampData, Collection<CaseOperation> operationCollection) {
      if (timestampData.isRunOperationsInNewtransation()) {
         // Copies the collection into a new mutable list, so adding the markers does not change
         // the caller's collection.
         List<CaseOperation> operationList = Collections.list(Collections.enumeration(operationCollection));

         CaseHandlingService caseHandling = caseHandlingService.get();
         CaseOperation startTx = new StartTransactionFunction();
         startTx.setCaseServiceHandler(caseHandling);
         startTx.setCaseOperationInfo(new CaseOperationInfo());
         // The start marker goes first and the end marker last, so runOperations hands the whole
         // original list to runOperationsInNewTx as one block; for example [A, B] becomes [Start,
         // A, B, End].
         operationList.add(0, startTx);
         CaseOperation endTx = new EndTransactionFunction();
         endTx.setCaseServiceHandler(caseHandling);
         endTx.setCaseOperationInfo(new CaseOperationInfo());
         operationList.add(endTx);
         return operationList;
      }
      return operationCollection;
   }

   protected T executeOperationsForTimestamp(T caseData, TimestampInfo timestampData) throws Exception {
      // With ignoreOperations set, the case is returned unchanged and no operation list is
      // fetched.
      if (timestampData.ignoreOperations()) {
         return caseData;
      }
      Collection<CaseOperation> operationColl = caseHandlingFunctionService.getCaseOperationsForTimestamp(caseData, timestampData);
      return executeOperationsForTimestamp(caseData, timestampData, operationColl);
   }

   protected T executeOperationsForTimestampClearing(T caseData, TimestampInfo timestampData) throws Exception {
      if (timestampData.ignoreOperations()) {
         return caseData;
      }
      // Same flow as the timestamp variant above, but with the operations configured for clearing
      // the timestamp.
      Collection<CaseOperation> operationColl = caseHandlingFunctionService.getCaseOperationsForTimestampClear(caseData, timestampData);
      return executeOperationsForTimestamp(caseData, timestampData, operationColl);
   }

   @SuppressWarnings("unchecked")
   private T updateTimestampInner(T caseData, TimestampInfo timestampData) throws Exception {
      // The stored version of this timestamp, or null when none exists yet; null makes
      // timestampChanged return SET.
      ErrandTimestampInfo oldTimestampData = caseHandlingTimestampService.getTimestamp(caseData, timestampData);
      if (oldTimestampData != null) {
         // When the caller gave no date, the stored date and signature are copied in, so those two
         // fields compare equal and only changes in other fields can count.
         if (timestampData.getTimestampDate() == null) {
            timestampData.setTimestampDate(oldTimestampData.getTimestampDate());
            timestampData.setTimestampSignature(oldTimestampData.getTimestampSignature());
         }
      }
      TimestampChangeType changed = timestampChanged(caseData, timestampData, oldTimestampData);
      LiceCycleCaseData cycleCaseData = null;
      // CHANGE_SIGN and CHANGE_OTHER only lead to the save below; the dependency check, the
      // operations and the received hook run for SET alone.
      if (changed != TimestampChangeType.NO_CHANGE) {
         boolean saveTimestampInNewTransaction = checkSaveTimestampInNewTransaction(changed, caseData, timestampData);
         // The in-transaction save is skipped when the first configured operation starts a new
         // transaction or runOperationsInNewtransation is set; in those cases the save is left to
         // the new-transaction path.
         if (!saveTimestampInNewTransaction && !timestampData.isRunOperationsInNewtransation()) {
            updateTimestampInDB(timestampData, caseData);
         }
         if (changed == TimestampChangeType.SET) {
            ErrandTimestampList tsList = caseData.getErrandTimestampList();
            // Recorded as the last updated timestamp before the dependency check, so it stays
            // recorded even when the check throws.
            tsList.setLastUpdatedTimestamp(timestampData);
            /* Check timestamp dependencies */
            if (!tsList.dependentTimestampsIsSet(timestampData)) {
               // Placeholders {0} to {3} take the timestamp header, the names of the dependent
               // timestamps, the errand id and the case type name.
               throw new BusinessLogicException("Not allowed to set timestamp {0} before {1} on errand {2} ({3})",
                     timestampData.getHeader(), timestampData.getDependentTimestampNames(), caseData.getId(), getCaseTypeName(caseData));
            }
            if (!timestampData.ignoreOperations()) {
               // The list is fetched again here, wrapped in transaction markers when flagged, and
               // run with this timestamp as the initiator.
               Collection<CaseOperation> operationColl = caseHandlingFunctionService.getCaseOperationsForTimestamp(caseData, timestampData);
               cycleCaseData = verifyCaseDataLifeCycle(caseData, operationColl);
               operationColl = createListWithTransactionHandlingOperationsIfNeeded(timestampData, operationColl);
               runOperations(cycleCaseData.caseData, timestampData, operationColl);
            } else if (saveTimestampInNewTransaction) {
               //Save timestamp since it will not be done later
               updateTimestampInDB(timestampData, caseData);
            }

            /* Check if case is received */
            if (timestampData.getTimestampId().equals(caseHandlingWorkFlowService.timestampReceived())) {
               // The caseReceived hook is called only when the set timestamp's id equals the
               // workflow's received timestamp id; the base implementation does nothing.
               caseReceived(caseData, timestampData);
            }
         }
      }
      if (changed == TimestampChangeType.NO_CHANGE) {
         LOGGER.debug("Ignoring set timestamp since it is not changed " + timestampData);
      }
      // cycleCaseData is set only when a SET ran operations, so in every other case the case is
      // returned without another save.
      if (cycleCaseData == null) {
         return caseData;
      }
      LOGGER.debug("Updating full case case, fields changed after timestamp set " + caseData);
      // After the operations, updateCase saves the whole case, runs the after-update hook and then
      // the "_updateCase" operations.
      updateCase(cycleCaseData.caseData);
      return cycleCaseData.caseData;
   }

   /**
    * Returns true only for SET with a non-empty operation list whose first element is a
    * start-transaction operation; the rest of the list is not inspected.
    */
   private boolean checkSaveTimestampInNewTransaction(TimestampChangeType changed, T caseData, TimestampInfo timestampData) {
      if (changed == TimestampChangeType.SET) {
         //If the first operation starts a new transaction, the timestamp is saved in that transaction
         Collection<CaseOperation> operationList = caseHandlingFunctionService.getCaseOperationsForTimestamp(caseData, timestampData);
         if (operationList != null && operationList.size() > 0) {
            CaseOperation operation = operationList.iterator().next();
            if (operation.isStartTxOperation()) {
               return true;
            }
         }
      }
      return false;
   }

   public T setTimestamp(T caseData, Integer timestampId, Date timestampDate) throws Exception {

      // The latest timestamp for this id is used directly, so the case must already hold a
      // timestamp with that id.
      TimestampInfo timestampData = (TimestampInfo) caseData.getLatestTimestamp(timestampId);
      timestampData.setTimestampDate(timestampDate);
      timestampData.setTimestampSignature(getUser());
      // The signature is always the current user here; a null timestampDate still falls back to
      // now inside setTimestamp.
      setTimestamp(caseData, timestampData);
      return caseData;
   }

   public TimestampInfo createNewTimestamp(T caseData, TimestampInfo newTimestampData) {
      // Example: existing timestamps with the same id and sequences 0 and 2 give the new one
      // sequence 3; with none, it gets 0.
      if (newTimestampData.getSequence() == null) {
         //No sequence set, increase sequence for the latest timestamp with same code
         newTimestampData.setSequence(getMaxSequenceForTimestamp(caseData, newTimestampData));
      }
      // A null or empty header is filled in by the subclass before the timestamp is created.
      if (newTimestampData.getHeader() == null || newTimestampData.getHeader().equals("")) {
         setHeaderForTimestamp(newTimestampData);
      }
      caseHandlingTimestampService.createTimestamp(caseData, newTimestampData);
      // Marks the timestamp as persisted, so a later updateOrCreateTimestamp takes the update path
      // instead of inserting it again.
      newTimestampData.setIdNotPersisted(false);
      LOGGER.debug("Done");
      return newTimestampData;
   }

   /**
    * Keeps the highest sequence plus one among timestamps with the same id and ignores null
    * sequences; order does not matter, because sequences 2 then 0 still end at 3, since 0 is below
    * the running value 3.
    */
   private Integer getMaxSequenceForTimestamp(T caseData, TimestampInfo newTimestampData) {
      Integer maxSequence = 0;
      for (TimestampInfo timestamp : caseData.getErrandTimestampList().getTimestampList()) {
         if (timestamp.getTimestampId().equals(newTimestampData.getTimestampId()) &&
             timestamp.getSequence() != null && (timestamp.getSequence() >= maxSequence)) {
            maxSequence = timestamp.getSequence() + 1;
         }
      }
      return maxSequence;
   }

   public void clearTimestamp(T caseData, TimestampInfo timestampData) throws Exception {
      // Only a timestamp that has a stored version can be cleared; with none stored, the method
      // does nothing.
      ErrandTimestampInfo oldTimestampData = caseHandlingTimestampService.getTimestamp(caseData, timestampData);
      if (oldTimestampData != null) {
         // After clearing, the new values compare as date null with an empty signature, so only a
         // stored timestamp with a date or a non-empty signature gives CHANGE_SIGN; an already
         // empty one gives SET, NO_CHANGE or CHANGE_OTHER and nothing happens.
         timestampData.setTimestampDate(null);
         timestampData.setTimestampSignature("");
         TimestampChangeType changed = timestampChanged(caseData, timestampData, oldTimestampData);
         if (changed == TimestampChangeType.CHANGE_SIGN) {
            LOGGER.debug("Clearing timestamp: " + timestampData);
            // enableClear is checked only once a real change is confirmed; when it is false the
            // method throws before any operation runs or any save is made.
            if (!timestampData.isEnableClear()) {
               throw new BusinessLogicException("Not allowed to clear timestamp: {0} on errandtype: {1}", timestampData.getTimestampId(), caseData.getErrandTypeId());
            }
            if (!timestampData.ignoreOperations()) {
               runOperations(caseData, timestampData,
                     caseHandlingFunctionService.getCaseOperationsForTimestampClear(caseData, timestampData));
            }
            // The cleared values are saved after the clear operations, so an operation that throws
            // also prevents this save.
            caseHandlingTimestampService.updateTimestamp(caseData, timestampData);
         }
      }
   }

   /**
    * Builds a date plus signature key per side, with the date in whole seconds; for example new
    * getTime() 5400 with signature "A" and old 5900 with "A" both give "5A" and count as equal,
    * and a null date gives "null" followed by the signature.
    */
   protected TimestampChangeType timestampChanged(T caseData, ErrandTimestampInfo newData, ErrandTimestampInfo oldData) {
      if (oldData == null) {
         return TimestampChangeType.SET;
      } else {
         Date date1 = newData.getTimestampDate();
         Date date2 = oldData.getTimestampDate();
         String sign1 = newData.getTimestampSignature();
         String sign2 = oldData.getTimestampSignature();

         String comp1 = date1 + sign1;
         if (date1 != null) {
            comp1 = (date1.getTime() / MILLIS_IN_SECOND) + sign1;
         }
         String comp2 = date2 + sign2;
         if (date2 != null) {
            comp2 = (date2.getTime() / MILLIS_IN_SECOND) + sign2;
         }
         if (comp1.equals(comp2)) {
            if (!newData.equals(oldData)) {
               return TimestampChangeType.CHANGE_OTHER;
            } else {
               return TimestampChangeType.NO_CHANGE;
            }
         }
         // A stored timestamp with no date and a null or empty signature counts as never set, so
         // setting it now is a SET.
         if (date2 == null && (sign2 == null || sign2.equals(""))) {
            return TimestampChangeType.SET;
         }
         return TimestampChangeType.CHANGE_SIGN;
      }
   }

   /**
    * Order matters: status and the before-create hook come first, then the "_newCase" operations.
    * Timestamps are created after that and then completed. The after-create hook runs when
    * updateOrCreateCase saves the new case. Last, the created timestamp is signed and set, which
    * runs its SET operations.
    */
   protected void newCase(T caseData) throws Exception {
      // The status is set before the before-create hook, so doBeforeCreateCase already sees the
      // new status.
      caseData.setStatus(caseHandlingWorkFlowService.statusNew());
      doBeforeCreateCase(caseData);

      String extUser = caseData.getExternalUser();
      if (extUser != null && !extUser.equals("")) {
         caseData.setExternalUser(extUser);
      }

      runOperations(caseData, null, caseHandlingFunctionService.getCaseOperationsForMethod(caseData, "_newCase"));
      LOGGER.debug("Creating timestamps for new case");
      // The list built for the new case replaces any timestamp list on the case before the
      // subclass adds the missing ones.
      ErrandTimestampList tsList = caseHandlingTimestampService.createTimestampsOnNewCase(caseData);
      caseData.setErrandTimestampList(tsList);

      createMissingTimestamps(caseData);

      LOGGER.debug("Done creating timestamps for new case");
      doAfterUpdateCase(caseData);

      // A case type with no created timestamp configured stops the creation with a
      // BusinessLogicException.
      TimestampInfo createdTS = tsList.getLatestTimestampOfType(caseHandlingWorkFlowService.timestampCreated());
      if (createdTS == null) {
         throw new BusinessLogicException("Case type:{0} is not properly setup, there is no timestamp \"{1}\" defined. Verify this in the case configuration",
                                          caseData.getErrandTypeId(), caseHandlingWorkFlowService.timestampCreated());
      }
      createdTS.setTimestampSignature(getUser());
      createdTS.setTimestampDate(new Date());
      // Date and signature are set just above, so the defaults in setTimestamp do not apply and
      // the timestamp is handled as SET with its operations.
      setTimestamp(caseData, createdTS);
   }

   public void removeCase(T caseData) throws Exception {

      //Set the cancel timestamp if it is not set before deleting the errand
      TimestampInfo tsData = (TimestampInfo) caseData.getLatestTimestamp(caseHandlingWorkFlowService.timestampCancel());
      // The cancel timestamp is set, with its operations, only when it exists and has no date;
      // otherwise the errand is deleted directly.
      if (tsData != null) {
         if (tsData.getTimestampDate() == null) {
            setTimestamp(caseData, tsData);
         }
      }
      caseHandlingPersistence.deleteErrand(caseData);
   }

   /**
    * Order is save, after-update hook, then the "_updateCase" operations; changes those operations
    * make are not saved by this method.
    */
   protected void updateCase(T caseData) throws Exception {
      caseHandlingPersistence.saveOrCreate(caseData);
      doAfterUpdateCase(caseData);
      runOperations(caseData, null, caseHandlingFunctionService.getCaseOperationsForMethod(caseData, "_updateCase"));
   }

   /* Case specific methods - implemented by outer implementation */

   protected void caseReceived(T caseData, ErrandTimestampInfo initiatedByTimestamp) {
      //Can be implemented by outer project
   }

   @Override
   public T updateTimestampFromNewTx(T caseData, TimestampInfo initiatedByTimestamp) throws Exception {
      // Works on a clone with a timestamp list reloaded from the timestamp service, so the
      // caller's object is left alone until the final merge.
      T newCaseData = getErrandAndTimestampList(caseData);
      // The inner update applies the change to the clone; updateOrCreateTimestamp then writes the
      // initiating timestamp and resets its flag, and the list pass writes any other changed
      // timestamps of the clone.
      updateTimestampInner(newCaseData, initiatedByTimestamp);
      updateOrCreateTimestamp(newCaseData, initiatedByTimestamp);
      updateOrCreateTimestampList(newCaseData, initiatedByTimestamp);
      ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) newCaseData;
      // The merged changes are saved, then every bean property of the clone, including its
      // timestamp list, is copied onto the caller's object.
      updateOrCreateCase((T) errandInfoHolder.getMergedChangesForPersist());
      mergeChanges(newCaseData, caseData);
      return caseData;
   }

   @Override
   public T runOperationsAndSetTimestampFromNewTx(T caseData, TimestampInfo initiatedByTimestamp, Collection<CaseOperation> operationList) throws Exception {
      T newCaseData = getErrandAndTimestampList(caseData);
      ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) newCaseData;

      TimestampInfo timestamp = null;
      // Finds the clone's copy of the initiating timestamp: by type for one not yet persisted, by
      // id otherwise.
      if (TimestampUtil.isTimestampNotPersisted(initiatedByTimestamp, initiatedByTimestamp.getIdNotPersisted())) {
         //Timestamp not persisted yet -> use the latest timestamp with the same timestampId
         timestamp = (TimestampInfo) errandInfoHolder.getLatestTimestamp(initiatedByTimestamp.getTimestampId());
      } else {
         timestamp = (TimestampInfo) errandInfoHolder.getErrandTimestampList().getTimestamp(initiatedByTimestamp.getId());
      }
      // The caller's values are copied onto the clone's timestamp before the operations run, so
      // the clone carries the caller's change.
      BeanUtils.copyProperties(initiatedByTimestamp, timestamp);

      runOperations(newCaseData, initiatedByTimestamp, operationList);
      updateOrCreateTimestampList(newCaseData, timestamp);
      // Copies back whatever the list write set on the clone's timestamp, then resets change
      // detection so the caller's timestamp is not written again.
      BeanUtils.copyProperties(timestamp, initiatedByTimestamp);
      initiatedByTimestamp.resetChangeDetection();
      // Marks the case data and every data carrier as changed before the save below.
      errandInfoHolder.setHasDataChanged(true);
      for (DataCarrier dataCarrier : newCaseData.getDataCarriers().values()) {
         dataCarrier.setHasChanged(true);
      }
      updateOrCreateCase((T) errandInfoHolder.getMergedChangesForPersist());
      // The timestamp list is excluded, so caseData keeps its own list; the saved carriers replace
      // its own.
      BeanUtils.copyProperties(newCaseData, caseData, new String[] {"errandTimestampList"});
      for (Map.Entry<Class, DataCarrier> entry : newCaseData.getDataCarriers().entrySet()) {
         caseData.addDataCarrier(entry.getKey(), entry.getValue());
      }
      return caseData;
   }

   @Override
   public CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData ctrData,
                                                                T subErrandInfo, TimestampInfo createdOnErrandTimestamp) {

      // Actions start as NONE; a cached relation for this type and timestamp supplies them,
      // otherwise they follow the relation type below, and an unlisted type keeps NONE.
      CaseTimestampRelationData.RelationAction defaultOnClose1 = CaseTimestampRelationData.RelationAction.NONE;
      CaseTimestampRelationData.RelationAction defaultOnClose2 = CaseTimestampRelationData.RelationAction.NONE;
      CaseTimestampRelationData.RelationAction defaultOnCancel1 = CaseTimestampRelationData.RelationAction.NONE;
      CaseTimestampRelationData.RelationAction defaultOnCancel2 = CaseTimestampRelationData.RelationAction.NONE;

      CaseTypeRelationData cachedRelationData = caseTypeRelationCache.getCaseTypeRelation(ctrData, createdOnErrandTimestamp);
      if (cachedRelationData != null) {
         defaultOnClose1 = cachedRelationData.getOnClose1();
         defaultOnClose2 = cachedRelationData.getOnClose2();
         defaultOnCancel1 = cachedRelationData.getOnCancel1();
         defaultOnCancel2 = cachedRelationData.getOnCancel2();
      } else {
         if (ctrData.getRelationType().equals(CaseTimestampRelationData.RelationType.MAIN_CASE)) {
            defaultOnClose1 = CaseTimestampRelationData.RelationAction.RESTRICT;
            defaultOnClose2 = CaseTimestampRelationData.RelationAction.CASCADE;
            defaultOnCancel1 = CaseTimestampRelationData.RelationAction.RESTRICT;
            defaultOnCancel2 = CaseTimestampRelationData.RelationAction.CASCADE;
         } else if (ctrData.getRelationType().equals(CaseTimestampRelationData.RelationType.FORWARD)) {
            defaultOnClose1 = CaseTimestampRelationData.RelationAction.RESTRICT;
            defaultOnClose2 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnCancel1 = CaseTimestampRelationData.RelationAction.CASCADE;
            defaultOnCancel2 = CaseTimestampRelationData.RelationAction.RESTRICT;
         } else if (ctrData.getRelationType().equals(CaseTimestampRelationData.RelationType.INVESTIGATION)) {
            defaultOnClose1 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnClose2 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnCancel1 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnCancel2 = CaseTimestampRelationData.RelationAction.NONE;
         } else if (ctrData.getRelationType().equals(CaseTimestampRelationData.RelationType.WORKORDER)) {
            defaultOnClose1 = CaseTimestampRelationData.RelationAction.RESTRICT;
            defaultOnClose2 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnCancel1 = CaseTimestampRelationData.RelationAction.RESTRICT;
            defaultOnCancel2 = CaseTimestampRelationData.RelationAction.NONE;
         } else if (ctrData.getRelationType().equals(CaseTimestampRelationData.RelationType.AMM_CORRECTION_ERRAND)) {
            defaultOnClose1 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnClose2 = CaseTimestampRelationData.RelationAction.NONE;
            defaultOnCancel1 = CaseTimestampRelationData.RelationAction.CASCADE;
            defaultOnCancel2 = CaseTimestampRelationData.RelationAction.NONE;
         }
      }
      // A null or 0 value on the sub-errand leaves the relation's own created-on timestamp
      // unchanged.
      if (subErrandInfo.getCreatedOnCaseTimestamp() != null && !subErrandInfo.getCreatedOnCaseTimestamp().equals(0L)) {
         //Only take over the timestamp id when it is set
         ctrData.setCreatedOnCaseTimestamp(subErrandInfo.getCreatedOnCaseTimestamp());
      }
      // Only actions still null are filled with the defaults; for example a MAIN_CASE relation
      // with onClose1 already NONE keeps it and gets onClose2 CASCADE, onCancel1 RESTRICT and
      // onCancel2 CASCADE.
      if (ctrData.getOnCancel1() == null) {
         ctrData.setOnCancel1(defaultOnCancel1);
      }
      if (ctrData.getOnCancel2() == null) {
         ctrData.setOnCancel2(defaultOnCancel2);
      }
      if (ctrData.getOnClose1() == null) {
         ctrData.setOnClose1(defaultOnClose1);
      }
      if (ctrData.getOnClose2() == null) {
         ctrData.setOnClose2(defaultOnClose2);
      }

      LOGGER.debug("Creating case timestamp relation: " + ctrData);
      // Returns the relation as returned by the persistence layer.
      return caseHandlingPersistence.createCaseTimestampRelation(ctrData);
   }

   @SuppressWarnings("squid:S3776")
   @Override
   public T runOperations(T caseData, TimestampInfo initiatedByTimestamp, Collection<CaseOperation> operationList) throws Exception {
      // A null list returns null instead of the case; any non-null list, even an empty one,
      // returns the case.
      if (operationList != null) {
         try {
            Iterator it = operationList.iterator();
            CaseOperation operation;
            // Operations between a start and an end transaction operation run in a new transaction
            while (it.hasNext()) {
               operation = (CaseOperation) it.next();
               // Example: [A, Start, B, E, C, End, D] with E an error handler runs A alone, passes
               // [B, C] to runOperationsInNewTx in one call, then runs D; E is skipped, a nested
               // start marker is dropped, and a start with no end takes everything to the end of
               // the list.
               if (operation.isStartTxOperation()) {
                  Collection operationsForNewTxList = new ArrayList();
                  while (it.hasNext()) {
                     operation = (CaseOperation) it.next();
                     if (operation.isEndTxOperation()) {
                        break;
                     }
                     if (!operation.isErrorHandler() && !operation.isStartTxOperation()) {
                        operationsForNewTxList.add(operation);
                     }
                  }
                  // An empty bracket, such as a start marker followed at once by an end marker,
                  // makes no new-transaction call.
                  if (operationsForNewTxList.size() > 0) {
                     runOperationsInNewTx(caseData, initiatedByTimestamp, operationsForNewTxList);
                  }
               } else if (!operation.isErrorHandler()) {
                  runOperation(caseData, initiatedByTimestamp, operation);
               }
            }
         } catch (Exception e) {
            // On any failure, the first error-handler operation anywhere in the list causes one
            // exception phase to be queued; with no error handler nothing is queued, and the
            // exception is rethrown either way.
            for (CaseOperation operation : operationList) {
               if (operation.isErrorHandler()) {
                  // Case create and update run without an initiating timestamp.
                  casePhaseHandling.get().enqueueExceptionPhase(CasePhaseInfo.getExceptionCasePhaseInfo(caseData, CasePhaseInfo.Phase.EXCEPTION,
                        initiatedByTimestamp == null ? null : initiatedByTimestamp.getTimestampId(), e,
                        initiatedByTimestamp == null ? getUser() : initiatedByTimestamp.getTimestampSignature(), initiatedByTimestamp == null ? null : initiatedByTimestamp.getId()));
                  break;
               }
            }
            throw e;
         }
         return caseData;
      }
      return null;
   }

   @Override
   public void runOperation(T caseData, ErrandTimestampInfo initiatedByTimestamp, CaseOperation operation) throws Exception {
      // The service handler and any extra services are set on the operation each time it runs,
      // just before it is called.
      operation.setCaseServiceHandler(caseHandlingService.get());
      if (operation instanceof BaseExtendedCaseHandlingFunction) {
         setExtendedInjectServices((BaseExtendedCaseHandlingFunction) operation);
      } else if (operation instanceof BaseGatherCaseFunction) {
         ((BaseGatherCaseFunction) operation).setImplementingClassFinder(implementingClassFinder);
         ((BaseGatherCaseFunction) operation).setErrandInfoDataFactory(errandInfoDataFactory);
      }
      if (operation instanceof CaseFunction) {
         try {
            // Marked as already run before preProcess, so the mark stays even when the operation
            // then fails.
            operation.setAlreadyRun(true);
            CaseFunction caseFunction = (CaseFunction) operation;
            // A false result from preProcess skips process, but postProcess still runs.
            boolean continueProcessing = caseFunction.preProcess(caseData, initiatedByTimestamp);
            if (continueProcessing) {
               caseFunction.process(caseData, initiatedByTimestamp);
            }
            caseFunction.postProcess(caseData, initiatedByTimestamp);
         } catch (Exception e) {
            LOGGER.error("Exception in operation: " + operation.getClass().getName(), e);
            // With doFailOnError false the error is logged and swallowed and the list goes on;
            // with true it is rethrown to runOperations, which queues the exception phase.
            if (((CaseFunction) operation).doFailOnError()) {
               throw e;
            }
            LOGGER.debug("Exception in operation: " + operation.getClass().getName() + " Process continues operation is marked not to fail on error.", e);
         }
      } else if (operation instanceof CaseValidation) {
         ((CaseValidation) operation).validate(caseData, initiatedByTimestamp);
      }
   }

   /**
    * Gives extended functions the function, relation, search and timestamp services this handler
    * holds.
    */
   private void setExtendedInjectServices(BaseExtendedCaseHandlingFunction operation) {
      operation.setCaseHandlingFunctionService(caseHandlingFunctionService);
      operation.setCaseHandlingRelationService(caseHandlingRelationService);
      operation.setCaseHandlingSearchErrandService(caseHandlingSearchErrandService);
      operation.setCaseHandlingTimestampService(caseHandlingTimestampService);
   }

   public ErrandTimestampList getTimestampList(T caseData, GetCaseFilter filter) {
      return caseHandlingTimestampService.getTimestampList(caseData);
   }

   /* Abstract methods as needed for case functionality */

   //Runs the operations in a new transaction
   protected abstract void runOperationsInNewTx(T caseData, TimestampInfo initiatedByTimestamp, Collection<CaseOperation> operationList) throws Exception;

   /**
    * Runs a single operation in a new transaction; implemented by the subclass.
    */
   protected abstract void runOperationInNewTx(T caseData, TimestampInfo initiatedByTimestamp, CaseOperation operation) throws Exception;

   /**
    * Called by updateTimestamp before the in-transaction update when the timestamp asks for a new
    * transaction.
    */
   protected abstract void updateTimestampInNewTx(T caseData, TimestampInfo timestampData) throws Exception;

   /* Custom integration logic for updating/creating case*/
   protected abstract void doBeforeCreateCase(T caseData);

   protected abstract void doAfterCreateCase(T caseData);

   /**
    * Called by newCase after its timestamps are created and by updateCase after each save.
    */
   protected abstract void doAfterUpdateCase(T caseData);

   /**
    * Called by updateOrCreateCase after the second save, before the create handling of a new case.
    */
   protected abstract void doAfterUpdateCaseOperations(T errandInfo);

   /**
    * Called by newCase after the timestamps for the new case are attached.
    */
   public abstract void createMissingTimestamps(T caseData);

   public abstract void setHeaderForTimestamp(TimestampInfo timestampInfo);

   public abstract String getCaseTypeName(T caseData);

   /**
    * Used for the in-transaction saves of timestamps in updateOrCreateTimestamp and
    * updateTimestampInner.
    */
   public abstract TimestampInfo updateTimestampInDB(TimestampInfo timestampInfo, T errandInfo);

   public abstract TimestampInfo updateTimestampInDB(TimestampInfo timestampInfo);

   /**
    * Wraps the case in a fresh LiceCycleCaseData holder whose isManagedLifeCycle stays at its
    * default false.
    */
   private LiceCycleCaseData verifyCaseDataLifeCycle(T caseData, Collection<CaseOperation> operations) {
      LiceCycleCaseData cycleCaseData = new LiceCycleCaseData();
      cycleCaseData.caseData = caseData;
      return cycleCaseData;
   }

   private void mergeChanges(T newCaseData, T caseData) {
      // Copies every bean property, including the timestamp list, from the clone onto the caller's
      // object.
      BeanUtils.copyProperties(newCaseData, caseData);
   }

   @SuppressWarnings("unchecked")
   private T getErrandAndTimestampList(T caseData) {
      ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) caseData;
      // The clone comes from the holder's createSubClone, and its timestamp list is then reloaded
      // from the timestamp service.
      T newCaseData = (T) errandInfoHolder.createSubClone();
      newCaseData.setErrandTimestampList(getTimestampList(newCaseData));
      return newCaseData;
   }

   /**
    * Pairs the case an operation run works on with a flag that tells executeOperationsForTimestamp
    * whether to save the case afterwards.
    */
   private class LiceCycleCaseData {
      T caseData = null;
      boolean isManagedLifeCycle = false;
   }

   /**
    * Delegates to the timestamp service for the next timestamp id from its sequence.
    */
   public Long getTimestampIdFromSequence() {
      return caseHandlingTimestampService.getTimestampIdFromSequence();
   }


}
