/*
 * Builds a PropertyValue from a JSON value for Gson, with deserialize passing straight to
 * parsePropertyValue. An array becomes a list of SelectProperty name/value pairs in array order,
 * and any other value is read as one string into the value field.
 */
package cc.dorledex.minor.ui.deserializer;

import cc.dorledex.minor.entity.PropertyValue;
import cc.dorledex.minor.entity.SelectProperty;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parsePropertyValue(json, typeOfT, context);
    }

    public PropertyValue parsePropertyValue(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        PropertyValue propertyValue = new PropertyValue();

        // Each call sets only one of the two fields: the list for an array, the plain value
        // otherwise. An empty array still sets an empty list.
        if (json.isJsonArray()) {
            //"data": [],
            JsonArray jsonArray = json.getAsJsonArray();
            List<SelectProperty> jsonArrayList = new ArrayList<>();

            for (int i = 0; i < jsonArray.size(); i++) {
                SelectProperty selectProperty = new SelectProperty();
                // Each element must be an object holding both name and value keys, since the cast
                // and lookups are unguarded; [{"name":"a","value":"1"}] yields one pair a/1.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                selectProperty.setName(jsonObject.get("name").getAsString());
                selectProperty.setValue(jsonObject.get("value").getAsString());
                jsonArrayList.add(selectProperty);
            }
            propertyValue.setVauleList(jsonArrayList);
        } else {
            //"data": "",
            propertyValue.setValue(json.getAsString());
        }
        return propertyValue;
    }
}
