/*
 * Holds one configuration section: its header name, key = value options, rule lines and at most
 * one FINAL rule. The DNS getters read options and fall back to defaults when a key is missing.
 * toString writes the section back in the same text form that IniParser reads.
 */
package cc.dorledex.minor.iniResolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaf {

    public static final String KEY_DNS_SERVER = "dns-server";
    public static final String KEY_DNS_TYPE = "dns-type";
    public static final String KEY_DNS_OVER_TCP = "dns-over-tcp";
    public static final String KEY_BYPASS_TUN = "bypass-tun";

    public static final String RULE_DOMAIN = "DOMAIN";
    public static final String RULE_DOMAIN_SUFFIX = "DOMAIN-SUFFIX";
    public static final String RULE_DOMAIN_KEYWORD = "DOMAIN-KEYWORD";
    public static final String RULE_GEOIP = "GEOIP";
    public static final String RULE_IP_CIDR = "IP-CIDR";
    public static final String RULE_FINAL = "FINAL";

    public static final String POLICY_PROXY = "PROXY";
    public static final String POLICY_DIRECT = "DIRECT";
    public static final String POLICY_REJECT = "REJECT";

    public String name;
    /**
     * Filled only for sections other than [Rule]. Its HashMap order, not the input order, is the
     * order toString prints.
     */
    public Map<String, String> options = new HashMap<>();
    /**
     * Used for [Rule] and [URL Rewrite] lines. The FINAL line is kept apart in finalRule so it
     * always prints last.
     */
    public List<String> rules = new ArrayList<>();
    public String finalRule = null;

    public Leaf(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    public String getDnsServer(){
        if (options != null && options.size() > 0) {
            String value = options.get(KEY_DNS_SERVER);
            if(value != null){
                value = value.trim();
                if(value.contains(",")){
                    value = value.split(",")[0].trim();
                }
                return value;
            }
        }

        return "8.8.8.8";
    }

    /**
     * A missing key means true. Otherwise the first entry must equal "true", ignoring case, so
     * "yes" or "1" gives false.
     */
    public boolean isDnsOverTcp(){
        if (options != null && options.size() > 0) {
            String value= options.get(KEY_DNS_OVER_TCP);
            if(value != null){
                value = value.trim();
                if(value.contains(",")){
                    value = value.split(",")[0].trim();
                    return value.equalsIgnoreCase("true");
                }

                return value.equalsIgnoreCase("true");
            }
        }

        return true;
    }

    /**
     * Returns one of three lowercase values: "SystemDNS" becomes "systemdns", and a missing or
     * unrecognized value falls back to "normaldns".
     */
    public String getDnsType(){
        if (options != null && options.size() > 0) {
            String value = options.get(KEY_DNS_TYPE);
            if (value != null) {
                value = value.trim();
                if(value.contains(",")){
                    value = value.split(",")[0].trim();
                }

                if (value.equalsIgnoreCase("normaldns")) {
                    return "normaldns";
                } else if (value.equalsIgnoreCase("systemdns")) {
                    return "systemdns";
                } else if (value.equalsIgnoreCase("chinanetdns")) {
                    return "chinanetdns";
                }
            }
        }

        return "normaldns";
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("\n");

        // Rule-type sections print their rules, then the FINAL line. Any other section prints each
        // option as "key = value", one per line.
        if (name.equals(IneRule.SECTION_RULE) || name.equals(IneRule.SECTION_URL_REWRITE)) {
            if (rules != null && rules.size() > 0) {
                for (String rule : rules) {
                    sb.append(rule); sb.append("\n");
                }
            }
            if (finalRule != null && finalRule.startsWith("FINAL")) {
                sb.append(finalRule);  sb.append("\n");
            }
        } else {
            if (options != null && options.size() > 0) {
                for (String key : options.keySet()){
                    sb.append(key + " = " + options.get(key)); sb.append("\n");
                }
            }
        }

        return sb.toString();
    }
}
