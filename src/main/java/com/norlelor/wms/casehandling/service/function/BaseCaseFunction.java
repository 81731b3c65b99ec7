package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.operations.generic.Expression;
import com.norlelor.wms.casehandling.operations.generic.ExpressionParser;
import com.norlelor.wms.casehandling.service.function.casehandling.operation.BaseCaseOperation;
import com.norlelor.wms.casehandling.service.function.casehandling.operation.NamedParameter;
import com.norlelor.wms.casehandling.util.DateUtil;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 *
 * Abstract Incident Function Class. It contains functionality which all incident functions needs (like can the function be executed or not, handling of errors etc)
 *
 */
public abstract class BaseCaseFunction<T extends ErrandInfo>  extends BaseCaseOperation implements CaseFunction {

    /**
     * A list parameter starting with "!" makes a failed check throw BusinessLogicException instead
     * of returning false.
     */
    protected static final String RAISE_EXCEPTION_FLAG = "!";

    /**
     * Separates timestamp ids in the list parameters, e.g. "4#7#12".
     */
    protected static final String FIELD_DELIMITER = "#";

    /**
     * Keys for the timestamp-list checks below. Each value is a "#"-separated id list, optionally
     * starting with "!".
     */
    public enum Parameter implements NamedParameter {
        AT_LEAST_ONE_MANDATORY_TS_LIST,
        MANDATORY_TS_LIST,
        PROHIBITED_TS_LIST
    }

    /**
     * Name of parameter that defines the expression which must evaluate to true in order to execute this function
     */
    public static final String PARAM_RUN_IF = "RUN_IF";

    /**
     * Name of parameter that define timestamp which should be SET in order to execute this function
     */
    public static final String PARAM_MANDATORY_TS_SET = "MANDATORY_TS_SET";
    
    /**
     * Name of parameter that define timestamp which should be NOT set in order to execute this function
     */
    public static final String PARAM_MANDATORY_TS_NOT_SET = "MANDATORY_TS_NOT_SET";

    public static final String PARAM_DATE = "DATE";


    /**
     * Leaves coInfo unset, so doFailOnError then returns true.
     */
    public BaseCaseFunction() {
    }

    public BaseCaseFunction(CaseHandlingService caseServiceHandler, CaseOperationInfo coInfo) {
        this.caseServiceHandler = caseServiceHandler;
        this.coInfo = coInfo;
    }

    @Override
    public boolean preProcess(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception {

        //Ckeck defined mandatory time stamp
        if(!StringUtil.isBlank(getParameter(PARAM_MANDATORY_TS_SET))) {
            // The parameter must be a numeric timestamp id, or Integer.valueOf throws
            // NumberFormatException. A timestamp that exists but has no date counts as not set.
            ErrandTimestampInfo ts = caseData.getLatestTimestamp(Integer.valueOf(getParameter(PARAM_MANDATORY_TS_SET)));
            if(ts == null || ts.getTimestampDate() == null) {
                return false;
            }
        }

        //Check defined time stamp which should be NOT set
        if(!StringUtil.isBlank(getParameter(PARAM_MANDATORY_TS_NOT_SET))) {
            ErrandTimestampInfo ts = caseData.getLatestTimestamp(Integer.valueOf(getParameter(PARAM_MANDATORY_TS_NOT_SET)));
            // Rejects the run when the latest timestamp of that id carries a date.
            if(ts != null && ts.getTimestampDate() != null) {
                return false;
            }
        }

        //Pre evaluate run condition
        if(!StringUtil.isBlank(getParameter(PARAM_RUN_IF))) {
            // The expression is parsed only if both timestamp checks passed. The first failing
            // check returns false.
            ExpressionParser parser = new ExpressionParser();
            Expression expression = parser.parse(getParameter(PARAM_RUN_IF), caseData);
            if(!expression.evaluate()) {
                return false;
            }
        }

        return true;
    }



    @Override
    public void postProcess(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception {
    }

    //Default functionality (override if needed)
    @Override
    public boolean doFailOnError() {
        // Without configuration, errors fail the function by default.
        if(coInfo == null) {
            return true;
        }

        return coInfo.doFailOnError();
    }

    /**
     * Accepts "today" or "caseDate" (any case), optionally followed by a day offset. Example:
     * "caseDate+3" gives typeOfDate "caseDate" and days "+3", which is passed to
     * DateUtil.rollDate. Any other word gives null.
     */
    protected Date getDateParameter(String parameterName, ErrandInfo caseData) {

        //Read the date parameter
        String dateParameter = getParameter(parameterName);

        //If date is blank, just return caseDate
        if (StringUtil.isBlank(dateParameter)) {
            return caseData.getErrandDate();
        }

        String days = null;

        //Check if there is a sign
        int plusSignPos = dateParameter.indexOf("+");
        int minusSignPos = dateParameter.indexOf("-");

        String typeOfDate;

        // "+" is searched first, so it wins if both signs appear.
        if (plusSignPos != -1) {
            typeOfDate = dateParameter.substring(0, plusSignPos);
            days = dateParameter.substring(plusSignPos);
        } else if (minusSignPos != -1) {
            typeOfDate = dateParameter.substring(0, minusSignPos);
            days = dateParameter.substring(minusSignPos);
        } else {
            typeOfDate = dateParameter;
        }

        //First drop sign values, evaluate first part of expression
        Date caseDate = null;
        if (typeOfDate.equalsIgnoreCase("today")) {
            caseDate = DateUtil.getNow();
        } else if (typeOfDate.equalsIgnoreCase("caseDate")) {
            caseDate = caseData.getErrandDate();
        }

        //Process  second expression
        if (caseDate != null && days != null) {
            caseDate = DateUtil.rollDate(caseDate, days);
        }

        return caseDate;
    }


    /**
     * Check that at least one mandatory timestamp from the parameter
     * AT_LEAST_ONE_MANDATORY_TS_LIST is set. If not, exception will be thrown if timestamp list
     * starts with '!', otherwise false.
     *
     * @param caseData to check agains
     * @return
     * @throws BusinessLogicException
     */
    protected boolean checkParameterAtLeastOneMandatoryTsList(ErrandInfo caseData) throws BusinessLogicException {
        //By default no error
        boolean atLeastOneOK = true;

        String atLeastOneIsMandatoryTSList = getParameter(Parameter.AT_LEAST_ONE_MANDATORY_TS_LIST);
        if(!StringUtil.isBlank(atLeastOneIsMandatoryTSList)) {
            boolean throwExceptionIfRuleIsNotValid = false;

            // The "!" is stripped before the ids are parsed, so the tokenizer sees only numbers.
            if(atLeastOneIsMandatoryTSList.startsWith(RAISE_EXCEPTION_FLAG)) {
                throwExceptionIfRuleIsNotValid = true;
                atLeastOneIsMandatoryTSList = atLeastOneIsMandatoryTSList.substring(RAISE_EXCEPTION_FLAG.length());
            }

            //Collect missing timestamps info here
            List<ErrandTimestampInfo> missingTimestamps = new ArrayList<>();

            atLeastOneOK = checkAtLeastOneIsMandatoryList(atLeastOneIsMandatoryTSList, caseData, missingTimestamps);
            if(!atLeastOneOK && throwExceptionIfRuleIsNotValid) {

                //Build missing timestamp(s) string for the exception message
                String mandatoryTimestams = "";
                // missingTimestamps holds only timestamps present on the case without a date. Ids
                // absent from the case are not listed, so the message can end with an empty list.
                if(!missingTimestamps.isEmpty()) {
                    StringBuilder sb = new StringBuilder();

                    for(ErrandTimestampInfo ts : missingTimestamps) {

                        if(sb.length() > 0) {
                            sb.append(", ");
                        }

                        sb.append(ts.getHeader());
                    }

                    mandatoryTimestams = sb.toString();

                }

                throw new BusinessLogicException("Mandatory timestamp is not set on case type " + caseData.getErrandTypeId().toString() + ". It is mandatory to set one of the timestamps: " + mandatoryTimestams);
            }
        }

        return atLeastOneOK;
    }


    /**
     * Check that case data contains ALL mandatory timestamps. Mandatory timestamps are defined in
     * MANDATORY_TS_LIST parameter. If not, exception will be thrown if timestamp list
     * starts with '!', otherwise false.
     *
     * @param caseData to check agains
     * @return
     * @throws BusinessLogicException
     */
    protected boolean checkParameterMandatoryTsList(ErrandInfo caseData) throws BusinessLogicException {
        //By default no error
        boolean mandatoryOK = true;

        String mandatoryTsList = getParameter(Parameter.MANDATORY_TS_LIST);
        if(!StringUtil.isBlank(mandatoryTsList)) {
            boolean throwExceptionIfRuleIsNotValid = false;

            //If parameters starts with !, BusinessLogicException will be thrown
            if(mandatoryTsList.startsWith(RAISE_EXCEPTION_FLAG)) {
                throwExceptionIfRuleIsNotValid = true;
                mandatoryTsList = mandatoryTsList.substring(RAISE_EXCEPTION_FLAG.length());
            }

            mandatoryOK = checkMandatoryTimestamps(mandatoryTsList, caseData);

            if(!mandatoryOK && throwExceptionIfRuleIsNotValid) {

                throw new BusinessLogicException("Mandatory timestamps are not set on case type " + caseData.getErrandTypeId().toString() + ".");
            }
        }

        return mandatoryOK;
    }


    /**
     * Check that case data does not contain prohibited timestamps. Prohibited timestamps are defined in
     * PROHIBITED_TS_LIST parameter. If not, exception will be thrown if timestamp list
     * starts with '!', otherwise false.
     *
     * @param caseData to check agains
     * @return
     * @throws BusinessLogicException
     */
    protected boolean checkParameterProhibitedTsList(ErrandInfo caseData) throws BusinessLogicException {
        //By default no error
        boolean noProhibitedTsIsSet = true;

        String prohibitedTsList = getParameter(Parameter.PROHIBITED_TS_LIST);
        if(!StringUtil.isBlank(prohibitedTsList)) {
            boolean throwExceptionIfRuleIsNotValid = false;

            //If parameters starts with !, BusinessLogicException will be thrown
            if(prohibitedTsList.startsWith(RAISE_EXCEPTION_FLAG)) {
                throwExceptionIfRuleIsNotValid = true;
                prohibitedTsList = prohibitedTsList.substring(RAISE_EXCEPTION_FLAG.length());
            }

            noProhibitedTsIsSet = checkNoProhibitedTimestampIsSet(prohibitedTsList, caseData);

            if(!noProhibitedTsIsSet && throwExceptionIfRuleIsNotValid) {

                throw new BusinessLogicException("Prohibited timestamp is set on case type " + caseData.getErrandTypeId().toString() + ".");
            }
        }

        return noProhibitedTsIsSet;
    }

    /**
     * Checks if at least one of the timestamps from input parameter is set on input caseData.
     *
     * @param atLeastOneIsMandatoryTSList should contain one or more timestamp IDs
     * @param caseData
     * @param missingTimestamps array on 'missing' timestamps info
     * @return true if at least one of the timestamps from input parameter is set on input caseData.
     */
    protected boolean checkAtLeastOneIsMandatoryList(String atLeastOneIsMandatoryTSList, ErrandInfo caseData, List<ErrandTimestampInfo> missingTimestamps) {
        //By default no error
        if(!StringUtil.isBlank(atLeastOneIsMandatoryTSList)) {

            // Tokens are split on "#". StringTokenizer skips empty tokens, so "4##7" checks 4 and
            // 7. A non-numeric token throws NumberFormatException.
            StringTokenizer st = new StringTokenizer(atLeastOneIsMandatoryTSList, FIELD_DELIMITER);
            while (st.hasMoreElements()) {
                String mandatoryTSId = (String) st.nextElement();

                ErrandTimestampInfo timestampInfo = caseData.getLatestTimestamp(Integer.valueOf(mandatoryTSId));

                //Return immediately true if timestamp date is set
                if (timestampInfo != null && timestampInfo.getTimestampDate() != null) {
                    // Stops at the first dated timestamp, so later ids are neither checked nor
                    // added to missingTimestamps.
                    return true;
                }

                //If it is not set, just keep checking
                else if(timestampInfo != null){
                    missingTimestamps.add(timestampInfo);
                }
            }
        }
        else {
            //No mandatory timestamps are defined
            return true;
        }

        return false;
    }

    /**
     * Checks that all mandatory timestamps are set on case data.
     *
     * @param mandatoryTsList should contain one or more timestamp IDs
     * @param caseData to check agains
     * @return true if every listed timestamp is set on input caseData, or if no list is defined
     */
    protected boolean checkMandatoryTimestamps(String mandatoryTsList, ErrandInfo caseData) {

        if(mandatoryTsList != null || !StringUtil.isBlank(mandatoryTsList)) {
            // Every listed id needs a dated latest timestamp. The first missing one returns false.
            StringTokenizer st = new StringTokenizer(mandatoryTsList, FIELD_DELIMITER);
            while (st.hasMoreElements()) {
                String mandatoryTS = (String) st.nextElement();

                if (caseData.getLatestTimestamp(Integer.valueOf(mandatoryTS)) == null ||
                        caseData.getLatestTimestamp(Integer.valueOf(mandatoryTS)).getTimestampDate() == null) {
                    return false;
                }
            }
        }
        else {
            //No mandatory timestamps are defined, mandatoryTsList is null
            return true;
        }

        return true;
    }

    /**
     * Checks if any prohibited timestamp is set on case data.
     *
     * @param prohibitedTsList should contain one or more timestamp IDs
     * @param caseData
     * @return true if non of the prohibited timestamps is set on input caseData.
     */
    protected boolean checkNoProhibitedTimestampIsSet(String prohibitedTsList, ErrandInfo caseData) {
        //By default no error
        if(!StringUtil.isBlank(prohibitedTsList)) {

            // Fails on the first listed id whose latest timestamp has a date. A timestamp present
            // without a date is not prohibited.
            StringTokenizer st = new StringTokenizer(prohibitedTsList, FIELD_DELIMITER);
            while (st.hasMoreElements()) {
                String prohibitedTS = (String) st.nextElement();

                //Return false immediately if prohibited timestamp is set
                if (caseData.getLatestTimestamp(Integer.valueOf(prohibitedTS)) != null &&
                        caseData.getLatestTimestamp(Integer.valueOf(prohibitedTS)).getTimestampDate() != null) {
                    return false;
                }
            }
        }
        else {
            //No prohibited timestamps are defined
            return true;
        }

        return true;
    }
}
