/*
 * Reads configuration text line by line into an IneRule. Each bracketed header starts a new Leaf
 * when it is one of the five known sections. Later lines are stored in that Leaf by section type:
 * [Rule] lines are filtered to known rule types and policies, [URL Rewrite] lines are kept whole,
 * and other sections are read as key = value options. Null or empty input, or any exception while
 * reading, gives null.
 */
package cc.dorledex.minor.iniResolve;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniParser {
    private static String TAG = "IniUtil";

    public static IneRule parse(String config) {
        IneRule resultRes = null;

        if(config != null && config.length() > 0) {
            try {
                StringReader configReader = new StringReader(config);
                BufferedReader iniReader = new BufferedReader(configReader);
                resultRes = new IneRule();
                Leaf leaf = null;
                String s;
                // Matches a whole trimmed line that starts with "[" and ends with "]", e.g.
                // "[Proxy Group]". An unknown header such as "[Host]" also matches and takes the
                // else branch below.
                Pattern pattern = Pattern.compile("^\\[.*\\]$");
                // only the first FINAL rule of each [Rule] block is taken
                boolean finalFound = false;

                while ((s = iniReader.readLine()) != null) {
                    Matcher m = pattern.matcher(s.trim());

                    if (m.find()) {
                        String section = m.group();
                        if (section.equals(IneRule.SECTION_GENERAL) || section.equals(IneRule.SECTION_PROXY) || section.equals(IneRule.SECTION_PROXY_GROUP)
                                || section.equals(IneRule.SECTION_RULE) || section.equals(IneRule.SECTION_URL_REWRITE)) {

                            // A repeated header makes a fresh, empty Leaf that replaces the
                            // earlier one in the map, so lines read under the first copy are not
                            // in the result.
                            leaf = new Leaf(section);
                            resultRes.putSection(section, leaf);
                            // Reset for each known section, so the first-FINAL limit applies per
                            // [Rule] block.
                            finalFound = false;
                        } else {
                            // Lines of an unknown section are ignored.
                            leaf = null;
                        }
                    } else {
                        if (leaf != null) {
                            String trimmed = s.trim();

                            // Blank lines and lines starting with "#" are skipped in every known
                            // section.
                            if (trimmed.startsWith("#") || trimmed.length() <= 0) {
                                continue;
                            }

                            // The next check is not an else branch, so a rewrite line that
                            // contains "=" also reaches the options branch below; rewrite sections
                            // print only their rules.
                            if (IneRule.SECTION_URL_REWRITE.equals(leaf.getName())) {
                                leaf.rules.add(trimmed);
                            }

                            if (IneRule.SECTION_RULE.equals(leaf.getName())) {
                                // A rule line is kept only with exactly three comma fields, a
                                // known type and a known policy. "DOMAIN-SUFFIX,example.com,PROXY"
                                // is kept as written, while "DOMAIN,a.com,PROXY,no-resolve" has
                                // four fields and is dropped.
                                String[] d = trimmed.split(",");

                                if (d != null && d.length == 3) {
                                    if ((d[0].trim().equals(Leaf.RULE_DOMAIN) || d[0].trim().equals(Leaf.RULE_DOMAIN_SUFFIX) ||
                                            d[0].trim().equals(Leaf.RULE_DOMAIN_KEYWORD) || d[0].trim().equals(Leaf.RULE_GEOIP) ||                d[0].trim().equals(Leaf.RULE_IP_CIDR))) {
                                        if (d[2].trim().equals(Leaf.POLICY_PROXY) || d[2].trim().equals(Leaf.POLICY_DIRECT) ||
                                                d[2].trim().equals(Leaf.POLICY_REJECT)) {
                                            leaf.rules.add(trimmed);
                                        }
                                    }
                                } else if (d != null && d.length == 2 && !finalFound &&
                                        d[0].trim().equals(Leaf.RULE_FINAL) &&
                                        (d[1].trim().equals(Leaf.POLICY_PROXY) || d[1].trim().equals(Leaf.POLICY_DIRECT) ||
                                                d[1].trim().equals(Leaf.POLICY_REJECT))) {
                                    leaf.finalRule = trimmed;
                                    finalFound = true;
                                }
                            } else {
                                if(trimmed.contains("=")) {
                                    String[] d = trimmed.split("=", 2);
                                    leaf.options.put(d[0].trim(), d[1].trim());
                                }
                            }
                        }
                    }
                }

                iniReader.close();
            } catch (Exception e) {
                e.printStackTrace();
                resultRes = null;
            }
        }

        return resultRes;
    }
}
