-- Stand-in for the host's schema: the sessions that the servlet looks users up in.
CREATE TABLE IF NOT EXISTS Session(SID VARCHAR(64), USERID VARCHAR(64), SIGNON TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
