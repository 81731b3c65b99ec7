package com.norlelor.wms.casehandling.service.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class BaseCaseFunctionTest {

    private static class TestFunction extends BaseCaseFunction<ErrandInfo> {

        TestFunction(String parameters) {
            super(null, new CaseOperationInfo(parameters));
        }

        public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) {
        }
    }

    private static ErrandInfo errand(Date errandDate) {
        ErrandInfo errandInfo = new ErrandInfo();
        errandInfo.setErrandDate(errandDate);
        errandInfo.setAmmStatus("OPEN");
        return errandInfo;
    }

    @Test
    public void dateParameterRollsTheCaseDateBothWays() {
        ErrandInfo errandInfo = errand(new GregorianCalendar(2024, 2, 1, 10, 0).getTime());
        assertEquals(new GregorianCalendar(2024, 1, 27, 10, 0).getTime(),
                new TestFunction("DATE=caseDate-3").getDateParameter(BaseCaseFunction.PARAM_DATE, errandInfo));
        assertEquals(new GregorianCalendar(2024, 2, 4, 10, 0).getTime(),
                new TestFunction("DATE=caseDate+3").getDateParameter(BaseCaseFunction.PARAM_DATE, errandInfo));
    }

    @Test
    public void runIfExpressionDecidesPreProcess() throws Exception {
        ErrandInfo errandInfo = errand(new GregorianCalendar(2024, 4, 10).getTime());
        assertTrue(new TestFunction("RUN_IF=runOperationIf(ammStatus,String,=,OPEN)&&runOperationIf(errandDate,Date,isOnDate[yyyy-MM],2024-05-20)")
                .preProcess(errandInfo, null));
        assertFalse(new TestFunction("RUN_IF=runOperationIf(ammStatus,String,startsWith,CL)").preProcess(errandInfo, null));
    }
}
