/*
 * Thin wrappers that build a new default Gson on every call. For generic targets such as
 * List<Foo>, the Type has to carry the element type, for example one taken from a Gson TypeToken,
 * because a bare class loses it.
 */
package cn.telvobex.android.library.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

	/**
	 * 创建Gson对象
	 */
	public static Gson createGson() {
		return new GsonBuilder().create();
	}

	/**
	 * 将对象转换成json格式
	 *
	 * @return json字符串
	 */
	public static String toJson(Object object) {
		return createGson().toJson(object);
	}

	/**
	 * 将json格式转换成实体对象
	 */
	public static <T> T fromJson(String jsonText, Type type) {
		return createGson().fromJson(jsonText, type);
	}

	/**
	 * 将json格式转换成List
	 */
	public static <T> List<T> fromJsonList(String jsonText, Type type) {
		// The result is cast without a check, so the given Type must describe a List of T.
		return createGson().fromJson(jsonText, type);
	}

}
