-- Database of the server stand-in (Derby, schema TIOADMIN, the schema DDF reads a Derby server database in): the
-- managed endpoints of its data set, which the PD step CheckDBLatency times a query of (problem 5.6). make.sh builds
-- it from this file.
CREATE TABLE TIOADMIN.MANAGED_ENDPOINT (OID BIGINT PRIMARY KEY, GUID CHAR(32) NOT NULL, NAME VARCHAR(128) NOT NULL,
	RESOURCE_TYPE VARCHAR(64) NOT NULL);
INSERT INTO TIOADMIN.MANAGED_ENDPOINT VALUES
	(101, '0A1B2C3D4E5F60718293A4B5C6D7E801', 'os1.lab.local', 'OperatingSystem'),
	(102, '0A1B2C3D4E5F60718293A4B5C6D7E802', 'os2.lab.local', 'OperatingSystem'),
	(103, '0A1B2C3D4E5F60718293A4B5C6D7E803', 'os3.lab.local', 'OperatingSystem'),
	(104, '0A1B2C3D4E5F60718293A4B5C6D7E804', 'switch-os.lab.local', 'OperatingSystem'),
	(105, '0A1B2C3D4E5F60718293A4B5C6D7E805', 'clone-a.lab.local', 'OperatingSystem'),
	(106, '0A1B2C3D4E5F60718293A4B5C6D7E806', 'clone-b.lab.local', 'OperatingSystem'),
	(201, '1B2C3D4E5F60718293A4B5C6D7E8F901', 'srv1', 'Server'),
	(202, '1B2C3D4E5F60718293A4B5C6D7E8F902', 'srv2', 'Server');
