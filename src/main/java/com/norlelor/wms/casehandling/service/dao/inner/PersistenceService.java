package com.norlelor.wms.casehandling.service.dao.inner;

import java.util.Collection;

/**
 * Persistence contract for one entity type, looked up by a Long primary key or by example. Only
 * find(T) documents a null result when nothing matches; the other lookups leave that to the
 * implementation.
 */
public interface PersistenceService<T> {

    /**
	 * @param primaryKey Values of primary key
	 */
	T find(Long primaryKey);

	/**
	 * @param examplar An Object with values to match in properties.
	 * @return The found instance or <code>null</code> if there's no matching Object in DB.
	 */
	T find(T examplar);

	/**
	 * Finds entities based on the supplied <code>examplar</code> object.
	 * @param examplar An example instance of <code>T</code> which attributes will be mapped to the select statement where clause.
	 * @return All entities that is matching the <code>examplar</code> object.
	 */
	Collection<T> findCollection(T examplar);

	/**
	 * Returns all the instances of <code>T</code> type.
	 */
	Collection<T> findAll();

	/**
	 * Creates a new <code>T</code> instance i database with values in the provided instance.
	 * @param entity The <code>T</code> instance to create.
	 * @return <code>T</code> instance which is stored in database.
	 */
	T create(T entity);

	/**
	 * Updates an <code>T</code> instance i database with values in the provided instance.
	 * @param entity The <code>T</code> instance to update.
	 * @return <code>T</code> instance which is updated i database.
	 */
	T update(T entity);

	/**
	 * Removes the provided instance <code>T</code> from the database.
	 * @param entity The <code>T</code> instance to remove.
	 */
	void remove(T entity);
}
