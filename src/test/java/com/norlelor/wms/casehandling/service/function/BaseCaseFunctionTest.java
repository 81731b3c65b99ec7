/*
 * Checks two behaviours of case functions through a DummyFunction configured from a parameter
 * string: shifting the errand's date by a signed number of days, and letting preProcess decide
 * from a RUN_IF expression on an errand field.
 */
package com.norlelor.wms.casehandling.service.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.operations.DummyFunction;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class BaseCaseFunctionTest {

    private static DummyFunction function(String parameters) {
        DummyFunction function = new DummyFunction();
        function.setCaseOperationInfo(new CaseOperationInfo(parameters));
        return function;
    }

    private static ErrandInfo errand(Date errandDate) {
        ErrandInfo errandInfo = new ErrandInfo();
        errandInfo.setErrandDate(errandDate);
        errandInfo.setAmmStatus("OPEN");
        return errandInfo;
    }

    @Test
    public void dateParameterRollsTheCaseDateBothWays() {
        // GregorianCalendar months count from zero, so this is 1 March 2024 at 10:00. caseDate-3
        // steps back over 29 and 28 February to 27 February, caseDate+3 gives 4 March, and both
        // keep the time of day.
        ErrandInfo errandInfo = errand(new GregorianCalendar(2024, 2, 1, 10, 0).getTime());
        assertEquals(new GregorianCalendar(2024, 1, 27, 10, 0).getTime(),
                function("DATE=caseDate-3").getDateParameter(BaseCaseFunction.PARAM_DATE, errandInfo));
        assertEquals(new GregorianCalendar(2024, 2, 4, 10, 0).getTime(),
                function("DATE=caseDate+3").getDateParameter(BaseCaseFunction.PARAM_DATE, errandInfo));
    }

    @Test
    public void runIfExpressionDecidesPreProcess() throws Exception {
        ErrandInfo errandInfo = errand(new GregorianCalendar(2024, 4, 10).getTime());
        // The errand helper set ammStatus to OPEN, so the equality check passes and the startsWith
        // CL check fails.
        assertTrue(function("RUN_IF=runOperationIf(ammStatus,String,=,OPEN)").preProcess(errandInfo, null));
        assertFalse(function("RUN_IF=runOperationIf(ammStatus,String,startsWith,CL)").preProcess(errandInfo, null));
    }
}
