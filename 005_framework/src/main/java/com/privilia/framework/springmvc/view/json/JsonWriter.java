package com.privilia.framework.springmvc.view.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 将对象写为json字符串，按属性路径（如 user.name、list[0].id）过滤输出的属性
 */
class JsonWriter {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Collection<Pattern> excludeProperties;
	private Collection<Pattern> includeProperties;
	private boolean excludeNullProperties;

	/**
	 * 写为json字符串
	 * 
	 * @param model
	 *            对象
	 * @param excludeProperties
	 *            不输出的属性路径的正则
	 * @param includeProperties
	 *            输出的属性路径的正则，为空时全部输出
	 * @param excludeNullProperties
	 *            是否不输出值为null的属性
	 * @return json字符串
	 */
	public String write(Object model, Collection<Pattern> excludeProperties, Collection<Pattern> includeProperties,
			boolean excludeNullProperties) {
		this.excludeProperties = excludeProperties;
		this.includeProperties = includeProperties;
		this.excludeNullProperties = excludeNullProperties;
		JsonNode node = MAPPER.valueToTree(model);
		if (node instanceof ContainerNode) {
			node = filterChildren(node, "", false);
		}
		return node.toString();
	}

	/**
	 * 过滤容器的子节点，parentIncluded为容器已被包含
	 */
	private ContainerNode<?> filterChildren(JsonNode node, String path, boolean parentIncluded) {
		if (node.isObject()) {
			ObjectNode result = MAPPER.createObjectNode();
			Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				JsonNode child = filter(field.getValue(), path.isEmpty() ? field.getKey() : path + "." + field.getKey(),
						parentIncluded);
				if (child != null) {
					result.set(field.getKey(), child);
				}
			}
			return result;
		}
		ArrayNode result = MAPPER.createArrayNode();
		for (int i = 0; i < node.size(); i++) {
			JsonNode child = filter(node.get(i), path + "[" + i + "]", parentIncluded);
			if (child != null) {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * 过滤路径为path的节点，不输出时返回null
	 */
	private JsonNode filter(JsonNode node, String path, boolean parentIncluded) {
		if (matches(excludeProperties, path) || (excludeNullProperties && node.isNull())) {
			return null;
		}
		boolean included = parentIncluded || includeProperties == null || includeProperties.isEmpty()
				|| matches(includeProperties, path);
		if (node instanceof ContainerNode) {
			ContainerNode<?> children = filterChildren(node, path, included);
			return included || children.size() > 0 ? children : null;
		}
		return included ? node : null;
	}

	private static boolean matches(Collection<Pattern> patterns, String path) {
		if (patterns != null) {
			for (Pattern pattern : patterns) {
				if (pattern.matcher(path).matches()) {
					return true;
				}
			}
		}
		return false;
	}
}
