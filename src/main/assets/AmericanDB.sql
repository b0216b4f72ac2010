-- AmericanDB.db, the city/zip database that db.AmericanDBHelper and db.USDatabaseHelper copy from
-- assets: the tables and columns their queries use, with a few real US places.
-- Rebuild: python3 -c "import sqlite3;c=sqlite3.connect('AmericanDB.db');c.executescript(open('AmericanDB.sql').read());c.commit()"
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE countries (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO countries VALUES (1, 'United States');

CREATE TABLE states (id INTEGER PRIMARY KEY, name TEXT, country_id INTEGER);
INSERT INTO states VALUES (1, 'California', 1);
INSERT INTO states VALUES (2, 'New York', 1);
INSERT INTO states VALUES (3, 'Texas', 1);
INSERT INTO states VALUES (4, 'Illinois', 1);
INSERT INTO states VALUES (5, 'Washington', 1);

CREATE TABLE cities (id INTEGER PRIMARY KEY, name TEXT, country_id INTEGER, state_id INTEGER);
INSERT INTO cities VALUES (1, 'Fresno', 1, 1);
INSERT INTO cities VALUES (2, 'Los Angeles', 1, 1);
INSERT INTO cities VALUES (3, 'San Francisco', 1, 1);
INSERT INTO cities VALUES (4, 'Santa Clarita', 1, 1);
INSERT INTO cities VALUES (5, 'New York', 1, 2);
INSERT INTO cities VALUES (6, 'Houston', 1, 3);
INSERT INTO cities VALUES (7, 'Austin', 1, 3);
INSERT INTO cities VALUES (8, 'Chicago', 1, 4);
INSERT INTO cities VALUES (9, 'Seattle', 1, 5);

CREATE TABLE uscities (lat REAL, lon REAL, city TEXT, state TEXT);
INSERT INTO uscities VALUES (36.747806, -119.772523, 'Fresno', 'CA');
INSERT INTO uscities VALUES (34.052235, -118.243683, 'Los Angeles', 'CA');
INSERT INTO uscities VALUES (37.774929, -122.419418, 'San Francisco', 'CA');
INSERT INTO uscities VALUES (34.391664, -118.542586, 'Santa Clarita', 'CA');
INSERT INTO uscities VALUES (40.712776, -74.005974, 'New York', 'NY');
INSERT INTO uscities VALUES (29.760427, -95.369804, 'Houston', 'TX');
INSERT INTO uscities VALUES (30.267153, -97.743061, 'Austin', 'TX');
INSERT INTO uscities VALUES (41.878113, -87.629799, 'Chicago', 'IL');
INSERT INTO uscities VALUES (47.606209, -122.332069, 'Seattle', 'WA');

CREATE TABLE zipcodes (ZIPCode TEXT, Latitude REAL, Longitude REAL, City TEXT, State TEXT,
	city_id INTEGER, state_id INTEGER, country_id INTEGER);
INSERT INTO zipcodes VALUES ('93701', 36.748700, -119.787000, 'Fresno', 'CA', 1, 1, 1);
INSERT INTO zipcodes VALUES ('93704', 36.799000, -119.801300, 'Fresno', 'CA', 1, 1, 1);
INSERT INTO zipcodes VALUES ('93721', 36.732500, -119.784100, 'Fresno', 'CA', 1, 1, 1);
INSERT INTO zipcodes VALUES ('90012', 34.061400, -118.238500, 'Los Angeles', 'CA', 2, 1, 1);
INSERT INTO zipcodes VALUES ('94102', 37.781300, -122.416700, 'San Francisco', 'CA', 3, 1, 1);
INSERT INTO zipcodes VALUES ('91350', 34.441200, -118.501200, 'Santa Clarita', 'CA', 4, 1, 1);
INSERT INTO zipcodes VALUES ('10001', 40.750600, -73.997200, 'New York', 'NY', 5, 2, 1);
INSERT INTO zipcodes VALUES ('77002', 29.756000, -95.365700, 'Houston', 'TX', 6, 3, 1);
INSERT INTO zipcodes VALUES ('78701', 30.271300, -97.742600, 'Austin', 'TX', 7, 3, 1);
INSERT INTO zipcodes VALUES ('60601', 41.885800, -87.618100, 'Chicago', 'IL', 8, 4, 1);
INSERT INTO zipcodes VALUES ('98101', 47.611400, -122.330500, 'Seattle', 'WA', 9, 5, 1);
