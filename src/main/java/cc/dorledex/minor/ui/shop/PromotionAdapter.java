package cc.dorledex.minor.ui.shop;

import cc.dorledex.minor.entity.Promotion;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson adapter for a promotion that arrives either as an object or, when there is none, as a bare
 * value such as "": only an object gives a Promotion.
 */
public class PromotionAdapter implements JsonDeserializer<Promotion> {

    @Override
    public Promotion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return json != null && json.isJsonObject() ? new Gson().fromJson(json, Promotion.class) : null;
    }
}
