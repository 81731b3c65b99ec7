/*
 * Runs a document round trip against a freshly started engine. An errand is created, one timestamp
 * is stored and another is only dated in memory, and a document is saved on each. The documents
 * are then listed, their bytes read back, and one of them deleted. The document service is
 * expected to store the unsaved timestamp and to file both documents under the errand's case id.
 */
package com.norlelor.wms.casehandling.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampDocumentService;
import com.norlelor.wms.example.CaseHandlingExample;
import com.norlelor.wms.example.ExampleCasePhaseHandling;
import com.norlelor.wms.example.ExampleDataSource;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Documents on the timestamps of an errand, through the started engine.
 */
public class CaseHandlingTimestampDocumentServiceTest {

	private static final int RECEIVED = 123;
	private static final int COMPLETED = 12;

	/**
	 * Holds only the metadata; the bytes go to saveDocumentToTimestamp as a separate argument.
	 */
	private static ErrandTimestampDocument document(TimestampInfo timestamp, String name) {
		ErrandTimestampDocument document = new ErrandTimestampDocument();
		document.setTimestampInfo(timestamp);
		document.setDocumentName(name);
		document.setMimeType("text/plain");
		return document;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void documentsAreSavedListedReadAndDeleted() throws Exception {
		DataSource dataSource = ExampleDataSource.create("documenttest");
		CaseHandlingContainerConfig engine = CaseHandlingExample.start(dataSource, "tester", new ExampleCasePhaseHandling());
		CaseHandlingService service = engine.get(CaseHandlingService.class);
		CaseHandlingTimestampDocumentService<ErrandInfo> documents = engine.get(CaseHandlingTimestampDocumentService.class);

		ErrandInfo errand = service.createErrand(1);
		// set on the errand as read back, where it has no row and no errand id yet
		ErrandInfo read = service.getErrandNoCache(errand.getId());
		TimestampInfo received = (TimestampInfo) read.getLatestTimestamp(RECEIVED);
		service.setTimestamp(read, received);
		// not saved yet: the document service saves it before the document
		TimestampInfo completed = (TimestampInfo) errand.getLatestTimestamp(COMPLETED);
		completed.setTimestampDate(new Date());

		byte[] first = "first document".getBytes("UTF-8");
		// The bytes 0 and 255 check that binary content comes back unchanged, not only text.
		byte[] second = {0, 1, 2, (byte) 255};
		documents.saveDocumentToTimestamp(document(received, "first.txt"), first);
		documents.saveDocumentToTimestamp(document(completed, "second.bin"), second);

		// After saving, the in-memory timestamp has an id, and a fresh read of the errand returns
		// that same row as its latest COMPLETED.
		assertNotNull(completed.getId());
		assertEquals(completed.getId(), ((TimestampInfo) service.getErrandNoCache(errand.getId())
				.getLatestTimestamp(COMPLETED)).getId());
		// Both rows hold the errand's id, even though the RECEIVED timestamp came from the
		// separately read copy of the errand.
		assertEquals(Arrays.asList(errand.getId(), errand.getId()),
				new JdbcTemplate(dataSource).queryForList("SELECT CASE_ID FROM ARENDEADM.CASE_DOCUMENT", Long.class));
		List<ErrandTimestampDocument> listed = documents.getTimestampDocuments(errand).getTimestampDocuments();
		assertEquals(2, listed.size());
		for (ErrandTimestampDocument listedDocument : listed) {
			// The test does not rely on listing order, so each document is matched to its bytes by
			// the id of its timestamp row.
			byte[] expected = listedDocument.getTimestampInfo().getId().equals(received.getId()) ? first : second;
			assertArrayEquals(expected, documents.getDocumentData(listedDocument).getDocumentData());
		}

		documents.deleteTimestampDocument(listed.get(0));
		assertEquals(1, documents.getTimestampDocuments(errand).size());
	}
}
