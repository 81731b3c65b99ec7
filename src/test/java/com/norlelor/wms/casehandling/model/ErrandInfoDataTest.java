package com.norlelor.wms.casehandling.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ErrandInfoDataTest {

    private ErrandInfoHolder errand;
    private DataCarrier<ErrandContractInfo> carrier;

    @Before
    public void setUp() {
        errand = new ErrandInfoHolder();
        errand.setErrandTypeId(1);
        errand.setImplementingClassFinder(new ImplementingClassFinder());
        carrier = new DataCarrier<ErrandContractInfo>(true, ErrandContractInfo.class, errand);
        errand.addCarrierData(carrier, ErrandContractInfo.class);
    }

    private static ErrandContractInfo contract(ManipulationType.Type type) {
        ErrandContractInfo contract = new ErrandContractInfo();
        contract.setManipulationType(type);
        return contract;
    }

    @Test
    public void changesArePairedAndClearedOneByOne() {
        ErrandContractInfo from1 = contract(ManipulationType.Type.CHANGE), to1 = contract(ManipulationType.Type.CHANGE);
        ErrandContractInfo from2 = contract(ManipulationType.Type.CHANGE), to2 = contract(ManipulationType.Type.CHANGE);
        carrier.addChangeSet(to1, from1);
        carrier.addChangeSet(to2, from2);

        ChangeItem<ErrandContractInfo> first = errand.getChange(ErrandContractInfo.class);
        assertSame(from1, first.getFrom());
        assertSame(to1, first.getTo());
        assertSame(from2, carrier.getOrigSetData(to2));

        ChangeSet<ChangeItem<ErrandContractInfo>> changes = errand.getChangeList(ErrandContractInfo.class);
        assertEquals(2, changes.size());
        assertSame(from2, changes.get(1).getFrom());
        assertSame(to2, changes.get(1).getTo());
        for (ChangeItem<ErrandContractInfo> change : changes) {
            errand.clearData(change);
        }
        assertNull(errand.getDataCarrier(ErrandContractInfo.class));
    }

    @Test
    public void addedAndRemovedDataAreListedApart() {
        ErrandContractInfo added = contract(ManipulationType.Type.ADD);
        ErrandContractInfo removed = contract(ManipulationType.Type.REMOVE);
        carrier.addChangeData(added);
        carrier.addOriginalData(removed);

        assertEquals(Arrays.asList(added), errand.getAddDataList(ErrandContractInfo.class));
        assertSame(removed, errand.getRemoveData(ErrandContractInfo.class));
        assertTrue(errand.getChangeList(ErrandContractInfo.class).isEmpty());
        assertTrue(errand.getChangeDataList(ErrandContractInfo.class).isEmpty());

        errand.clearDataChange(added);
        assertTrue(errand.getAddDataList(ErrandContractInfo.class).isEmpty());
        errand.clearDataOriginal(removed);
        assertNull(errand.getDataCarrier(ErrandContractInfo.class));
    }
}
