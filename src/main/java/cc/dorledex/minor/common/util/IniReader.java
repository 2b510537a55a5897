/*
 * Reads an INI-style text file into a map of section name to Properties during construction;
 * afterwards getValue looks up one value by section and key. Parsing goes line by line: a trimmed
 * line in brackets opens a new section, and a line containing = adds a key to the current section.
 */
package cc.dorledex.minor.common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取配置文件
 */
public class IniReader {

    private Map sections;
    private String currentSection;
    private Properties currentProperties;

    public IniReader(String file) throws IOException {
        sections = new HashMap();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        parseStream(reader);
        reader.close();
    }

    private void parseStream(BufferedReader reader) throws IOException {

        String line;
        while ((line = reader.readLine()) != null) {
            parseLine(line);
        }
    }

    private void parseLine(String line) {
        line = line.trim();
        // A repeated section name replaces the earlier Properties, so keys from the first block
        // with that name are lost.
        if (line.matches("\\[.*\\]")) {
            currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
            currentProperties = new Properties();
            sections.put(currentSection, currentProperties);
        } else if (line.matches(".*=.*")) {
            // Key-value lines that appear before any section header are ignored.
            if (currentProperties != null) {
                // Splits at the first =, so a=b=c gives key a and value b=c. The sides are not
                // trimmed, so a = b stores key "a " and value " b".
                int i = line.indexOf('=');
                String name = line.substring(0, i);
                String value = line.substring(i + 1);
                currentProperties.setProperty(name, value);
            }
        }
    }

    /**
     * Returns null for an unknown section or an unknown key.
     */
    public String getValue(String section, String name) {
        Properties p = (Properties) sections.get(section);

        if (p == null) {
            return null;
        }
        return p.getProperty(name);
    }
}
