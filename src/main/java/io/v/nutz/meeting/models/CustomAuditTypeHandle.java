package io.v.nutz.meeting.models;

import io.v.nutz.util.ShiroUtil;

import org.nutz.dao.util.cri.SqlExpressionGroup;

/**
 * A state's extra filter on the users that its auditor may audit, named by
 * audit_state.auditAfterType.
 */
public enum CustomAuditTypeHandle {

    /**
     * Only the users of the auditor's own unit.
     */
    UNIT {
        @Override
        public void next(SqlExpressionGroup group) {
            group.and("u.unitid", "=", ShiroUtil.getPrincipalProperty("unitid"));
        }
    };

    public abstract void next(SqlExpressionGroup group);
}
