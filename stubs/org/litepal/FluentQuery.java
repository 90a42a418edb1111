/*
 * Replacement for LitePal's FluentQuery (LitePal is not served by the registries here): the
 * ordered query that LitePal.order starts.
 */
package org.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.List;

public class FluentQuery {
    private final String orderBy;

    FluentQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalSupport.query(modelClass, null, null, orderBy, null);
    }
}
