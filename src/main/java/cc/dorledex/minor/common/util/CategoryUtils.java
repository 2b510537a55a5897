/*
 * Turns lists of Property objects into space-separated strings of their SINGLE_SELECT values. It
 * also parses pipe-separated id strings, maps an int to a state code, and resolves the first child
 * category of the "MetroVIP" root through ServiceApi. The join helpers differ only in which type
 * getter they match, case-insensitively, and which value getter they read. Every one of them puts
 * a space after each value, trailing one included. loadRootCategory reads a category id from
 * UserManager and writes one back. Once a non-negative id is stored, later calls use it as the
 * parent and skip the root lookup.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.entity.Category;
import cc.dorledex.minor.entity.Fields;
import cc.dorledex.minor.entity.Property;
import cc.dorledex.minor.entity.RepMsg;
import cc.dorledex.minor.entity.ServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryUtils {

    /**
     * Matches on getType and reads getValue. Two matching properties with values "Red" and "L"
     * give "Red L ". A null list, an empty list or no match gives "".
     */
    public static String joinSingleSelectValues(List<Property> propertyList) {
        StringBuilder builder = new StringBuilder();
        if (propertyList != null && propertyList.size() > 0) {
            for (Property property : propertyList) {
                if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) && !TextUtils.isEmpty(property.getValue())) {
                    builder.append(property.getValue()).append(" ");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Works like joinSingleSelectValues but matches on getPropertyType and reads getShowValue, so
     * a property can match here and not there.
     */
    public static String joinShowValues(List<Property> propertyList) {
        StringBuilder builder = new StringBuilder();
        if (propertyList != null && propertyList.size() > 0) {
            for (Property property : propertyList) {
                if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && !TextUtils.isEmpty(property.getShowValue())) {
                    builder.append(property.getShowValue()).append(" ");
                }
            }
        }

        return builder.toString();
    }


    /**
     * Splits on a literal pipe, escaped because split takes a regex. The result is all or nothing:
     * "3|17" gives [3, 17], while "3|x" gives an empty list because the bad segment clears
     * everything already parsed. Null or "" also give an empty list, never null.
     */
    public static List<Long> parseLongList(String s) {
        List<Long> longs = new ArrayList<>();
        if (s != null && s.length() > 0) {
            String[] strings = s.split("\\|");
            if (strings != null && strings.length > 0) {
                for (String string : strings) {
                    try {
                        long aLong = Long.valueOf(string);
                        longs.add(aLong);
                    } catch (Exception e) {
                        longs.clear();
                        break;
                    }
                }
                // Repeats the all-or-nothing rule: the list survives only when every split segment
                // produced a number.
                if (strings.length != longs.size()) {
                    longs.clear();
                }
            }
        }

        return longs;
    }

    /**
     * Maps 0 to 2 and 1 to 1. Every other value, negatives included, maps to 0.
     */
    public static int toStateCode(int value) {
        int state = 0;
        switch (value) {
            case 0:
                state = 2;
                break;
            case 1:
                state = 1;
                break;
            default:
                state = 0;
        }
        return state;
    }

    /**
     * Per property, the getType/getValue pair wins. The getPropertyType/getShowValue pair is read
     * only when the first pair does not apply, so each property adds at most one value.
     */
    public static String joinValuesOrShow(List<Property> propertyList) {
        if (propertyList == null) return "";

        StringBuilder builder = new StringBuilder();
        for (Property property : propertyList) {
            if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) && !TextUtils.isEmpty(property.getValue())) {
                builder.append(property.getValue()).append(" ");
            } else if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && !TextUtils.isEmpty(property.getShowValue())) {
                builder.append(property.getShowValue()).append(" ");
            }
        }

        return builder.toString();
    }

    /**
     * Joins the value of SINGLE_SELECT properties, matched on propertyType. Properties with no
     * propertyValue are skipped. null gives "".
     */
    public static String joinPropertyValues(List<Property> propertyList) {
        if (propertyList == null) return "";

        StringBuilder builder = new StringBuilder();
        for (Property property : propertyList) {
            if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && property.getPropertyValue() != null && !TextUtils.isEmpty(property.getPropertyValue().getValue())) {
                builder.append(property.getPropertyValue().getValue()).append(" ");
            }
        }

        return builder.toString();
    }

    /**
     * Gives the same string as joinPropertyValues for every input. Both return "" for null or
     * empty lists and skip the same entries.
     */
    public static String joinPropertyValueA(List<Property> propertyList) {
        StringBuilder builder = new StringBuilder();
        if (propertyList != null && propertyList.size() > 0) {
            for (Property property : propertyList) {
                if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && property.getPropertyValue() != null && !TextUtils.isEmpty(property.getPropertyValue().getValue())) {
                    builder.append(property.getPropertyValue().getValue()).append(" ");
                }
            }
        }

        return builder.toString();
    }


    /**
     * On success returns state 1 with categoryId set to the first child category's id, and stores
     * that id in UserManager. A negative stored root id first fetches the "MetroVIP" root and
     * returns that message if its state is not 1. No response gives 4097 with the network error
     * text.
     * Status 1 without a category list gives 2. Any other status is copied with its message.
     * Status 1 with an empty list leaves RepMsg's own default state.
     */
    public static RepMsg loadRootCategory(Context context) {
        RepMsg repMsg = new RepMsg();

        Map<String, Object> params;
        ServiceData data;
        ServiceApi api;
        long rootCategory = UserManager.getInstance().getRootCategoryId();
        // A negative stored id means no id is cached. The root looked up here is used for this
        // call only and is not stored. A failed lookup returns the lookup's own message unchanged.
        if (rootCategory < 0) {
            api = new ServiceApi();
            RepMsg rootMsg = api.getRootCategory(context, "MetroVIP");
            if (rootMsg.getState() == 1) {
                rootCategory = rootMsg.getCategoryId();
            } else {
                return rootMsg;
            }
        }

        // Asks for the first page of at most 10 children of the root. Only the first child is
        // used.
        params = new HashMap<>();
        params.put("page", 1);
        params.put("pageSize", 10);
        params.put("parentCategoryId", rootCategory);
        params.put("time", DateUtil.currentTime());
        params.put("lang", PrefUtil.getLanguage(context));

        api = new ServiceApi();
        data = api.request(context, ServicePath.UrlTypeEnum.CategoryList, params);

        if (data == null) {
            repMsg.setState(4097);
            repMsg.setText(context.getString(R.string.common_bad_net));

        } else if (data.getStatus() == 1) {
            Fields fields = data.getFields();
            if (fields != null && fields.getCategorys() != null) {
                List<Category> categories = fields.getCategorys();
                if (categories != null && categories.size() > 0) {
                    repMsg.setState(1);
                    repMsg.setCategoryId(categories.get(0).getCategoryId());
                    // The first child's id is what gets stored. A later call will use it as
                    // parentCategoryId and not look up the root again.
                    UserManager.getInstance().setRootCategoryId(categories.get(0).getCategoryId());
                }
            } else {
                repMsg.setState(2);
            }
        } else {
            repMsg.setState(data.getStatus());
            repMsg.setText(data.getMsg());
        }

        return repMsg;
    }
}
