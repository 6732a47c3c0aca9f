-- The version of the schema made by these scripts (DbConstants.DbVersionForCodebase). The table must never be empty.
INSERT INTO PG_DBVERSION (TABLEALIAS, VERSIONNUMBER) VALUES ('org.melleno.client.core', 1.1)
