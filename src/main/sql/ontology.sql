-- The ontology database of the Modular Classifier: the kinds, role types and concepts with their
-- definitions that the classifier is deployed from, and the deployed classifiers.

CREATE TABLE IF NOT EXISTS dl_kind (
	gid integer PRIMARY KEY,
	id integer NOT NULL,
	code varchar(64) NOT NULL,
	name varchar(255) NOT NULL
);

-- parent_gid: the role type this one is below; domain_gid, range_gid: dl_kind gids;
-- right_id_gid: the right identity (r with right identity s: r o s implies r)
CREATE TABLE IF NOT EXISTS dl_role_def (
	gid integer PRIMARY KEY,
	id integer NOT NULL,
	code varchar(64) NOT NULL,
	name varchar(255) NOT NULL,
	parent_gid integer REFERENCES dl_role_def,
	domain_gid integer NOT NULL REFERENCES dl_kind,
	range_gid integer NOT NULL REFERENCES dl_kind,
	right_id_gid integer REFERENCES dl_role_def
);

CREATE TABLE IF NOT EXISTS dl_concept (
	gid integer PRIMARY KEY,
	id integer NOT NULL,
	code varchar(64) NOT NULL,
	name varchar(255) NOT NULL,
	kind_gid integer NOT NULL REFERENCES dl_kind,
	primitive boolean NOT NULL DEFAULT true
);

-- the defining parents of a concept
CREATE TABLE IF NOT EXISTS dl_concept_sup (
	concept_gid integer NOT NULL REFERENCES dl_concept,
	sup_gid integer NOT NULL REFERENCES dl_concept
);

-- the defining roles of a concept; modifier: some, all or poss; role_group 0: ungrouped
CREATE TABLE IF NOT EXISTS dl_concept_role (
	concept_gid integer NOT NULL REFERENCES dl_concept,
	role_gid integer NOT NULL REFERENCES dl_role_def,
	modifier varchar(8) NOT NULL DEFAULT 'some',
	value_gid integer NOT NULL REFERENCES dl_concept,
	role_group integer NOT NULL DEFAULT 0
);

-- SERIALIZED_CLASSIFIER: a gzip of a serialized SerializedModularClassifier
CREATE TABLE IF NOT EXISTS DTS_CLASSIFIER_GRAPH (
	NAMESPACE_ID varchar(64) PRIMARY KEY,
	SERIALIZED_CLASSIFIER bytea NOT NULL
);
