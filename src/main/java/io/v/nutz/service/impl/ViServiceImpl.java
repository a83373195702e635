package io.v.nutz.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.dao.util.Daos;
import org.nutz.lang.util.NutMap;
import org.nutz.service.EntityService;

/**
 * Base of the services: the entity helpers of Nutz's EntityService, and custom SQL read as rows
 * or as one page of rows.
 */
public class ViServiceImpl<T> extends EntityService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    /**
     * Every row of the SQL, each as a NutMap.
     */
    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }

    /**
     * The form's page of the SQL's rows, each as a NutMap.
     */
    public Pagination list(PageForm pageForm, Sql sql) {
        return page(pageForm.getPageNumber(), pageForm.getPageSize(), sql, Sqls.callback.maps());
    }

    /**
     * One page of the SQL's rows, each as a Record.
     */
    public Pagination listPage(int pageNumber, int pageSize, Sql sql) {
        return page(pageNumber, pageSize, sql, Sqls.callback.records());
    }

    // The total counts the rows of the whole SQL, taken as a derived table, so a GROUP BY counts
    // its groups.
    private Pagination page(int pageNumber, int pageSize, Sql sql, SqlCallback callback) {
        long totalCount = Daos.queryCount(dao(), sql);
        sql.setPager(dao().createPager(pageNumber, pageSize));
        sql.setCallback(callback);
        dao().execute(sql);
        return new Pagination(pageNumber, pageSize, totalCount, sql.getList(Object.class));
    }
}
