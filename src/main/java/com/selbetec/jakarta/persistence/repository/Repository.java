package com.selbetec.jakarta.persistence.repository;

import com.selbetec.jakarta.persistence.Identifiable;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;

/**
 * Transactional interface for basic CRUD operations on entities.
 *
 * @param <E> Type of the entity
 * @param <I> Type of the entity identity
 */
@Transactional
public interface Repository<E extends Identifiable<I>, I> {

    /**
     * Retrieves all entities of a particular type that are managed.
     *
     * @return A list of all entities of the specified type, or an empty list if no entities are found
     */
    List<E> findAll();

    /**
     * Retrieves an entity by its id.
     *
     * @param id Identifier of the entity to look for
     * @return The entity associated
     * @throws java.util.NoSuchElementException if no entity with this id is found
     */
    default E getById(I id) {
        // The no-argument orElseThrow throws NoSuchElementException when the lookup is empty,
        // which is the exception documented above.
        return findById(id).orElseThrow();

    }

    /**
     * Retrieves an entity by its id.
     *
     * @param id Identifier of the entity to look for
     * @return The entity associated or empty if no entity with this id is found
     */
    default Optional<E> findById(I id) {
        // Reads without locking. getById and delete by id go through here too, so callers that
        // need a database lock must call findById(id, true) themselves.
        return findById(id, false);
    }

    /**
     * Retrieves an entity by its id.
     *
     * @param id Identifier of the entity to look for
     * @param lock Indicate that we want to lock this entity in the database
     * @return The entity associated or empty if no entity with this id is found
     */
    Optional<E> findById(I id, boolean lock);

    /**
     * Locks this entity in the database.
     *
     * @param entity The Entity to lock
     */
    void lock(E entity);

    /**
     * Retrieves an entity reference by its id.
     *
     * @param id Identifier of the entity to look for
     * @return An entity reference associated
     */
    E getReference(I id);

    /**
     * Retrieves an entity reference by its id.
     *
     * @param classType Class type of the entity
     * @param id Identifier of the entity to look for
     * @param <T> Type of the Class type
     * @return An entity reference associated
     */
    <T> T getReference(Class<T> classType, Object id);

    /**
     * Saves an entity by either persisting it or merging it depending on its state.
     * If the entity exists in database, its state is merged in the existing object.
     * If this is a new entity, it is added to the persistence context.
     *
     * @param entity Entity to save
     * @return An entity saved
     */
    E save(E entity);

    /**
     * Deletes an entity by its id. This operation does nothing if the entity doesn't exist.
     *
     * @param id Identifier of the entity to delete
     */
    default void delete(I id) {
        // Deleting by id first loads the entity without a lock, so a missing id is skipped
        // silently instead of raising an error. The method reference binds to delete(E entity),
        // because the Optional holds an E.
        findById(id).ifPresent(this::delete);
    }

    /**
     * Deletes an entity by removing it from the persistence context.
     *
     * @param entity Entity to delete
     */
    void delete(E entity);
}
