-- 负载均衡探测库
-- 主库 loadbalance_master 的 balance 表只有一行，version 为探测写入的版本号。
-- 从库 loadbalance_1 ~ loadbalance_4 本应是主库的复制库，这里以主库表的视图代替复制，
-- 因此从库总与主库同步。
CREATE DATABASE IF NOT EXISTS loadbalance_master;
CREATE TABLE IF NOT EXISTS loadbalance_master.balance (version INT NOT NULL DEFAULT 0);
INSERT INTO loadbalance_master.balance (version) SELECT 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM loadbalance_master.balance);

CREATE DATABASE IF NOT EXISTS loadbalance_1;
CREATE OR REPLACE VIEW loadbalance_1.balance AS SELECT version FROM loadbalance_master.balance;
CREATE DATABASE IF NOT EXISTS loadbalance_2;
CREATE OR REPLACE VIEW loadbalance_2.balance AS SELECT version FROM loadbalance_master.balance;
CREATE DATABASE IF NOT EXISTS loadbalance_3;
CREATE OR REPLACE VIEW loadbalance_3.balance AS SELECT version FROM loadbalance_master.balance;
CREATE DATABASE IF NOT EXISTS loadbalance_4;
CREATE OR REPLACE VIEW loadbalance_4.balance AS SELECT version FROM loadbalance_master.balance;
