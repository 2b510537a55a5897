/*
 * Plain JUnit tests for IniParser and the IneRule and Leaf objects it builds. CONFIG mixes valid
 * and invalid lines in each section, so one parse shows what is kept: General options, filtered
 * Rule lines with a single final rule, a URL Rewrite section kept as text, and an unknown section
 * left out. The other tests cover empty input, DNS defaults, and how setFinalPolicy edits or adds
 * the final rule before toString writes the config back.
 */
package cc.dorledex.minor.iniResolve;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IniParserTest {

    /**
     * Lines before the first header, comment lines and lines without = are not stored as options,
     * and values are split at the first =.
     */
    private static final String CONFIG = "ignored = before\n"
            + "[General]\n"
            + "# comment\n"
            + "dns-server = 9.9.9.9, 1.1.1.1\n"
            + "dns-type = SystemDNS\n"
            + "dns-over-tcp = false\n"
            + "no equals sign\n"
            + "empty =\n"
            + "url = a=b\n"
            + "[Rule]\n"
            + "DOMAIN-SUFFIX,example.org,PROXY\n"
            + "DOMAIN,a.example,DIRECT,extra\n"
            + "URL-REGEX,x,PROXY\n"
            + "GEOIP,CN,ALLOW\n"
            + "FINAL,DIRECT\n"
            + "FINAL,PROXY\n"
            + "[URL Rewrite]\n"
            + "anything goes here\n"
            + "[Unknown]\n"
            + "key = value\n";

    @Test
    public void parsesSectionsAndKeepsOnlyValidRulesAndTheFirstFinal() {
        IneRule rule = IniParser.parse(CONFIG);
        Leaf general = rule.getSection(IneRule.SECTION_GENERAL);
        // Only the first of the comma-separated DNS servers is returned, and the DNS type is
        // lower-cased.
        assertEquals("9.9.9.9", general.getDnsServer());
        assertEquals("systemdns", general.getDnsType());
        assertFalse(general.isDnsOverTcp());
        // Five options remain: dns-server, dns-type, dns-over-tcp, empty and url.
        assertEquals(5, general.options.size());
        assertEquals("", general.options.get("empty"));
        assertEquals("a=b", general.options.get("url"));
        Leaf rules = rule.getSection(IneRule.SECTION_RULE);
        // Only the DOMAIN-SUFFIX rule survives. The DOMAIN line has an extra field, and the
        // URL-REGEX and GEOIP,CN,ALLOW lines are rejected as well. Of the two FINAL lines, the
        // first is kept.
        assertEquals(1, rules.rules.size());
        assertEquals("DOMAIN-SUFFIX,example.org,PROXY", rules.rules.get(0));
        assertEquals("FINAL,DIRECT", rules.finalRule);
        assertTrue(rule.hasFinalRule());
        assertEquals("[URL Rewrite]\nanything goes here\n", rule.getSection(IneRule.SECTION_URL_REWRITE).toString());
        assertNull(rule.getSection("[Unknown]"));
        // The rule section prints its header, then its rules, then the final rule last.
        assertEquals("[Rule]\nDOMAIN-SUFFIX,example.org,PROXY\nFINAL,DIRECT\n", rules.toString());
    }

    @Test
    public void emptyConfigGivesNull() {
        assertNull(IniParser.parse(null));
        assertNull(IniParser.parse(""));
        assertNull(new IneRule().getSection(IneRule.SECTION_GENERAL));
    }

    @Test
    public void dnsDefaultsApplyWhenKeysAreMissingOrUnknown() {
        Leaf leaf = IniParser.parse("[General]\ndns-type = other\n").getSection(IneRule.SECTION_GENERAL);
        assertEquals("8.8.8.8", leaf.getDnsServer());
        assertEquals("normaldns", leaf.getDnsType());
        assertTrue(leaf.isDnsOverTcp());
        assertEquals("8.8.8.8", new Leaf(IneRule.SECTION_GENERAL).getDnsServer());
    }

    @Test
    public void finalPolicyReplacesTheParsedOneOrAddsARuleSection() {
        IneRule rule = IniParser.parse("[Rule]\nGEOIP,CN,DIRECT\nFINAL,PROXY\n");
        // REJECT is accepted and replaces the parsed FINAL policy. ALLOW is refused and leaves the
        // text unchanged.
        assertTrue(rule.setFinalPolicy("REJECT"));
        assertEquals("[Rule]\nGEOIP,CN,DIRECT\nFINAL,REJECT\n", rule.toString());
        assertFalse(rule.setFinalPolicy("ALLOW"));
        assertEquals("[Rule]\nGEOIP,CN,DIRECT\nFINAL,REJECT\n", rule.toString());

        IneRule noRules = IniParser.parse("[General]\ndns-server = 1.1.1.1\n");
        assertFalse(noRules.hasFinalRule());
        // With no Rule section, setting a policy appends one that holds just the final rule.
        assertTrue(noRules.setFinalPolicy("DIRECT"));
        assertTrue(noRules.hasFinalRule());
        assertEquals("FINAL,DIRECT", noRules.getSection(IneRule.SECTION_RULE).finalRule);
        assertEquals("[General]\ndns-server = 1.1.1.1\n[Rule]\nFINAL,DIRECT\n", noRules.toString());
        // Input without a trailing newline is still written back with one.
        assertEquals("[Rule]\nFINAL,DIRECT\n", IniParser.parse("[Rule]\nFINAL,DIRECT").toString());
    }
}
