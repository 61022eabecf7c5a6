/*
 * Tests JpaRepository against an in-memory H2 database whose schema is created from the Item
 * entity. Each test runs inside a transaction that is begun before it and rolled back after it, so
 * rows never carry over between tests. The detach helper flushes and clears the context, so later
 * reads must go to the database and cannot return cached instances.
 */
package com.selbetec.jakarta.persistence.repository;

import static jakarta.persistence.LockModeType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.selbetec.jakarta.persistence.Identifiable;

import jakarta.persistence.*;

import java.util.*;

import org.junit.jupiter.api.*;

class JpaRepositoryTest {

    @Entity
    public static class Item implements Identifiable<Long> {
        @Id @GeneratedValue
        Long id;
        String name;

        public Long getId() { return id; }

        public String getName() { return name; }
    }

    /**
     * The factory is shared by all tests, while each test instance gets its own entity manager,
     * since JUnit creates a new instance per test by default.
     */
    static final EntityManagerFactory factory = new PersistenceConfiguration("test").managedClass(Item.class)
            .property(PersistenceConfiguration.JDBC_URL, "jdbc:h2:mem:test")
            .property(PersistenceConfiguration.SCHEMAGEN_DATABASE_ACTION, "create")
            .createEntityManagerFactory();
    EntityManager entityManager = factory.createEntityManager();
    JpaRepository<Item, Long> repository = new JpaRepository<>(entityManager, Item.class);

    @BeforeEach
    void begin() {
        entityManager.getTransaction().begin();
    }

    @AfterEach
    void rollback() {
        entityManager.getTransaction().rollback();
    }

    Item save(String name) {
        Item item = new Item();
        item.name = name;
        // The save result is the argument itself only because a fresh Item has a null id and takes
        // the persist path.
        assertSame(item, repository.save(item));
        return item;
    }

    void detach() {
        // Flush first so pending inserts reach the database before clear drops them from the
        // context.
        entityManager.flush();
        entityManager.clear();
    }

    @Test
    void savesFindsAndReferences() {
        Item a = save("a"), b = save("b");
        assertEquals(Set.of(a, b), Set.copyOf(repository.findAll()));
        assertSame(a, repository.getById(a.id));
        assertSame(b, repository.findById(b.id).orElseThrow());
        detach();
        assertEquals("a", repository.getReference(a.id).getName());
        assertEquals("b", repository.getReference(Item.class, b.id).getName());
    }

    @Test
    void savesDetachedByMerge() {
        Item item = save("a");
        detach();
        item.name = "changed";
        // After detach the item is no longer managed, so save merges it and returns a managed
        // instance.
        assertTrue(entityManager.contains(repository.save(item)));
        detach();
        assertEquals("changed", repository.getById(item.id).getName());
    }

    @Test
    void deletesAndMissesIds() {
        Item a = save("a"), b = save("b");
        repository.delete(a);
        repository.delete(b.id);
        // Deleting an id that has no row is expected to complete without an error.
        repository.delete(-1L);
        assertEquals(List.of(), repository.findAll());
        assertThrows(NoSuchElementException.class, () -> repository.getById(a.id));
        assertTrue(repository.findById(b.id).isEmpty());
    }

    @Test
    void locks() {
        Long a = save("a").id, b = save("b").id;
        detach();
        assertEquals(PESSIMISTIC_WRITE, entityManager.getLockMode(repository.findById(a, true).orElseThrow()));
        Item item = repository.findById(b).orElseThrow();
        assertEquals(NONE, entityManager.getLockMode(item));
        repository.lock(item);
        assertEquals(PESSIMISTIC_WRITE, entityManager.getLockMode(item));
    }
}
