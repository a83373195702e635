package io.v.nutz.constant;

/**
 * The kind of an audit state, stored in audit_state.stateAuditType.
 */
public enum AuditTypeEnum {

    /**
     * The state waits for its audit users' decision.
     */
    AUDIT(1),

    /**
     * The request has been granted.
     */
    PROCESS_PASS(2);

    private final int value;

    AuditTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
