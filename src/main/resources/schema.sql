-- Every table of the service layer. bin/db.sh loads it into a new, empty database.

CREATE TABLE `user` (
    id VARCHAR(64) PRIMARY KEY,
    username VARCHAR(100),
    loginname VARCHAR(100),
    sex VARCHAR(10),
    unionid VARCHAR(64),
    unionname VARCHAR(100),
    unitid VARCHAR(64),
    unitname VARCHAR(100),
    mobile VARCHAR(20)
);

CREATE TABLE sys_user (
    id VARCHAR(64) PRIMARY KEY,
    loginname VARCHAR(100)
);

CREATE TABLE sys_role (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(100)
);

CREATE TABLE sys_user_role (
    userid VARCHAR(64),
    roleid VARCHAR(64),
    jdhid VARCHAR(64),
    dbtId VARCHAR(64)
);

CREATE TABLE meeting_type (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meetingTypeName VARCHAR(100),
    moduleName VARCHAR(100)
);

CREATE TABLE meeting_info (
    id VARCHAR(64) PRIMARY KEY,
    meetingName VARCHAR(200),
    location VARCHAR(200),
    startTime DATETIME,
    typeId INT,
    isCanLeave BOOLEAN,
    notifyId VARCHAR(64)
);

CREATE TABLE meeting_user (
    meetingId VARCHAR(64),
    userId VARCHAR(64)
);

CREATE TABLE meeting_time_period (
    id VARCHAR(64) PRIMARY KEY,
    meetingId VARCHAR(64),
    timePeriodName VARCHAR(100),
    startTime DATETIME,
    endTime DATETIME
);

CREATE TABLE meeting_time_period_user (
    id VARCHAR(64) PRIMARY KEY,
    meetingId VARCHAR(64),
    meetingTimePeriodId VARCHAR(64),
    userId VARCHAR(64),
    isJoin BOOLEAN,
    stateCode INT,
    leaveReason VARCHAR(500),
    isSignIn BOOLEAN,
    signInDateTime DATETIME,
    auditIdList JSON
);

CREATE TABLE audit (
    id VARCHAR(64) PRIMARY KEY
);

CREATE TABLE audit_state (
    stateId INT PRIMARY KEY,
    stateName VARCHAR(100),
    stateColor VARCHAR(20),
    module VARCHAR(100),
    meetingTypeId INT,
    stateAuditType INT,
    afterStateId INT,
    afterPassStateId INT,
    afterRejectStateId INT,
    auditAfterType VARCHAR(50)
);

CREATE TABLE audit_state_user (
    stateId INT,
    userId VARCHAR(64)
);

CREATE TABLE jdh_jdhxx (
    id VARCHAR(64) PRIMARY KEY,
    jdhkqzt INT,
    jdhkqsj DATETIME
);

CREATE TABLE jdh_db (
    jdhid VARCHAR(64),
    dbid VARCHAR(64),
    roleid VARCHAR(64)
);

CREATE TABLE workers_congress_session (
    id VARCHAR(64) PRIMARY KEY,
    startState INT,
    startTime DATETIME
);

CREATE TABLE workers_congress_representative (
    gdh_id VARCHAR(64),
    userId VARCHAR(64),
    roleId VARCHAR(64)
);

CREATE TABLE msg_notify (
    id VARCHAR(64) PRIMARY KEY,
    teacherMeetingId VARCHAR(64)
);

CREATE TABLE msg_notify_user (
    titleId VARCHAR(64)
);
