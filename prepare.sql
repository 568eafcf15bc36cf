-- 准备本机MariaDB：root 的密码设为 root（保留本机socket登录），建测试库和负载均衡探测库。
-- 以 root 身份在仓库根目录执行：mysql -uroot < prepare.sql
ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('root');
ALTER USER root@'127.0.0.1' IDENTIFIED BY 'root';
CREATE DATABASE IF NOT EXISTS privilia_test;
SOURCE 001_framework/src/main/resources/loadbalance.sql
