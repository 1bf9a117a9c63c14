-- A small sample ontology (load ontology.sql first).
DELETE FROM dl_concept_role;
DELETE FROM dl_concept_sup;
DELETE FROM dl_concept;
DELETE FROM dl_role_def;
DELETE FROM dl_kind;

INSERT INTO dl_kind (gid, id, code, name) VALUES
	(1, 101, 'K1', 'Anatomy'),
	(2, 102, 'K2', 'Morphology'),
	(3, 103, 'K3', 'Disease');

INSERT INTO dl_role_def (gid, id, code, name, parent_gid, domain_gid, range_gid, right_id_gid) VALUES
	(1, 201, 'R1', 'part_of', NULL, 1, 1, NULL),
	(2, 202, 'R2', 'has_location', NULL, 3, 1, 1),
	(3, 203, 'R3', 'has_finding_site', 2, 3, 1, NULL),
	(4, 204, 'R4', 'has_morphology', NULL, 3, 2, NULL);

INSERT INTO dl_concept (gid, id, code, name, kind_gid, primitive) VALUES
	(1, 301, 'C1', 'Body_Structure', 1, true),
	(2, 302, 'C2', 'Limb', 1, true),
	(3, 303, 'C3', 'Arm', 1, true),
	(4, 304, 'C4', 'Upper_Arm', 1, true),
	(5, 305, 'C5', 'Hand', 1, true),
	(6, 306, 'C6', 'Morphology', 2, true),
	(7, 307, 'C7', 'Fracture_Morphology', 2, true),
	(8, 308, 'C8', 'Inflammation_Morphology', 2, true),
	(9, 309, 'C9', 'Disease', 3, true),
	(10, 310, 'C10', 'Fracture', 3, false),
	(11, 311, 'C11', 'Arm_Disease', 3, false),
	(12, 312, 'C12', 'Limb_Fracture', 3, false),
	(13, 313, 'C13', 'Upper_Arm_Fracture', 3, true);

INSERT INTO dl_concept_sup (concept_gid, sup_gid) VALUES
	(2, 1), (3, 2), (4, 3), (5, 1), (7, 6), (8, 6),
	(10, 9), (11, 9), (12, 9), (13, 10);

INSERT INTO dl_concept_role (concept_gid, role_gid, modifier, value_gid, role_group) VALUES
	(5, 1, 'some', 3, 0),
	(10, 4, 'some', 7, 1),
	(11, 2, 'some', 3, 0),
	(12, 3, 'some', 2, 1),
	(12, 4, 'some', 7, 1),
	(13, 3, 'some', 4, 1),
	(13, 4, 'some', 7, 1);
