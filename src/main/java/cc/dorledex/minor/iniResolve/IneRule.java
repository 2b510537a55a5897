/*
 * Holds the parsed configuration as one Leaf per section header, lets the catch-all FINAL policy
 * be replaced, and writes the sections back out as text. IniParser fills the map through
 * putSection. setFinalPolicy can then change or create the [Rule] section. toString prints the
 * five known sections in a fixed order, so insertion order does not matter, and a Leaf stored
 * under any other key is never printed.
 */
package cc.dorledex.minor.iniResolve;

import java.util.HashMap;
import java.util.Map;

public class IneRule {

    public static String SECTION_GENERAL = "[General]";
    public static String SECTION_PROXY = "[Proxy]";
    public static String SECTION_PROXY_GROUP = "[Proxy Group]";
    public static String SECTION_RULE = "[Rule]";
    public static String SECTION_URL_REWRITE = "[URL Rewrite]";

    /**
     * Keyed by the exact header text, such as "[Rule]"; putSection with an existing key replaces
     * the earlier Leaf.
     */
    Map<String, Leaf> sections = new HashMap<>();

    public void putSection(String key, Leaf leaf){
        this.sections.put(key, leaf);
    }

    public Leaf getSection(String key){
        // An empty map gives null, the same result get would give for a missing key.
        return sections != null && sections.size() > 0 ? sections.get(key) : null;
    }

    public boolean hasFinalRule(){
        Leaf ruleLeaf = sections.get(SECTION_RULE);
        return ruleLeaf != null ? ruleLeaf.finalRule != null : false;
    }

    public boolean setFinalPolicy(String policy) {
        // Only these three exact uppercase words are accepted; "proxy" or any other value returns
        // false and leaves the sections untouched, and a null policy throws.
        boolean isReset = (policy.equals("PROXY") || policy.equals("DIRECT") || policy.equals("REJECT"));

        if (isReset) {
            Leaf ruleLeaf = this.getSection(SECTION_RULE);

            if (ruleLeaf != null) {
                // Every earlier FINAL line is dropped first so only the new one remains, printed
                // last.
                ruleLeaf.rules.remove("FINAL,PROXY");
                ruleLeaf.rules.remove("FINAL,DIRECT");
                ruleLeaf.rules.remove("FINAL,REJECT");
                ruleLeaf.finalRule = "FINAL,"+policy;
            } else {
                // With no [Rule] section yet, one is created holding only the FINAL line, so it
                // prints as just the header and e.g. "FINAL,DIRECT".
                ruleLeaf = new Leaf(IneRule.SECTION_RULE);
                ruleLeaf.finalRule = "FINAL,"+policy;
                this.putSection(SECTION_RULE, ruleLeaf);
            }
        }

        return isReset;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Leaf general = sections.get(SECTION_GENERAL);

        if (general != null) {
            sb.append(general.toString());
        }

        Leaf proxy = sections.get(SECTION_PROXY);
        if (proxy != null) {
            sb.append(proxy.toString());
        }

        Leaf proxyGroup = sections.get(SECTION_PROXY_GROUP);
        if (proxyGroup != null) {
            sb.append(proxyGroup.toString());
        }

        Leaf rule = sections.get(SECTION_RULE);
        if (rule != null) {
            sb.append(rule.toString());
        }

        Leaf urlRewrite = sections.get(SECTION_URL_REWRITE);
        if (urlRewrite != null) {
            sb.append(urlRewrite.toString());
        }

        return sb.toString();
    }
}
