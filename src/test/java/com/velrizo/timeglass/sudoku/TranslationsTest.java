package com.velrizo.timeglass.sudoku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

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

public class TranslationsTest extends ScreenTestSupport {

    private static final String[] LANGUAGES = {"de", "es", "fr", "it", "pl", "pt", "ru"};
    private static final Pattern ARGUMENTS = Pattern.compile("%\\d+\\$[sd]|\\[NMPH]|\\[IMPH]");

    @Test
    public void germanChosenInSettingsShowsTheMenuAndBoardDialogsInGerman() {
        tutorialSeen();
        MainMenuActivity menu = start(MainMenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.home_menu_settings);
        SettingsActivity settings = startNext(menu, SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference language = fragment.findPreference("language_select");
        if (language.callChangeListener("DE")) {
            language.setValue("DE");
        }
        idle();
        settings.finish();

        MainMenuActivity german = start(MainMenuActivity.class);
        assertEquals("Leicht", ((Button) german.findViewById(R.id.main_menu_button_easy_game)).getText().toString());
        german.findViewById(R.id.main_menu_button_easy_game).performClick();
        BoardActivity board = startNext(german, BoardActivity.class);
        assertEquals("Leicht", board.getSupportActionBar().getTitle());
        shadowOf(board).clickMenuItem(R.id.menu_new_game);
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) board.getFragmentManager().findFragmentByTag("newGame")).getDialog();
        assertEquals("Dieses Spiel verlassen und ein neues beginnen?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Neues Spiel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void everyTranslatableStringIsInEachLanguageWithTheSameArguments() throws Exception {
        Map<String, String> english = strings("values");
        for (String language : LANGUAGES) {
            Map<String, String> translated = strings("values-" + language);
            assertEquals(language, english.keySet(), translated.keySet());
            for (Map.Entry<String, String> entry : english.entrySet()) {
                assertEquals(language + " " + entry.getKey(), arguments(entry.getValue()),
                        arguments(translated.get(entry.getKey())));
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
