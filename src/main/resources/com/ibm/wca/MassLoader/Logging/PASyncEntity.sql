-- The table into which PASyncEntityLogger logs the written records when PASyncEnabled=true
-- (OPERATION: 0 none, 1 insert, 2 update, 3 delete). Create it in the loading user's schema.
CREATE TABLE PASYNCENTITY (
  TABLENAME VARCHAR(128) NOT NULL,
  OPERATION INTEGER NOT NULL,
  RECORDVALUES VARCHAR(4000)
);
