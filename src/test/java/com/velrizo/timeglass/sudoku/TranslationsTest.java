/*
 * Reads the string resources of the default folder and of each listed language folder straight
 * from the project's XML files and checks them against each other. One test requires every
 * language to define exactly the default's translatable names, each with the same placeholders.
 * The other parses the board menu and requires its item titles to stay distinct in every language.
 */
package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class TranslationsTest {

    private static final String[] LANGUAGES = {"de", "es", "fr", "it", "pl", "pt", "ru"};
    /**
     * Matches positional format arguments such as %1$s or %2$d, and the literal markers [NMPH] and
     * [IMPH], which the instructions text shows as images.
     */
    private static final Pattern ARGUMENTS = Pattern.compile("%\\d+\\$[sd]|\\[NMPH]|\\[IMPH]");

    @Test
    public void everyTranslatableStringIsInEachLanguageWithTheSameArguments() throws Exception {
        Map<String, String> english = strings("values");
        for (String language : LANGUAGES) {
            Map<String, String> translated = strings("values-" + language);
            // Key sets compare as sets, so declaration order doesn't matter; a missing or extra
            // name fails with the language as message.
            assertEquals(language, english.keySet(), translated.keySet());
            for (Map.Entry<String, String> entry : english.entrySet()) {
                // Both argument lists are sorted, so a translation may reorder %1$s and %2$s but
                // may not drop, add or change one.
                assertEquals(language + " " + entry.getKey(), arguments(entry.getValue()),
                        arguments(translated.get(entry.getKey())));
            }
        }
    }

    @Test
    public void theBoardMenuItemsHaveDistinctTitlesInEachLanguage() throws Exception {
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/menu/board_menu.xml")).getElementsByTagName("item");
        for (String language : LANGUAGES) {
            Map<String, String> translated = strings("values-" + language);
            Map<String, String> itemByTitle = new LinkedHashMap<>();
            for (int i = 0; i < items.getLength(); i++) {
                // Turns a title reference such as @string/x into the bare resource name used as
                // key in the map.
                String key = ((Element) items.item(i)).getAttribute("android:title").replace("@string/", "");
                // put returns the item key already filed under this translated title, so anything
                // but null means two items share a title in this language.
                String other = itemByTitle.put(translated.get(key), key);
                assertEquals(language + " " + translated.get(key), null, other);
            }
        }
    }

    /** The translatable strings of one folder: every file's strings not marked translatable="false". */
    private static Map<String, String> strings(String folder) throws Exception {
        Map<String, String> strings = new LinkedHashMap<>();
        for (File file : new File("src/main/res", folder).listFiles()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element string = (Element) nodes.item(i);
                if (!"false".equals(string.getAttribute("translatable"))) {
                    // A name repeated in a later file of the same folder overwrites the earlier
                    // text.
                    strings.put(string.getAttribute("name"), string.getTextContent());
                }
            }
        }
        return strings;
    }

    private static List<String> arguments(String text) {
        List<String> found = new ArrayList<>();
        Matcher matcher = ARGUMENTS.matcher(text);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        Collections.sort(found);
        return found;
    }
}
