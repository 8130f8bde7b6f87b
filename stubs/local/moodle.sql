-- Moodle's user table for local runs (the H2 database "moodle" of stubs/local/application_config.xml
-- runs this script each time it opens a connection, so it only adds what is missing).
-- Passwords are hex MD5 of password + salt (moodle.hash.algorithm.password = MD5, moodle.password.salt = pepper):
--   alice / secret   (no salt)
--   bob   / hunter2  (salt "pepper")
--   carol / carol123 (deleted)
--   dave  / dave123  (auth "ldap", which moodle.allow.auth.types refuses)
CREATE TABLE IF NOT EXISTS mdl_user (
  id INT PRIMARY KEY,
  auth VARCHAR(20) NOT NULL DEFAULT 'manual',
  deleted BOOLEAN DEFAULT FALSE NOT NULL,
  username VARCHAR(100) NOT NULL,
  password VARCHAR(255) DEFAULT '' NOT NULL
);
INSERT INTO mdl_user (id, auth, deleted, username, password) SELECT 1, 'manual', FALSE, 'alice', '5ebe2294ecd0e0f08eab7690d2a6ee69' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mdl_user WHERE id = 1);
INSERT INTO mdl_user (id, auth, deleted, username, password) SELECT 2, 'manual', FALSE, 'bob', 'ca4e28ee4e4ba78f52caf39d9d8df67a' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mdl_user WHERE id = 2);
INSERT INTO mdl_user (id, auth, deleted, username, password) SELECT 3, 'manual', TRUE, 'carol', '35d9b8a73dad4919a46dfed32701f481' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mdl_user WHERE id = 3);
INSERT INTO mdl_user (id, auth, deleted, username, password) SELECT 4, 'ldap', FALSE, 'dave', '70b9f55c5b2ab6ab9e5a3fed086f1ce7' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM mdl_user WHERE id = 4);
