/*
 * Copies data fetched by a subclass's getGatheredData into the case's "from" (original) records,
 * choosing what to update by the runtime type of the first gathered item. Single-object types
 * (delivery point, customer, contract) merge into an existing or newly created original record.
 * List types (meters, device assets, readings) first clear the earlier gathered records and then
 * create one new change or add item per gathered element. Spring BeanUtils.copyProperties does the
 * copying, with some property names excluded so that links built by the errand info factory are
 * not overwritten by the gathered objects' own references.
 */
package com.norlelor.wms.casehandling.service.function;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.utility.model.Contact;
import com.norlelor.utility.model.Contract;
import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.ReadingReason;
import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.utility.model.customer.Customer;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandContractInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.service.inner.ErrandInfoDataFactory;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;
import com.norlelor.wms.casehandling.util.MeterReadingUtil;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Common case function to gather external data into the case data
 */
@SuppressWarnings("unchecked")
public abstract class BaseGatherCaseFunction<T> extends BaseCaseFunction {

	@SuppressWarnings("unused")
	private ImplementingClassFinder implementingClassFinder;
	/**
	 * Creates the change and add items the gathered data is copied into; it must be set before
	 * process runs for any type except a delivery point.
	 */
	private ErrandInfoDataFactory errandInfoDataFactory;

	/**
	 * @return should return a list of items fetched through external services
	 * @throws all
	 *             exceptions
	 */
	public abstract List<T> getGatheredData(ErrandInfo caseData) throws Exception;

	public void setImplementingClassFinder(ImplementingClassFinder implementingClassFinder) {
		this.implementingClassFinder = implementingClassFinder;
	}

	public void setErrandInfoDataFactory(ErrandInfoDataFactory errandInfoDataFactory) {
		this.errandInfoDataFactory = errandInfoDataFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception {

		List<T> dataList = getGatheredData(caseData);
		// A null or empty result leaves the case untouched.
		if (dataList != null && dataList.size() > 0) {
			// The list is treated as one type decided by its first element. For a delivery point,
			// customer or contract only that first element is used, so a list of two customers
			// updates the case from the first only.
			T data = dataList.get(0);

			if (data instanceof ServiceDeliveryPoint) {
				this.handleServiceDeliveryPoint(caseData, data);
			}
			if (data instanceof Meter) {
				this.handleMeter(caseData, (List<Meter>) dataList);
			}
			if (data instanceof Customer) {
				this.handleCustomer(caseData, (Customer) data);
			}
			if (data instanceof DeviceAsset) {
				this.handleDevice(caseData, (List<DeviceAsset>) dataList);
			}
			if (data instanceof Contract) {
				this.handleContract(caseData, (Contract) data);
			}
			if (data instanceof Reading) {
				this.handleReading(caseData, (List<Reading>) dataList);
			}
		}

	}

	private void handleServiceDeliveryPoint(ErrandInfo caseData, T data) {
		// Gathered values overwrite the properties of the existing original delivery point. Unlike
		// the contract and customer handlers, no new record is created when it is absent.
		ErrandServiceDeliveryPoint originalDeliverySite = caseData.getChange(ErrandServiceDeliveryPoint.class).getFrom();

		if (originalDeliverySite != null) {
			this.mergeData(data, originalDeliverySite);
		} else {
			throw new BusinessLogicException("Unable to gather delivery site data. Original data is missing.");
		}

	}

	/**
	 * Existing device asset changes are cleared first, so gathering again replaces the earlier
	 * devices rather than adding to them.
	 */
	private void handleDevice(ErrandInfo caseData, List<DeviceAsset> dataList) {
		ErrandServiceDeliveryPoint deliverySite = caseData.getChange(ErrandServiceDeliveryPoint.class).getFrom();
		ErrandInfoData parent;
		ChangeSet<ChangeItem<ErrandDeviceAssetInfo>> changeList = caseData.getChangeList(ErrandDeviceAssetInfo.class);

		if (changeList != null && !changeList.isEmpty()) {
			for (ChangeItem<ErrandDeviceAssetInfo> changeItem : changeList) {
				caseServiceHandler.clearData(caseData, changeItem);
			}
		}

		for (DeviceAsset asset : dataList) {
			// A device whose parent is a meter is attached to the original meter whose number
			// equals its parent code. When no such meter is found, parent is null; every other
			// device hangs under the original delivery point.
			if (UtilityObjectType.DeviceType.METER.equals(asset.getParentType())) {
				parent = getMeterByMeterNo(caseData, asset.getParentCode());
			} else {
				parent = deliverySite;
			}
			ErrandDeviceAssetInfo errandDeviceAssetInfo = errandInfoDataFactory.createChange(ErrandDeviceAssetInfo.class, caseData, parent, parent).getFrom();
			mergeData(asset, errandDeviceAssetInfo);
		}

	}

	/**
	 * Reuses the original contract record when there is one, otherwise creates one, then copies
	 * all gathered contract properties into it.
	 */
	private void handleContract(ErrandInfo caseData, Contract contract) {
		ErrandContractInfo contractInfo = caseData.getChange(ErrandContractInfo.class).getFrom();

		if (contractInfo == null) {
			contractInfo = errandInfoDataFactory.createChange(ErrandContractInfo.class, caseData).getFrom();
		}

		mergeData(contract, contractInfo);
	}

	private void handleReading(ErrandInfo caseData, List<Reading> readings) {
		ChangeSet<ChangeItem<ErrandMeterReadingInfo>> changeList = caseData.getChangeList(ErrandMeterReadingInfo.class);

		// Case-only readings exist only on the case, so they survive re-gathering. Every other
		// reading change item is cleared, including items whose original side is null.
		List<ErrandMeterReadingInfo> originalCaseOnlyReadings = new ArrayList<ErrandMeterReadingInfo>();

		if (changeList != null) {
			for (ChangeItem<ErrandMeterReadingInfo> changeItem : changeList) {
				ErrandMeterReadingInfo originalReading = changeItem.getFrom();

				if (originalReading != null && originalReading.isCaseOnlyReading()) {
					originalCaseOnlyReadings.add(originalReading);
				} else {
					caseServiceHandler.clearData(caseData, changeItem);
				}
			}
		}

		//all new readings are added as change items
		for (Reading reading : readings) {
			// A gathered reading whose meter number and counter number match no register of an
			// original meter is dropped.
			ErrandRegisterInfo parentRegisterForReading = getParentRegisterForReading(reading, caseData);
			if (parentRegisterForReading != null) {
				ErrandMeterReadingInfo newOriginalReading = errandInfoDataFactory
						.createChange(ErrandMeterReadingInfo.class, caseData, parentRegisterForReading, parentRegisterForReading).getFrom();
				// The register property is excluded so that the gathered Reading's register does
				// not overwrite the new record's register; the meter number is then taken from the
				// matched register.
				BeanUtils.copyProperties(reading, newOriginalReading, new String[] { "register" });
				newOriginalReading.setMeterNo(parentRegisterForReading.getMeterNo());
			}
		}

		// Consumption of the kept case-only readings is recomputed after the new readings exist,
		// because their previous reading may now be a freshly gathered one. A start reading always
		// gets zero.
		for (ErrandMeterReadingInfo readingInfo : originalCaseOnlyReadings) {
			if (ReadingReason.START_READING.equals(readingInfo.getReadingReason())) {
				readingInfo.setConsumption(0d);
			} else {
				setConsumpitonBasedOnPreviousReading(caseData, readingInfo);
			}
		}

	}

	/**
	 * Looks up the original meter by the reading's meter number, then the register on it with the
	 * same counter number. It returns null when the reading has no register or meter, or when
	 * nothing matches.
	 */
	private ErrandRegisterInfo getParentRegisterForReading(Reading reading, ErrandInfo caseData) {
		if (reading.getRegister() != null && reading.getRegister().getMeter() != null) {
			ErrandMeter errandMeter = getMeterByMeterNo(caseData, reading.getRegister().getMeter().getMeterNo());
			if (errandMeter != null) {
				// The double cast through a raw List lets the meter's register list be read as
				// Register; each match is then cast to ErrandRegisterInfo.
				for (Register register : (List<Register>) (List) errandMeter.getRegisters()) {
					if (register.getCounterNumber().equals(reading.getRegister().getCounterNumber())) {
						return (ErrandRegisterInfo) register;
					}
				}
			}
		}
		return null;
	}

	private void setConsumpitonBasedOnPreviousReading(ErrandInfo caseData, ErrandMeterReadingInfo readingInfo) {
		ErrandMeterReadingInfo previousReading = MeterReadingUtil.getPreviousReadingToReading(readingInfo, caseData);
		if (previousReading != null) {
			// For example, 1250 minus a previous 1200 with constant 2.5 gives 125. With no previous
			// reading the consumption is left as it was.
			Double consumption = readingInfo.getReadingValue() - previousReading.getReadingValue();
			// Without a register constant the raw difference is kept as the consumption.
			if (readingInfo.getRegister().getConstant() != null) {
				consumption = consumption * readingInfo.getRegister().getConstant();
			}

			readingInfo.setConsumption(consumption);
		}

	}

	private void handleCustomer(ErrandInfo caseData, Customer customer) {
		ErrandCustomerInfo customerInfo = caseData.getChange(ErrandCustomerInfo.class).getFrom();
		// For an existing customer, its contact and address add items are cleared so the rebuilt
		// lists below replace them and do not duplicate them.
		if (customerInfo != null) {
			if (customerInfo.getContacts() != null) {
				for (Contact contact : customerInfo.getContacts()) {
					ErrandContactInfo contactInfo = (ErrandContactInfo) contact;
					caseServiceHandler.clearAddData(caseData, contactInfo);
				}
			}

			if (customerInfo.getAddresses() != null) {
				for (Address address : customerInfo.getAddresses()) {
					ErrandAddressInfo addressInfo = (ErrandAddressInfo) address;
					caseServiceHandler.clearAddData(caseData, addressInfo);
				}
			}
		} else {
			customerInfo = errandInfoDataFactory.createChange(ErrandCustomerInfo.class, caseData).getFrom();
		}

		populateAddressAndContact(caseData, customer, customerInfo);
	}

	private void populateAddressAndContact(ErrandInfo caseData, Customer customer, ErrandCustomerInfo customerInfo) {

		// Contacts and addresses are skipped in the bulk copy because each one is rebuilt below as
		// its own add item linked to customerInfo.
		mergeData(customer, customerInfo, new String[] { "contacts", "addresses" });

		if (customer.getContacts() != null) {
			for (Contact contact : customer.getContacts()) {
				ErrandContactInfo newOriginalContactInfo = errandInfoDataFactory.createAdd(ErrandContactInfo.class, caseData, customerInfo);
				mergeData(contact, newOriginalContactInfo);
			}
		}

		if (customer.getAddresses() != null) {
			for (Address address : customer.getAddresses()) {
				ErrandAddressInfo newOriginalAddressInfo = errandInfoDataFactory.createAdd(ErrandAddressInfo.class, caseData, customerInfo);
				mergeData(address, newOriginalAddressInfo);
			}
		}
	}

	private void handleMeter(ErrandInfo caseData, List<Meter> gatheredMeters) {

		// All previously gathered meters, with their registers and readings, are removed before
		// the new meters are added.
		handleRecollectionClearing(caseData);

		for (Meter meter : gatheredMeters) {
			ErrandMeter newOriginalMeterInfo = errandInfoDataFactory.createChange(ErrandMeter.class, caseData).getFrom();
			// Registers are excluded here and recreated as add items under the new meter. Their
			// "meter" property is skipped too, so each keeps its link to the errand meter and not
			// to the gathered Meter.
			mergeData(meter, newOriginalMeterInfo, new String[] { "registers" });

			for (Register register : meter.getRegisters()) {
				ErrandRegisterInfo newOriginalRegisterInfo = errandInfoDataFactory.createAdd(ErrandRegisterInfo.class, caseData, newOriginalMeterInfo);
				mergeData(register, newOriginalRegisterInfo, new String[] { "meter" });
			}
		}

	}

	/**
	 * For each meter change, the readings and registers on both the changed and the original side
	 * are cleared, and only then the meter change item itself.
	 */
	private void handleRecollectionClearing(ErrandInfo caseData) {
		ChangeSet<ChangeItem<ErrandMeter>> meterChangeSet = caseData.getChangeList(ErrandMeter.class);

		if (meterChangeSet != null && !meterChangeSet.isEmpty()) {
			for (ChangeItem<ErrandMeter> meterChangeItem : meterChangeSet) {
				ErrandMeter originalMeter = meterChangeItem.getFrom();
				ErrandMeter changedMeter = meterChangeItem.getTo();
				clearMeterSubData(caseData, changedMeter);
				clearMeterSubData(caseData, originalMeter);
				caseServiceHandler.clearData(caseData, meterChangeItem);
			}
		}

	}

	/**
	 * A null meter or register list is skipped. Each register's readings are cleared before the
	 * register.
	 */
	private void clearMeterSubData(ErrandInfo caseData, ErrandMeter meter) {
		if (meter != null && meter.getRegisters() != null) {
			for (Register register : (List<Register>) (List) meter.getRegisters()) {
				if (register.getMeterValues() != null) {
					for (Reading readingInfo : register.getMeterValues()) {
						caseServiceHandler.clearAddData(caseData, ((ErrandMeterReadingInfo) readingInfo));
					}
				}
				caseServiceHandler.clearAddData(caseData, (ErrandRegisterInfo) register);
			}
		}
	}

	/**
	 * Retrieve the meter with the given meter number.
	 * 
	 * @param errandInfo
	 * @param meterNo
	 * @return the meter or null if not found with the number
	 */
	private ErrandMeter getMeterByMeterNo(ErrandInfo errandInfo, String meterNo) {
		// A blank meter number returns null. Only the original side of each meter change is
		// searched, and the first match wins.
		if (!StringUtil.isBlank(meterNo)) {
			ChangeSet<ChangeItem<ErrandMeter>> changeMeterList = errandInfo.getChangeList(ErrandMeter.class);
			if (changeMeterList != null) {
				for (ChangeItem<ErrandMeter> meterChangeItem : changeMeterList) {
					if (meterChangeItem.getFrom() != null && meterChangeItem.getFrom().getMeterNo() != null && meterChangeItem.getFrom().getMeterNo().equals(meterNo)) {
						return meterChangeItem.getFrom();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Spring copies every readable property of from onto a writable property of to with the same
	 * name.
	 */
	private void mergeData(Object from, Object to) {
		org.springframework.beans.BeanUtils.copyProperties(from, to);
	}

	/**
	 * Same as the two-argument form, but the named properties are left unchanged on the target.
	 */
	private void mergeData(Object from, Object to, String[] ignoredFields) {
		org.springframework.beans.BeanUtils.copyProperties(from, to, ignoredFields);
	}
}
