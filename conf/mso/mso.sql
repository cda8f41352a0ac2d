-- Tables of MSOService (Castor JDO mapping mso-mapping.xml): the persistent Petri processes
-- (MareProcess and its CurrentState rows) and the rows of the Process entity bean (ProcessDTO).
-- The H2 URL of both JDO configurations runs it (INIT=RUNSCRIPT) on every new connection, so each
-- statement is IF NOT EXISTS.
CREATE TABLE IF NOT EXISTS MARE_PROCESS (
	PID VARCHAR(64) PRIMARY KEY,
	BUSINESS_ID VARCHAR(255),
	DTS VARBINARY(1048576));
CREATE TABLE IF NOT EXISTS MARE_PROCESS_STATE (
	STATE_KEY VARCHAR(64) PRIMARY KEY,
	PID VARCHAR(64),
	NAME VARCHAR(255),
	TOKENS INTEGER);
CREATE TABLE IF NOT EXISTS MARE_DTS_PROCESS (
	ID VARCHAR(255) PRIMARY KEY,
	BUSINESS_PROCESS VARCHAR(255));
