package com.selbetec.jakarta.persistence;

/**
 * Basic interface for defining an identity for an entity.
 *
 * @param <I> Type of the entity identity
 */
public interface Identifiable<I> {

    /**
     * Method to get the identity of an entity
     *
     * @return The identity of the entity
     */
    I getId();
}
