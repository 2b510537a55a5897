/*
 * Holds a built-in catalog of line groups and VPN lines as JSON text and turns it into entity
 * lists on request. Each load method hands one string, with the matching array class, to
 * JsonUtils.jsonToList. The two lists are tied together only by groupId values.
 */
package cc.dorledex.minor.ui.line;

import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.entity.GroupLine;
import cc.dorledex.minor.entity.VpnLine;

import java.util.List;

public class LineCatalog {

    // Built-in line groups and lines as JSON
    String groupJson = "[{\"groupId\": 1611,\"groupName\": \"Taiwan\",\"iconUrl\": \"http://static.lines.example/images/line/Line_icon_taiwan_1532053148672.png\",\"groupDesc\": \" \",\"parentId\": 0,\"isClientParentZ\":true},{\"groupId\": 1601,\"groupName\": \"American\",\"iconUrl\": \"http://static.lines.example/images/line/line_icon_na_1532052820200.png\",\"groupDesc\": \" \",\"parentId\": 0,\"isClientParentZ\":true}]";
    /**
     * Each line names its group by groupId: the first line belongs to group 1601 and the second to
     * 1611, both listed in groupJson with parentId 0. lineName holds one display name for each of
     * the language codes en, zh_cn and zh_tw.
     */
    String vpnJson = "[{\"host\": \"203.0.113.10\",\"port\": 12000,\"delay\": 0,\"mode\": 0,\"provider\": \"EXAMPLENET\",\"os\": \"ANDROID\",\"edition\": \"MAJOR\",\"abroad\": 1,\"desc\": \"\",\"ruleUrl\": \"http://rules.lines.example/rule_invpn/rules_us.rule\",\"defaultRuleUrl\": \"http://rules.lines.example/rule_invpn/rules_default.rule\",\"lineName\": [{\"language\": \"en\",\"name\": \"United States \u00b72\"},{\"language\": \"zh_cn\",\"name\": \"\u7f8e\u56fd\u7ebf\u8def\u00b72\"},{\"language\": \"zh_tw\",\"name\": \"\u7f8e\u570b\u7dda\u8def\u00b72\"}],\"auto\": 1,\"groupId\": 1601},{\"host\": \"203.0.113.20\",\"port\": 12000,\"delay\": 0,\"mode\": 0,\"provider\": \"EXAMPLENET\",\"os\": \"ANDROID\",\"edition\": \"MAJOR\",\"abroad\": 1,\"desc\": \"\",\"ruleUrl\": \"http://rules.lines.example/rule_invpn/rules_tw.rule\",\"defaultRuleUrl\": \"http://rules.lines.example/rule_invpn/rules_default.rule\",\"lineName\": [{\"language\": \"en\",\"name\": \"Taiwan \u00b71\"},{\"language\": \"zh_cn\",\"name\": \"\u53f0\u6e7e\u7ebf\u8def\u00b71\"},{\"language\": \"zh_tw\",\"name\": \"\u53f0\u7063\u7dda\u8def\u00b71\"}],\"auto\": 1,\"groupId\": 1611}]";

    /**
     * The JSON fields are package-private and not final, so code in this package can replace them
     * before a load call reads them.
     */
    public List<GroupLine> loadGroupLines(){
        return JsonUtils.jsonToList(groupJson, GroupLine[].class);
    }

    public List<VpnLine> loadVpnLines(){
        return JsonUtils.jsonToList(vpnJson, VpnLine[].class);
    }
}
