/*
 * Groups timestamp document metadata in a map of lists keyed by timestamp id, filled through
 * addDocumentToTimestamp and read per timestamp, as a total count or as one flattened list. Every
 * lookup keys only on the timestamp's id, so that id must be set.
 */
package com.norlelor.wms.casehandling;

import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Timestamp documents grouped by timestamp id.
 */
public class ErrandTimestampDocumentList implements Serializable
{

	/**
	 * A list is created only when its first document is added, so no key maps to an empty list.
	 */
	private Map<Long, List<ErrandTimestampDocument>> documentMap = new HashMap<Long, List<ErrandTimestampDocument>>();

	/**
	 * Add timestamp document metadata.
	 * 
	 */
	public void addDocumentToTimestamp(ErrandTimestampDocument errandTimestampDocument)
	{
		// Rejects the document by throwing an Error rather than an Exception, so a catch of
		// Exception does not stop it.
		if (errandTimestampDocument.getTimestampInfo() == null || errandTimestampDocument.getTimestampInfo().getId() == null)
		{
			throw new IllegalAccessError("Error when adding a document - timestamp not filled in");	
		}

		List<ErrandTimestampDocument> errandTimestampDocuments = documentMap.get(errandTimestampDocument.getTimestampInfo()
				.getId());
		if (errandTimestampDocuments == null)
		{
			errandTimestampDocuments = new ArrayList<ErrandTimestampDocument>();
			documentMap.put(errandTimestampDocument.getTimestampInfo().getId(), errandTimestampDocuments);
		}
		errandTimestampDocuments.add(errandTimestampDocument);
	}

	/**
	 * Get documents of the given timestamp from the local list.
	 */
	public List<ErrandTimestampDocument> getDocumentMetaData(ErrandTimestampInfo timestampInfo) {

		if (timestampInfo == null || timestampInfo.getId() == null)
		{
			throw new IllegalAccessError("Error when getting document - timestamp not filled in");
		}
	
		// Gives null, not an empty list, when no document was added for that id.
		return documentMap.get(timestampInfo.getId());
	}

	public int size()
	{
		int size = 0;
		if (documentMap == null || documentMap.isEmpty())
		{
			return size;
		}
		Set<Long> keys = documentMap.keySet();
		for (Long key : keys)
		{
			// Sums the list sizes, e.g. ids holding 2 and 3 documents give 5.
			size += documentMap.get(key).size();
		}
		return size;


	}

	public boolean hasDocuments(ErrandTimestampInfo timestampInfo) {
		
		if (timestampInfo.getId() == null) {
			throw new IllegalAccessError("Error when getting timestamp document - timestamp id must be set");
		}
		
		List<ErrandTimestampDocument> errandTimestampDocuments = documentMap.get(timestampInfo.getId());
		return errandTimestampDocuments != null && !errandTimestampDocuments.isEmpty();
	}

	public List<ErrandTimestampDocument> getTimestampDocuments()
	{
		// Order across timestamps follows HashMap iteration and is not fixed.
		List<ErrandTimestampDocument> result = new ArrayList<ErrandTimestampDocument>();
		Collection<List<ErrandTimestampDocument>> values = documentMap.values();
		for (List<ErrandTimestampDocument> subList : values)
		{
			result.addAll(subList);
		}
		
		return result;
	}
}
