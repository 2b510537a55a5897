/*
 * Wraps Gson and org.json conversions between objects, JSON strings, maps and lists. Each call
 * builds its own Gson instance. The fromJsonPropertyValue, fromJsonPayData and fromJsonPromotion
 * variants each register one custom deserializer or adapter before parsing. The helpers fail
 * differently: several catch every exception and return null, while the map converters let Gson's
 * exceptions reach the caller.
 */
package cc.dorledex.minor.common.util;

import cc.dorledex.minor.entity.PayData;
import cc.dorledex.minor.entity.Promotion;
import cc.dorledex.minor.entity.PropertyValue;
import cc.dorledex.minor.ui.deserializer.PayDataDeserializer;
import cc.dorledex.minor.ui.deserializer.PropertyValueDeserializer;
import cc.dorledex.minor.ui.shop.PromotionAdapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * 将Bean对象转化为JSONObject对应的字符串， 但是忽略属性的有 id 的字段
     */
    public static String toJsonWithoutIds(Object data) {
        // The match is case-sensitive. Fields named id, width or valid are dropped because they
        // contain id, while userId is kept because of its capital I. Classes whose name contains
        // BeanMMMM are skipped as well.
        ExclusionStrategy strategy = new ExclusionStrategy() {
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {

                return fieldAttributes.getName().contains("id");
            }

            public boolean shouldSkipClass(Class<?> clazz) {

                return clazz.getName().contains("BeanMMMM");
            }
        };

        Gson gson = new GsonBuilder().setExclusionStrategies(strategy).create();
        return gson.toJson(data);
    }

    // 把JavaBean对象转换为json数据
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    // 把JSON数据转换为JavaBean对象
    public static <T> T fromJson(String json, Class<T> cls) {
        T t = null;
        // Null or empty JSON, or a null class, returns null without parsing; malformed JSON is
        // logged and also gives null.
        if (null == json || "".equals(json))
            return t;
        if (null == cls)
            return t;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
            AppLogger.error(TAG, "转换错误：" + e.getMessage());
            e.printStackTrace();
        }
        return t;
    }

    // Map转化Json字符串
    public static String mapToJson(Map map) {
        // JSONObject copies the map's entries. The string is logged at error level, which does
        // nothing while AppLogger's flags are off, and then returned.
        JSONObject jo = new JSONObject(map);
        String reqParam = jo.toString();
        AppLogger.error("InvpnJsonUtils", "==============" + reqParam);
        return jo.toString();
    }

    //String转化Map
    public static Map<String,Object> jsonToMap(String data){
        Gson gson = new Gson();
        // Given the raw HashMap class, Gson picks the value types itself: JSON numbers become
        // Double, so {"n":1} yields 1.0, and nested objects become maps.
        Map<String, Object> map = gson.fromJson(data, HashMap.class);
        return map ;
    }

    //String转化Map
    public static Map<String,String> jsonToStringMap(String data){
        Gson gson = new Gson();
        // Only JSON string values come back as String here. Gson still parses numbers, booleans
        // and nested objects to its own types whatever value type is declared.
        Map<String, String> stringMap = gson.fromJson(data, HashMap.class);
        return stringMap ;
    }

    /*泛型实现*/
    public static <T> Map<String,T> jsonToGenericMap(String data){
        Gson gson = new Gson();
        // T is never passed to Gson, so the values have whatever types Gson picks for a raw
        // HashMap.
        Map<String, T> map = gson.fromJson(data, HashMap.class);
        return map ;
    }

    //将json转换为集合
    public static <T> List<T> jsonToList(String json, Class<T[]> cls) {
        List<T> list = null;
        try{
            Gson gson = new Gson();
            // cls must be an array type such as Foo[].class. Arrays.asList returns a fixed-size
            // list backed by that array, so add and remove throw. For null or empty JSON, fromJson
            // returns null, asList then throws, and the catch returns null.
            T[] arr = gson.fromJson(json,cls);
            list = Arrays.asList(arr);

        }catch(Exception e){
            list = null;
        }
        return list;
    }

    //将json转换为PropertyValue
    public static <T> T fromJsonPropertyValue(String json, Class<T> cls) {
        T t = null ;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Gson applies this deserializer wherever a PropertyValue occurs inside cls, not only
            // at the top level. Any failure returns null without logging.
            builder.registerTypeAdapter(PropertyValue.class,new PropertyValueDeserializer());
            Gson gson = builder.create();
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
            t = null ;
        }
        return t;
    }


    //将json转换为PayData
    public static <T> T fromJsonPayData(String json, Class<T> cls) {
        T t = null ;
        try {
            GsonBuilder builder = new GsonBuilder();
            // As above, but for PayData; failures print a stack trace before returning null.
            builder.registerTypeAdapter(PayData.class,new PayDataDeserializer());
            Gson gson = builder.create();
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            t = null ;
        }
        return t;
    }
    //将json转换为Promotion
    public static <T> T fromJsonPromotion(String json, Class<T> cls) {
        T t = null ;
        try {
            GsonBuilder builder = new GsonBuilder();
            // PromotionAdapter handles every Promotion reached while parsing cls; failures are
            // printed and logged, then null is returned.
            builder.registerTypeAdapter(Promotion.class,new PromotionAdapter());
            Gson gson = builder.create();
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG,"JsonToObjForSpecifiedParams解析错误："+e.getMessage());
            t = null ;
        }
        return t;
    }

    public static String mapToJsonWithComplexKeys(Map map) {
        // With complex map key serialization, when a map's keys serialize to JSON objects or
        // arrays, Gson writes the map as an array of [key, value] pairs instead of using each
        // key's toString.
        Gson gson = new GsonBuilder() .enableComplexMapKeySerialization() .create();
        String mapJson = gson.toJson(map);
        AppLogger.error("InvpnJsonUtils", "==============" + mapJson);
        return mapJson;
    }

}
