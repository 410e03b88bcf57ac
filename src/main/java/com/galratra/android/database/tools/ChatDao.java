/*
 * Wraps a greenDAO DAO with Long keys so every read runs under the read lock and every change
 * under the write lock of a lock passed in by the caller; ChatDao objects built with the same lock
 * therefore wait on each other's writes. All queries funnel into find, which turns a limit, an
 * optional ordering and a list of conditions into one QueryBuilder call, and all changes funnel
 * into write. Many public methods are further names that forward to these without changing
 * behaviour.
 */
package com.galratra.android.database.tools;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A greenDAO DAO guarded by a read-write lock, with the queries the app runs on it. keyProperty
 * is the entity's key column. In the query forms that take two or more conditions and no
 * "Where" in their name, the last two conditions are alternatives (OR) and any before them must
 * all hold; queryWhere and queryLimited require every condition. A Property argument orders the
 * result, newest (largest) first unless said otherwise, and ties by the key in the same direction.
 * Without a DAO (no database open) queries give empty lists and changes are dropped.
 */
public class ChatDao<T, D extends AbstractDao<T, Long>> {

    /**
     * May be null; find and write check it on every call instead of failing.
     */
    private final D dao;
    /**
     * Used both for lookups by key and as the tie-break column when ordering.
     */
    private final Property keyProperty;
    private final ReentrantReadWriteLock lock;

    public ChatDao(D dao, Property keyProperty, ReentrantReadWriteLock lock) {
        this.dao = dao;
        this.keyProperty = keyProperty;
        this.lock = lock;
    }

    /**
     * limit of zero or less means no limit; desc picks the direction for both order and key;
     * lastTwoOr decides whether the final two conditions are ORed.
     */
    private List<T> find(int limit, Property order, boolean desc, boolean lastTwoOr, WhereCondition... conditions) {
        lock.readLock().lock();
        try {
            if (dao == null) {
                return new ArrayList<>();
            }
            QueryBuilder<T> builder = dao.queryBuilder();
            // Example: three conditions with lastTwoOr give and = 1, so the query is c0 AND (c1 OR
            // c2); a single condition gives and = 1, a plain where, even with lastTwoOr.
            int and = lastTwoOr && conditions.length >= 2 ? conditions.length - 2 : conditions.length;
            for (int i = 0; i < and; i++) {
                builder.where(conditions[i]);
            }
            // True only when lastTwoOr split off a pair, which then becomes one OR clause.
            if (and < conditions.length) {
                builder.whereOr(conditions[and], conditions[and + 1]);
            }
            if (order != null) {
                // Rows with the same order value keep the order they were stored in (key, same direction).
                if (desc) {
                    builder.orderDesc(order, keyProperty);
                } else {
                    builder.orderAsc(order, keyProperty);
                }
            }
            if (limit > 0) {
                builder.limit(limit);
            }
            // The list is fetched while the read lock is still held, so no write through the same
            // lock can happen mid-query.
            return builder.list();
        } finally {
            // Released in finally, so an exception from the query does not leave the lock held.
            lock.readLock().unlock();
        }
    }

    private void write(Runnable change) {
        // The write lock waits for current readers and blocks new reads until the change finishes.
        lock.writeLock().lock();
        try {
            // Without a DAO the change is skipped and the caller gets no signal.
            if (dao != null) {
                change.run();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** The rows whose key is id (at most one). */
    public List<T> query(long id) {
        return find(0, null, false, false, keyProperty.eq(id));
    }

    /** The row whose key is id, or null. */
    public T load(long id) {
        List<T> list = query(id);
        // null both when no row has the key and when there is no DAO.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> query(WhereCondition condition) {
        return find(0, null, false, false, condition);
    }

    public List<T> query(WhereCondition either, WhereCondition or) {
        // With exactly two conditions and lastTwoOr, and becomes 0, so the result is either OR or.
        return find(0, null, false, true, either, or);
    }

    /** At most limit rows (0: all), ordered by order, newest first. */
    public List<T> query(int limit, Property order, WhereCondition... conditions) {
        // For example query(20, Time, a, b, c) returns up to 20 rows matching a AND (b OR c),
        // largest Time first.
        return find(limit, order, true, true, conditions);
    }

    public List<T> query(boolean desc, Property order, WhereCondition... conditions) {
        // desc false gives oldest (smallest) first, with ties by ascending key.
        return find(0, order, desc, true, conditions);
    }

    public List<T> query(Property order, WhereCondition condition, WhereCondition... alternatives) {
        // With two alternatives this is condition AND (alt1 OR alt2); with one it is condition OR
        // alt; with none, condition alone.
        return find(0, order, true, true, join(new WhereCondition[]{condition}, alternatives));
    }

    public List<T> query(WhereCondition condition, Property order, WhereCondition... alternatives) {
        // Same result as the overload above; only the argument order differs.
        return find(0, order, true, true, join(new WhereCondition[]{condition}, alternatives));
    }

    public List<T> query(WhereCondition condition, WhereCondition condition2, Property order, WhereCondition... alternatives) {
        // With no alternatives, condition and condition2 themselves become the OR pair; with one,
        // condition AND (condition2 OR alt); with two, condition AND condition2 AND (alt1 OR
        // alt2).
        return find(0, order, true, true, join(new WhereCondition[]{condition, condition2}, alternatives));
    }

    private static WhereCondition[] join(WhereCondition[] first, WhereCondition[] second) {
        // Keeps first's conditions ahead of second's, which matters because find ORs the last two.
        WhereCondition[] all = new WhereCondition[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** The rows meeting every condition. */
    public List<T> queryWhere(WhereCondition... conditions) {
        return find(0, null, false, false, conditions);
    }

    /** At most limit rows meeting every condition, newest by order first. */
    public List<T> queryLimited(int limit, Property order, WhereCondition... conditions) {
        // Unlike query(int, Property, ...), no conditions are ORed here.
        return find(limit, order, true, false, conditions);
    }

    public List<T> loadAll() {
        // No conditions and no order, so every row in the table comes back.
        return find(0, null, false, false);
    }

    public void insert(T entity) {
        // An existing key makes greenDAO's insert fail, and the exception leaves this method after
        // the lock is released; insertOrReplace overwrites instead.
        write(() -> dao.insert(entity));
    }

    public void insertOrReplace(T entity) {
        write(() -> dao.insertOrReplace(entity));
    }

    /** Stores the entity under its key, replacing a stored row with the same key. */
    public void save(T entity) {
        insertOrReplace(entity);
    }

    public void saveAll(List<T> entities) {
        // All entities are written in one transaction through the DAO.
        write(() -> dao.insertOrReplaceInTx(entities));
    }

    public void update(T entity) {
        write(() -> dao.update(entity));
    }

    /** Reloads the entity's fields from its stored row. */
    public void refresh(T entity) {
        // Runs under the write lock, though it only reads the stored row into the entity.
        write(() -> dao.refresh(entity));
    }

    public void deleteAll(List<T> entities) {
        // Deletes the given entities by their keys in one transaction.
        write(() -> dao.deleteInTx(entities));
    }

    public void deleteByKeys(List<Long> keys) {
        // Keys with no stored row are skipped by the delete without an error.
        write(() -> dao.deleteByKeyInTx(keys));
    }

    public void clear() {
        // Removes every row of the table, not just the entities loaded so far.
        write(() -> dao.deleteAll());
    }

    // The names below are the ones some callers use for the methods above.

    public List<T> queryById(long id) {
        // This and the id-taking aliases below all match on keyProperty, exactly like query(long).
        return query(id);
    }

    public List<T> queryByUserId(long id) {
        return query(id);
    }

    public List<T> findByUserId(long id) {
        return query(id);
    }

    public List<T> findById(long id) {
        return query(id);
    }

    public List<T> queryByGroupId(long id) {
        return query(id);
    }

    public List<T> queryGroups(long id) {
        return query(id);
    }

    public List<T> queryGroups(int limit, Property order, WhereCondition... conditions) {
        return query(limit, order, conditions);
    }

    public List<T> queryList(int limit, Property order, WhereCondition... conditions) {
        return query(limit, order, conditions);
    }

    public List<T> queryLatest(int limit, Property order) {
        // With no conditions this returns the limit newest rows across the whole table.
        return query(limit, order);
    }

    public List<T> queryOr(WhereCondition either, WhereCondition or) {
        // Same as query(either, or): rows matching either condition.
        return query(either, or);
    }

    public List<T> getAll() {
        return loadAll();
    }

    public List<T> getProfiles() {
        // These loadAll aliases return the whole table whatever the entity type.
        return loadAll();
    }

    public List<T> queryUsers() {
        return loadAll();
    }

    public List<T> queryAllGroups() {
        return loadAll();
    }

    public void saveContact(T entity) {
        save(entity);
    }

    public void saveGroup(T entity) {
        save(entity);
    }

    public void updateContact(T entity) {
        update(entity);
    }

    public void refreshContact(T entity) {
        refresh(entity);
    }

    public void insertGroups(List<T> entities) {
        // Stores with insertOrReplace in one transaction, so an entity whose key exists replaces
        // that row.
        saveAll(entities);
    }

    public void clearGroups() {
        // Deletes every row of the wrapped table.
        clear();
    }
}
