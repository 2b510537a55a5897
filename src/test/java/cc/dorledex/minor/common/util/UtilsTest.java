/*
 * Robolectric unit tests for small parsing and formatting helpers: query strings, pipe-separated
 * id lists, category property joins, Gson-based deserializers, an INI file reader and a safe
 * double parser. Each test feeds edge inputs (null, empty, malformed, duplicated) and pins the
 * exact fallback value, which is mostly null, an empty string or an empty list rather than an
 * exception. The property helper builds the category fixtures, and the temporary-folder rule
 * supplies a fresh file for the INI test.
 */
package cc.dorledex.minor.common.util;

import cc.dorledex.minor.entity.PayData;
import cc.dorledex.minor.entity.Promotion;
import cc.dorledex.minor.entity.Property;
import cc.dorledex.minor.entity.PropertyValue;
import cc.dorledex.minor.entity.ServiceData;

import com.google.gson.GsonBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseQueryReadsPairsAfterTheQuestionMark() {
        // x appears twice and the later value 4 wins. y has no = and maps to an empty string.
        // z=2=3 holds more than one = and is dropped, which leaves two keys.
        Map<String, String> query = QueryUtils.parseQuery("p?x=1&y&z=2=3&x=4");
        assertEquals(2, query.size());
        assertEquals("4", query.get("x"));
        assertEquals("", query.get("y"));
        // No query part, an empty one, or one with no valid pair left gives null rather than an
        // empty map.
        assertNull(QueryUtils.parseQuery("no-query"));
        assertNull(QueryUtils.parseQuery("p?"));
        assertNull(QueryUtils.parseQuery("p?a=b=c"));
        assertNull(QueryUtils.parseQuery(null));
    }

    @Test
    public void idListsJoinAndParseBack() {
        // Ids are joined with |, and an empty list gives an empty string.
        assertEquals("1|2|3", QueryUtils.joinIds(Arrays.asList(1L, 2L, 3L)));
        assertEquals("", QueryUtils.joinIds(Collections.<Long>emptyList()));
        assertEquals(Arrays.asList(1L, 2L, 3L), CategoryUtils.parseLongList("1|2|3"));
        // A trailing | is tolerated, but one non-number or a leading empty element empties the
        // whole result.
        assertEquals(Arrays.asList(1L, 2L), CategoryUtils.parseLongList("1|2|"));
        assertTrue(CategoryUtils.parseLongList("1|x|3").isEmpty());
        assertTrue(CategoryUtils.parseLongList("|1").isEmpty());
        assertTrue(CategoryUtils.parseLongList(null).isEmpty());
        // toStateCode maps 0 to 2 and 1 to 1; other values, such as 5, give 0.
        assertEquals(2, CategoryUtils.toStateCode(0));
        assertEquals(1, CategoryUtils.toStateCode(1));
        assertEquals(0, CategoryUtils.toStateCode(5));
    }

    /**
     * Builds a Property fixture. A PropertyValue is attached only when its text is given, so null
     * leaves that field unset.
     */
    private static Property property(String type, String value, String propertyType, String showValue, String propertyValueText) {
        Property property = new Property();
        property.setType(type);
        property.setValue(value);
        property.setPropertyType(propertyType);
        property.setShowValue(showValue);
        if (propertyValueText != null) {
            PropertyValue propertyValue = new PropertyValue();
            propertyValue.setValue(propertyValueText);
            property.setPropertyValue(propertyValue);
        }
        return property;
    }

    @Test
    public void categoryJoinsPickSingleSelectValues() {
        List<Property> list = Arrays.asList(
                property("SINGLE_SELECT", "Red", "", "", null),
                property("MULTI", "Big", "single_select", "L", "a1"),
                property("single_select", "", "SINGLE_SELECT", "XL", null),
                property("OTHER", "", "OTHER", "", "a3"));
        // Only the first fixture yields a value, Red, and each picked item is followed by a space.
        assertEquals("Red ", CategoryUtils.joinSingleSelectValues(list));
        // Show values come from the second and third fixtures, whose propertyType is single_select
        // in lower or upper case, which gives L XL.
        assertEquals("L XL ", CategoryUtils.joinShowValues(list));
        // The combined join takes Red from the first fixture and the show values from the next
        // two, so the second fixture contributes L rather than its value Big.
        assertEquals("Red L XL ", CategoryUtils.joinValuesOrShow(list));
        // Only a1 is taken; a3 sits on the OTHER fixture and is skipped.
        assertEquals("a1 ", CategoryUtils.joinPropertyValues(list));
        assertEquals("a1 ", CategoryUtils.joinPropertyValueA(list));
        // A null list gives an empty string, not an exception.
        assertEquals("", CategoryUtils.joinValuesOrShow(null));
        assertEquals("", CategoryUtils.joinSingleSelectValues(null));
    }

    @Test
    public void deserializersAcceptObjectsArraysAndBareValues() {
        String goods = "{\"status\":1,\"fields\":{\"goods\":[],\"categorys\":[]}}";
        // fromJsonPropertyValue accepts a JSON object, an array and a bare string. An array item
        // without a value makes it return null.
        assertEquals(1, JsonUtils.fromJsonPropertyValue(goods, ServiceData.class).getStatus());
        PropertyValue list = new GsonBuilder().registerTypeAdapter(PropertyValue.class, new cc.dorledex.minor.ui.deserializer.PropertyValueDeserializer())
                .create().fromJson("[{\"name\":\"Size\",\"value\":\"L\"}]", PropertyValue.class);
        assertEquals("L", list.getVauleList().get(0).getValue());
        assertEquals("plain", JsonUtils.fromJsonPropertyValue("\"plain\"", PropertyValue.class).getValue());
        assertNull(JsonUtils.fromJsonPropertyValue("[{\"name\":\"Size\"}]", PropertyValue.class));

        // A numeric sign is read as the string 5, and a missing prepayId comes back as an empty
        // string.
        PayData object = JsonUtils.fromJsonPayData("{\"appId\":\"wx1\",\"sign\":5}", PayData.class);
        assertEquals("wx1", object.getAppId());
        assertEquals("5", object.getSign());
        assertEquals("", object.getPrepayId());
        // A bare string lands in text, and an array gives null.
        assertEquals("token", JsonUtils.fromJsonPayData("\"token\"", PayData.class).getText());
        assertNull(JsonUtils.fromJsonPayData("[1]", PayData.class));

        assertEquals("Spring", JsonUtils.fromJsonPromotion("{\"title\":\"Spring\"}", Promotion.class).getTitle());
        // An empty JSON string gives null for a Promotion.
        assertNull(JsonUtils.fromJsonPromotion("\"\"", Promotion.class));
    }

    @Test
    public void jsonHelpersConvertBeansMapsAndLists() {
        PayData data = new PayData();
        data.setAppId("a");
        data.setPrepayId("p");
        // Only the two set fields appear, and both serializers give the same output here.
        assertEquals("{\"appId\":\"a\",\"prepayId\":\"p\"}", JsonUtils.toJson(data));
        assertEquals("{\"appId\":\"a\",\"prepayId\":\"p\"}", JsonUtils.toJsonWithoutIds(data));
        // Numbers in a map come back as Double, as Gson does for untyped values.
        assertEquals(5.0, JsonUtils.jsonToMap("{\"n\":5}").get("n"));
        assertEquals(Arrays.asList("a", "b"), JsonUtils.jsonToList("[\"a\",\"b\"]", String[].class));
        // The JSON literal null, empty input and malformed input all give null.
        assertNull(JsonUtils.jsonToList("null", String[].class));
        assertNull(JsonUtils.fromJson("", ServiceData.class));
        assertNull(JsonUtils.fromJson("{bad", ServiceData.class));
        assertEquals("{\"k\":1}", JsonUtils.mapToJson(Collections.singletonMap("k", 1)));
    }

    @Test
    public void iniReaderReadsSectionsAndSplitsAtTheFirstEquals() throws Exception {
        File file = folder.newFile("config.ini");
        // The key before the first section is not stored. The repeated [main] header replaces the
        // earlier section, so name is gone while fresh remains.
        Files.write(file.toPath(), "a=dropped\n[main]\nname=b=c\nkey = v\n[main]\nfresh=1\n".getBytes(StandardCharsets.UTF_8));
        IniReader reader = new IniReader(file.getPath());
        assertEquals("1", reader.getValue("main", "fresh"));
        assertNull(reader.getValue("main", "name"));
        assertNull(reader.getValue("other", "a"));
        Files.write(file.toPath(), "[s]\nname=b=c\nkey = v\n".getBytes(StandardCharsets.UTF_8));
        reader = new IniReader(file.getPath());
        // A line is split at its first =, which keeps b=c as the value. Neither side is trimmed,
        // so the key is 'key ' and the value ' v'.
        assertEquals("b=c", reader.getValue("s", "name"));
        assertEquals(" v", reader.getValue("s", "key "));
    }

    @Test
    public void parseDoubleSafeFallsBackToZero() {
        // Unparsable or null text gives 0.0.
        assertEquals(2.5, NumberUtils.parseDoubleSafe("2.5"), 0);
        assertEquals(0.0, NumberUtils.parseDoubleSafe("x"), 0);
        assertEquals(0.0, NumberUtils.parseDoubleSafe(null), 0);
    }
}
