/*
 * Serialises a model to JSON with Jackson and then prunes the tree by property path, such as
 * user.name or list[0].id. write stores the include and exclude patterns in fields that filter
 * reads during the same call. When include patterns are given and the model is a Map, keys that
 * cannot lead to an included path are dropped first. The Jackson tree is then rebuilt recursively,
 * with exclusions and null checks taking priority over inclusion.
 */
package com.privilia.framework.springmvc.view.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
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
		// These fields carry the settings into the recursive helpers for this call only.
		this.excludeProperties = excludeProperties;
		this.includeProperties = includeProperties;
		this.excludeNullProperties = excludeNullProperties;
		if (model instanceof Map && includeProperties != null && !includeProperties.isEmpty()) {
			// 只转换输出的属性路径能到达的顶层属性
			Map<Object, Object> reachable = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) model).entrySet()) {
				// Prefix matching keeps a key like "user" for the pattern user\.name, because the
				// match runs out of input; "order" fails at its first character.
				if (matches(includeProperties, String.valueOf(entry.getKey()), true)) {
					reachable.put(entry.getKey(), entry.getValue());
				}
			}
			model = reachable;
		}
		JsonNode node = MAPPER.valueToTree(model);
		// A scalar root such as a string or number is returned without filtering.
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
				// Object children get dotted paths, for example "user" plus "name" gives
				// "user.name".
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
			// Array elements get indexed paths such as "list[0]", which is what patterns must
			// match.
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
		// Exclusion and null removal are checked first, so they win over any include pattern.
		if (matches(excludeProperties, path, false) || (excludeNullProperties && node.isNull())) {
			return null;
		}
		// Once a node is included, all its descendants are included too, unless they are excluded.
		boolean included = parentIncluded || includeProperties == null || includeProperties.isEmpty()
				|| matches(includeProperties, path, false);
		if (node instanceof ContainerNode) {
			ContainerNode<?> children = filterChildren(node, path, included);
			// With include user\.name and {"user":{"name":"a","age":1}}, user is not itself
			// included but keeps its included child, giving {"user":{"name":"a"}}.
			return included || children.size() > 0 ? children : null;
		}
		return included ? node : null;
	}

	/**
	 * 路径path是否匹配某个正则，prefix为true时也可以是匹配路径的开头部分
	 */
	private static boolean matches(Collection<Pattern> patterns, String path, boolean prefix) {
		if (patterns != null) {
			for (Pattern pattern : patterns) {
				Matcher matcher = pattern.matcher(path);
				// hitEnd means the input ran out while a match was still possible, so the path may
				// be the start of a matching path.
				if (matcher.matches() || (prefix && matcher.hitEnd())) {
					return true;
				}
			}
		}
		return false;
	}
}
