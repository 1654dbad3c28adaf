package standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the stand-in servers: their JSON answers, {code, message, data}. */
final class Json {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	static Map<String, Object> object(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	static String ok(Object data) throws JsonProcessingException {
		return MAPPER.writeValueAsString(object("code", 0, "data", data));
	}

	static String error(int code, String message) throws JsonProcessingException {
		return MAPPER.writeValueAsString(object("code", code, "message", message));
	}
}
