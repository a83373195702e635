#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and makes the database
# of src/main/resources/db.properties anew from src/main/resources/schema.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi
mariadb <<SQL
DROP DATABASE IF EXISTS meeting;
CREATE DATABASE meeting CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'meeting'@'localhost' IDENTIFIED BY 'meeting';
CREATE USER IF NOT EXISTS 'meeting'@'127.0.0.1' IDENTIFIED BY 'meeting';
GRANT ALL ON meeting.* TO 'meeting'@'localhost', 'meeting'@'127.0.0.1';
SQL
mariadb meeting < src/main/resources/schema.sql
