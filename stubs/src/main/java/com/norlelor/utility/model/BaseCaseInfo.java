package com.norlelor.utility.model;

import com.norlelor.wms.casehandling.model.CorrelationErrandInfoData;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the case of the maker's domain library (not served by any registry). Holds the case
 * fields and one data carrier per data class. A fresh instance answers null or empty everywhere.
 * The carriers are typed with the project's DataCarrier, since the library is compiled with the
 * project; plain BaseDataCarriers are stored through a raw view.
 */
public class BaseCaseInfo {

	/**
	 * Names the lists of a carrier. No caller uses a constant, so none is declared.
	 */
	public enum DataListType {
	}

	protected Long id;
	protected Long parentId;
	protected Integer parentTypeId;
	protected Date errandDate;
	protected Integer errandTypeId;
	protected Integer caseResponsibleId;
	protected String status;
	protected String ammStatus;
	protected String reason;
	protected String errandInformation;
	protected Long performerUnitId;
	protected Integer districtId;
	protected Integer regionId;
	protected String externalUser;
	protected Map<String, ErrandMiscData> miscData = new HashMap<String, ErrandMiscData>();
	protected List<Timestamp> timestampList = new ArrayList<Timestamp>();
	protected Map<Class, DataCarrier> dataCarriers = new HashMap<Class, DataCarrier>();

	public BaseCaseInfo() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getParentTypeId() {
		return parentTypeId;
	}

	public void setParentTypeId(Integer parentTypeId) {
		this.parentTypeId = parentTypeId;
	}

	public Date getErrandDate() {
		return errandDate;
	}

	public void setErrandDate(Date errandDate) {
		this.errandDate = errandDate;
	}

	public Integer getErrandTypeId() {
		return errandTypeId;
	}

	public void setErrandTypeId(Integer errandTypeId) {
		this.errandTypeId = errandTypeId;
	}

	public Integer getCaseResponsibleId() {
		return caseResponsibleId;
	}

	public void setCaseResponsibleId(Integer caseResponsibleId) {
		this.caseResponsibleId = caseResponsibleId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getErrandInformation() {
		return errandInformation;
	}

	public void setErrandInformation(String errandInformation) {
		this.errandInformation = errandInformation;
	}

	public Long getPerformerUnitId() {
		return performerUnitId;
	}

	public void setPerformerUnitId(Long performerUnitId) {
		this.performerUnitId = performerUnitId;
	}

	public Integer getDistrictId() {
		return districtId;
	}

	public void setDistrictId(Integer districtId) {
		this.districtId = districtId;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public String getExternalUser() {
		return externalUser;
	}

	public void setExternalUser(String externalUser) {
		this.externalUser = externalUser;
	}

	/**
	 * The live map, keyed by the type id as a string.
	 */
	public Map<String, ErrandMiscData> getMiscData() {
		return miscData;
	}

	/**
	 * The live list of this case's timestamps.
	 */
	public List<Timestamp> getTimestampList() {
		return timestampList;
	}

	/**
	 * The given carriers become this case's carriers; any held before are dropped.
	 */
	public void replaceCarrierData(Map<Class, BaseDataCarrier> carriers) {
		Map raw = dataCarriers;
		raw.clear();
		raw.putAll(carriers);
	}

	/**
	 * The carrier stored for the class, created empty and stored on first use.
	 */
	protected <T> BaseDataCarrier<T> prepareDataStore(Class<T> data) {
		Map raw = dataCarriers;
		BaseDataCarrier<T> carrier = (BaseDataCarrier<T>) raw.get(data);
		if (carrier == null) {
			carrier = new BaseDataCarrier<T>(data);
			raw.put(data, carrier);
		}
		return carrier;
	}

	public <T> List<T> getOriginalDataList(Class<T> data) {
		return prepareDataStore(data).getOriginalDataList();
	}

	public <T> List<T> getChangeDataList(Class<T> data) {
		return prepareDataStore(data).getChangeDataList();
	}

	public <T> List<T> getAddChangeDataList(Class<T> data) {
		return prepareDataStore(data).getAddChangeDataList();
	}

	public <T> List<T> getAddOriginalDataList(Class<T> data) {
		return prepareDataStore(data).getAddOriginalDataList();
	}

	public <T> List<T> getRemoveChangeDataList(Class<T> data) {
		return prepareDataStore(data).getRemoveChangeDataList();
	}

	public <T> List<T> getRemoveOriginalDataList(Class<T> data) {
		return prepareDataStore(data).getRemoveOriginalDataList();
	}

	public <T> T getOriginalData(Class<T> data) {
		return prepareDataStore(data).getOriginalData();
	}

	public <T> T getChangeData(Class<T> data) {
		return prepareDataStore(data).getChangeData();
	}

	public <T> T getAddChangeData(Class<T> data) {
		return prepareDataStore(data).getAddChangeData();
	}

	public <T> T getRemoveOriginalData(Class<T> data) {
		return first(prepareDataStore(data).getRemoveOriginalDataList());
	}

	/**
	 * Never null: pairs the first original with its change (see getChangeList), or, with no
	 * original, null with the first change.
	 */
	public <T> ChangeItem<T> getChange(Class<T> data) {
		BaseDataCarrier<T> carrier = prepareDataStore(data);
		T from = carrier.getOriginalData();
		return new ChangeItem<T>(from, from == null ? carrier.getChangeData() : changeOf(from, 0, carrier.getChangeDataList()));
	}

	/**
	 * A snapshot, never null: one item for each original, paired with the change that correlates
	 * to it (CorrelationErrandInfoData), else with the change at its position if that one carries
	 * no correlation. An original without a counterpart gets a null to.
	 */
	public <T> ChangeSet<ChangeItem<T>> getChangeList(Class<T> data) {
		BaseDataCarrier<T> carrier = prepareDataStore(data);
		List<T> originals = carrier.getOriginalDataList();
		List<T> changes = carrier.getChangeDataList();
		ChangeSet<ChangeItem<T>> changeSet = new ChangeSet<ChangeItem<T>>();
		for (int i = 0; i < originals.size(); i++) {
			T to = changeOf(originals.get(i), i, changes);
			changeSet.add(new ChangeItem<T>(originals.get(i), to));
		}
		return changeSet;
	}

	private static <T> T changeOf(T original, int position, List<T> changes) {
		for (T change : changes) {
			if (correlationOf(change) != null && correlationOf(change).equals(((ErrandInfoData) original).getId())) {
				return change;
			}
		}
		T change = position < changes.size() ? changes.get(position) : null;
		return correlationOf(change) == null ? change : null;
	}

	private static Long correlationOf(Object change) {
		return change instanceof CorrelationErrandInfoData ? ((CorrelationErrandInfoData) change).getCorrelationId() : null;
	}

	static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
