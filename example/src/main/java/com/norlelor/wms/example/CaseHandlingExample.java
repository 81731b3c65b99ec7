package com.norlelor.wms.example;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.spi.CasePhaseHandling;

import javax.sql.DataSource;

/**
 * Starts the engine on an in-memory database, creates an errand of the type given as the first
 * argument (default 1), sets its first unset timestamp and prints the errand read back with its
 * timestamps.
 */
public class CaseHandlingExample {

	public static void main(String[] args) throws Exception {
		Integer errandTypeId = Integer.valueOf(args.length > 0 ? args[0] : "1");
		DataSource dataSource = ExampleDataSource.create("arende");
		ExampleCasePhaseHandling phaseHandling = new ExampleCasePhaseHandling();
		CaseHandlingContainerConfig engine = start(dataSource, "example", phaseHandling);
		CaseHandlingService caseHandlingService = engine.get(CaseHandlingService.class);

		ErrandInfo errand = caseHandlingService.createErrand(errandTypeId);
		System.out.println("Created errand " + errand.getId() + " of type " + errand.getErrandTypeId());

		for (TimestampInfo timestamp : errand.getTimestamps()) {
			if (timestamp.getTimestampDate() == null) {
				caseHandlingService.setTimestamp(errand, timestamp);
				System.out.println("Set timestamp " + timestamp.getTimestampId() + " (" + timestamp.getHeader() + ")");
				break;
			}
		}

		ErrandInfo stored = caseHandlingService.getErrandNoCache(errand.getId());
		System.out.println("Errand " + stored.getId() + ": type " + stored.getErrandTypeId() + ", status "
				+ stored.getStatus() + ", date " + stored.getErrandDate());
		for (TimestampInfo timestamp : stored.getTimestamps()) {
			System.out.println("  timestamp " + timestamp.getTimestampId() + " " + timestamp.getHeader() + ": "
					+ (timestamp.getTimestampDate() == null ? "not set"
							: timestamp.getTimestampDate() + " by " + timestamp.getTimestampSignature()));
		}
		for (CasePhaseInfo phase : phaseHandling.getPhases()) {
			System.out.println("Phase " + phase.getPhase() + " of errand " + phase.getCaseId());
		}
	}

	/**
	 * Starts the engine on the DataSource with the example's SPI implementations; the user signs
	 * with the signature given.
	 */
	public static CaseHandlingContainerConfig start(DataSource dataSource, String userSignature,
			CasePhaseHandling phaseHandling) {
		return new CaseHandlingContainerConfig(dataSource, new ExampleUserProfile(userSignature),
				new ExampleTransactionHandling(), new ExampleSequenceGeneratorHandler(dataSource), phaseHandling);
	}
}
