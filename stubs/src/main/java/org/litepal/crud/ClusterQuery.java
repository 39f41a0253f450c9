/*
 * Replacement for LitePal 1.x (org.litepal.crud.ClusterQuery), which is not served: the query
 * begun by DataSupport.where(...).
 */
package org.litepal.crud;

import java.util.List;

/**
 * Rows of a model's table matching the where conditions; values are bound as parameters.
 */
public class ClusterQuery {

    private final String clause;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        this.clause = ModelTable.clause(conditions);
        this.args = ModelTable.args(conditions);
    }

    /** The matching rows, in id order. */
    public <T> List<T> find(Class<T> modelClass) {
        synchronized (DataSupport.class) {
            return DataSupport.query(modelClass, clause, args, ModelTable.ID, null);
        }
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        synchronized (DataSupport.class) {
            List<T> list = DataSupport.query(modelClass, clause, args, ModelTable.ID, "1");
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
