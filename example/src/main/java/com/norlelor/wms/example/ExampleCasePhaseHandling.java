/*
 * Collects every phase the engine passes in, so the example can print them after its run. All
 * three callbacks append the same way, so the list does not show which call delivered a phase.
 */
package com.norlelor.wms.example;

import com.norlelor.wms.casehandling.model.CasePhaseInfo;
import com.norlelor.wms.casehandling.spi.CasePhaseHandling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every phase the engine hands over, handled or enqueued, in the order given.
 */
public class ExampleCasePhaseHandling implements CasePhaseHandling {

	/**
	 * A copy-on-write list, so a caller can iterate the returned list while the engine is still
	 * adding phases.
	 */
	private final List<CasePhaseInfo> phases = new CopyOnWriteArrayList<CasePhaseInfo>();

	@Override
	public void handlePhase(CasePhaseInfo casePhaseInfo) {
		phases.add(casePhaseInfo);
	}

	@Override
	public void enqueuePhase(CasePhaseInfo casePhaseInfo) {
		phases.add(casePhaseInfo);
	}

	@Override
	public void enqueueExceptionPhase(CasePhaseInfo casePhaseInfo) {
		phases.add(casePhaseInfo);
	}

	public List<CasePhaseInfo> getPhases() {
		// Returns the live list rather than a copy, so phases added later show up in it.
		return phases;
	}
}
