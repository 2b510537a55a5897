/*
 * Turns the JSON value of a payment payload into a PayData for Gson, with deserialize passing
 * every call to parsePayData, which branches on the kind of JSON. A JSON object fills ten string
 * fields through asStringOrEmpty. A primitive fills only text, and a Java null, a JSON null or an
 * array give null. Nothing is kept between calls except the log tag.
 */
package cc.dorledex.minor.ui.deserializer;

import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.entity.PayData;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PayDataDeserializer implements JsonDeserializer {

    /**
     * Tag handed to AppLogger.error when a primitive payload arrives.
     */
    private final String TAG = PayDataDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parsePayData(json, typeOfT, context);
    }

    public PayData parsePayData(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        PayData payData = new PayData();
        // Checked first because every later branch calls a method on json; a Java null and a JSON
        // null both end as a null result.
        if(json == null || json.isJsonNull()){
            payData = null;
        }else if (json.isJsonPrimitive()) {
            //"data": ""
            AppLogger.error(TAG, "primitive");
            // Only text is filled for a primitive; every other field stays unset.
            payData.setText(json.getAsString());
        } else if (json.isJsonObject()) {
            //"data": {}
            JsonObject jsonObject = json.getAsJsonObject();

            // A missing key gives an empty string instead of null, and a numeric value comes back
            // as its text, so {"timestamp": 12345} sets timestamp to "12345".
            payData.setAppId(asStringOrEmpty(jsonObject.get("appId")));
            payData.setPrepayId(asStringOrEmpty(jsonObject.get("prepayId")));
            payData.setPartnerId(asStringOrEmpty(jsonObject.get("partnerId")));
            payData.setPackageValue(asStringOrEmpty(jsonObject.get("packageValue")));
            payData.setNonceStr(asStringOrEmpty(jsonObject.get("nonceStr")));
            payData.setTimestamp(asStringOrEmpty(jsonObject.get("timestamp")));
            payData.setSign(asStringOrEmpty(jsonObject.get("sign")));
            payData.setApprovalUrl(asStringOrEmpty(jsonObject.get("approvalUrl")));
            payData.setReturnUrl(asStringOrEmpty(jsonObject.get("returnUrl")));
            payData.setCancelUrl(asStringOrEmpty(jsonObject.get("cancelUrl")));
        } else {
            // Only a JSON array reaches here, and the object made above is dropped.
            payData = null;
        }
        return payData;
    }

    private String asStringOrEmpty(JsonElement jsonElement){
        if (jsonElement == null) {
            return "";
        } else {
            return jsonElement.getAsString();
        }
    }
}
