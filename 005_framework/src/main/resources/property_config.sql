-- DataSourcePlaceholderConfigurer 读取的配置表
-- property_group：配置组，key 对应 databaseKeys，master 为主配置组，
-- address 为适用的地址规则（逗号分隔，* 匹配任意一段数字），sort 为加载顺序
CREATE TABLE IF NOT EXISTS property_group (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`key` VARCHAR(64) NOT NULL,
	`master` TINYINT(1) NOT NULL DEFAULT 0,
	address VARCHAR(255),
	sort INT NOT NULL DEFAULT 0
);

-- property_config：配置项，group 为 property_group.id，value 为空时取 defvalue
CREATE TABLE IF NOT EXISTS property_config (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`group` INT NOT NULL,
	name VARCHAR(255) NOT NULL,
	value VARCHAR(2000),
	defvalue VARCHAR(2000)
);
