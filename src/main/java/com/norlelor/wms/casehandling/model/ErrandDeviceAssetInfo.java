/*
 * Wraps a device asset for an errand and attaches it under a parent that is a service delivery
 * point or an end device asset. addParent records the parent's id, device type and object. It sets
 * the inherited parent code from the parent's site id or meter number and registers this asset on
 * the parent. Unlike the other wrappers, clone passes on the checked exception and the
 * manipulation column is END_DATE.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.EndDeviceAsset;
import com.norlelor.utility.model.asset.Meter;

import org.springframework.beans.BeanUtils;

public class ErrandDeviceAssetInfo extends DeviceAsset implements ErrandInfoData<DeviceAsset>, ParentErrandInfoData, ManipulationType {

    private Long id;
    private Long correlationId;
    private Long parentId = null;
    private ErrandInfoData parentData = null;
    private ManipulationType.Type manipulationType = ManipulationType.Type.CHANGE;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public ErrandInfoData clone() throws CloneNotSupportedException {
        return (ErrandDeviceAssetInfo) super.clone();
    }

    @Override
    public DeviceAsset getData() {
        DeviceAsset deviceAsset = new DeviceAsset();
        BeanUtils.copyProperties(this,deviceAsset);
        return deviceAsset;
    }

    @Override
    public void setManipulationType(ManipulationType.Type manipulationType) {
        this.manipulationType = manipulationType;
    }

    @Override
    public ManipulationType.Type getManipulationType() {
        return this.manipulationType;

    }

    @Override
    public String getManipulationTypeColumnName() {
        return "END_DATE";
    }

    @Override
    public Long getParentId() { return parentId; }

    @Override
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public UtilityObjectType.DeviceType getParentType() {
        return parentType;
    }

    public void setParentType(UtilityObjectType.DeviceType parentType) {
        this.parentType = parentType;
    }

    @Override
    public void addParent(ErrandInfoData errandInfoData) {
        // The parent must also be a UtilityObjectType. Its id is read at this moment, so a parent
        // with no id yet leaves parentId null.
        parentId = errandInfoData.getId();
        parentType = ((UtilityObjectType)errandInfoData).getDeviceType();
        UtilityObjectType.Type utilityObjectType = ((UtilityObjectType) errandInfoData).getObjectType();
        // A null object type throws NullPointerException. Other types set only the parent id, type
        // and object, with no parent code and no back-link.
        if(utilityObjectType.equals(UtilityObjectType.Type.SERVICE_DELIVERY_POINT)){
            ServiceDeliveryPoint serviceDeliveryPoint = (ServiceDeliveryPoint)errandInfoData;
            parentCode = serviceDeliveryPoint.getDeliverySiteId();
            serviceDeliveryPoint.addAsset(this);
        } else if(utilityObjectType.equals(UtilityObjectType.Type.END_DEVICE_ASSET)){
            EndDeviceAsset endDeviceAsset = (EndDeviceAsset)errandInfoData;
            // Only a Meter supplies a parent code; for another end device this asset keeps its
            // previous parentCode but is still added as equipment.
            if(endDeviceAsset instanceof Meter){
                parentCode = ((Meter)endDeviceAsset).getMeterNo();
            }
            endDeviceAsset.addMeterEquipment(this);
        }
        parentData = errandInfoData;
    }

    @Override
    public ErrandInfoData getParent() {
        return parentData;
    }

    public void setEquipmentType(UtilityObjectType.DeviceType equipmentType) {
        // Looks the constant up by its own name, which yields the same constant; a null argument
        // throws NullPointerException.
        this.deviceType = UtilityObjectType.DeviceType.valueOf(equipmentType.name());
    }

}
