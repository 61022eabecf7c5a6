/*
 * Carries out repository operations by passing each one to a single EntityManager, tied to the
 * entity class given at construction. Nothing here begins, commits or flushes, so writes and locks
 * need a transaction that the caller has opened.
 */
package com.selbetec.jakarta.persistence.repository;

import com.selbetec.jakarta.persistence.Identifiable;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.criteria.CriteriaQuery;

import java.util.List;
import java.util.Optional;

/**
 * Repository that carries out the CRUD operations through a JPA entity manager.
 * Transactions are left to the caller.
 *
 * @param <E> Type of the entity
 * @param <I> Type of the entity identity
 */
public class JpaRepository<E extends Identifiable<I>, I> implements Repository<E, I> {

    private final EntityManager entityManager;
    private final Class<E> entityClass;

    /**
     * Creates a repository for one type of entity.
     *
     * @param entityManager Entity manager that runs the operations
     * @param entityClass Class type of the entity
     */
    public JpaRepository(EntityManager entityManager, Class<E> entityClass) {
        this.entityManager = entityManager;
        this.entityClass = entityClass;
    }

    @Override
    public List<E> findAll() {
        // Selects the entity root with no filter, so the result holds every row of the type, or is
        // empty when there are none.
        CriteriaQuery<E> query = entityManager.getCriteriaBuilder().createQuery(entityClass);
        return entityManager.createQuery(query.select(query.from(entityClass))).getResultList();
    }

    @Override
    public Optional<E> findById(I id, boolean lock) {
        // find gives null for an id with no row, which becomes an empty Optional; when lock is
        // set, the row is read under a pessimistic write lock.
        return Optional.ofNullable(
                entityManager.find(entityClass, id, lock ? LockModeType.PESSIMISTIC_WRITE : LockModeType.NONE));
    }

    @Override
    public void lock(E entity) {
        entityManager.lock(entity, LockModeType.PESSIMISTIC_WRITE);
    }

    @Override
    public E getReference(I id) {
        return entityManager.getReference(entityClass, id);
    }

    @Override
    public <T> T getReference(Class<T> classType, Object id) {
        return entityManager.getReference(classType, id);
    }

    @Override
    public E save(E entity) {
        // A null id marks a new entity, and persist makes that same instance managed; otherwise
        // merge returns a managed instance, which need not be the argument.
        if (entity.getId() == null) {
            entityManager.persist(entity);
            return entity;
        }
        return entityManager.merge(entity);
    }

    @Override
    public void delete(E entity) {
        entityManager.remove(entity);
    }
}
