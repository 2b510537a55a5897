/*
 * Parses the part of a URL after its first "?" into a key-value map. It also joins ids with pipes,
 * the format CategoryUtils.parseLongList reads back.
 */
package cc.dorledex.minor.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryUtils {

    /**
     * Returns null, never an empty map, for null input, no "?", nothing after it, or no usable
     * pairs. "x?a=1&b" gives {a=1, b=""}. "a=1=2" splits into three parts and is dropped. Values
     * are not URL-decoded, and a repeated key keeps its last value.
     */
    public static Map<String, String> parseQuery(String query) {
        if (query == null || query.length() <= 0) return null;

        int position = query.indexOf("?");
        if (position == -1 || position + 1 >= query.length()) return null;

        query = query.substring(position + 1);
        if (query == null || query.length() <= 0) return null;

        String[] params = query.split("&");
        if (params != null && params.length > 0) {
            Map<String, String> map = new HashMap<>();
            for (String param : params) {
                String[] keyAndVal = param.split("=");
                if (keyAndVal.length == 2) {
                    map.put(keyAndVal[0], keyAndVal[1]);
                } else if (keyAndVal.length == 1) {
                    map.put(keyAndVal[0], "");
                }
            }

            if (map.size() > 0) {
                return map;
            }
        }
        return null;
    }

    /**
     * [3, 17] gives "3|17". The last pipe is cut off. A null or empty list gives "".
     */
    public static String joinIds(List<Long> categoryIds) {
        String IDS = "";

        if (categoryIds != null && categoryIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Long categoryId : categoryIds) {
                builder.append(categoryId.longValue()).append("|");
            }
            String s = builder.toString();
            IDS = s.length() > 0 ? s.substring(0, s.length() - 1) : s;
        }

        return IDS;
    }
}
