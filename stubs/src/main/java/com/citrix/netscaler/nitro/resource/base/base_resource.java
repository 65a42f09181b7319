// Stand-in for com.citrix.netscaler.nitro.resource.base.base_resource of the NetScaler NITRO Java SDK, not
// served by any registry: the shared base of all resource classes. It reads a resource type from the
// appliance through a nitro_service and fills each object's fields by name from the answer's JSON.
package com.citrix.netscaler.nitro.resource.base;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.citrix.netscaler.nitro.service.nitro_service;

public abstract class base_resource {

	/** All objects of a type: GET /nitro/v1/{kind}/{type}; an empty answer gives null, as in the SDK. */
	protected static <T extends base_resource> T[] get_resources(nitro_service service, String kind, String type,
			Class<T> cls) throws Exception {
		return get_resources(service, kind, type, null, cls);
	}

	protected static <T extends base_resource> T[] get_resources(nitro_service service, String kind, String type,
			String query, Class<T> cls) throws Exception {
		JSONObject answer = service.get_json(kind, type, query);
		return read(answer, type, cls);
	}

	/** The object of a type that has the given name: GET /nitro/v1/{kind}/{type}/{name}[?{query}]. */
	protected static <T extends base_resource> T[] get_resources(nitro_service service, String kind, String type,
			String name, String query, Class<T> cls) throws Exception {
		JSONObject answer = service.get_json(kind, type + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), query);
		return read(answer, type, cls);
	}

	/** The objects of type in an answer; an empty answer gives null, as in the SDK. */
	private static <T extends base_resource> T[] read(JSONObject answer, String type, Class<T> cls) throws Exception {
		Object list = answer.opt(type);
		if (list == null || list == JSONObject.NULL) {
			return null;
		}
		List<T> out = new ArrayList<T>();
		if (list instanceof JSONArray) {
			JSONArray a = (JSONArray) list;
			for (int i = 0; i < a.length(); i++) {
				out.add(fill(cls, a.getJSONObject(i)));
			}
		} else {
			out.add(fill(cls, (JSONObject) list));
		}
		@SuppressWarnings("unchecked")
		T[] arr = (T[]) Array.newInstance(cls, out.size());
		return out.toArray(arr);
	}

	/** A type the appliance holds once (settings, counters): its first object, or null. */
	protected static <T extends base_resource> T get_resource(nitro_service service, String kind, String type,
			Class<T> cls) throws Exception {
		T[] all = get_resources(service, kind, type, cls);
		return all == null || all.length == 0 ? null : all[0];
	}

	/** A new object of cls whose fields take the values of the same-named JSON members. */
	public static <T> T fill(Class<T> cls, JSONObject json) throws Exception {
		T obj = cls.getDeclaredConstructor().newInstance();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				f.set(obj, convert(json.get(f.getName()), f.getType()));
			}
		}
		return obj;
	}

	static Object convert(Object v, Class<?> type) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (type.isArray()) {
			Class<?> ct = type.getComponentType();
			JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
			Object arr = Array.newInstance(ct, a.length());
			for (int i = 0; i < a.length(); i++) {
				Array.set(arr, i, convert(a.get(i), ct));
			}
			return arr;
		}
		String s = v.toString().trim();
		if (type == String.class) {
			return v.toString();
		}
		if (type == Long.class || type == long.class) {
			return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(Math.round(Double.parseDouble(s)));
		}
		if (type == Integer.class || type == int.class) {
			return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf((int) Math.round(Double.parseDouble(s)));
		}
		if (type == Double.class || type == double.class) {
			return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(s);
		}
		if (type == Float.class) {
			return Float.valueOf(s);
		}
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("enabled")
					|| s.equalsIgnoreCase("on"));
		}
		if (type == Object.class) {
			return v;
		}
		if (v instanceof JSONObject) {
			try {
				return fill(type, (JSONObject) v);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot fill " + type.getName() + ": " + e, e);
			}
		}
		throw new IllegalArgumentException("Cannot convert " + v + " to " + type.getName());
	}
}
