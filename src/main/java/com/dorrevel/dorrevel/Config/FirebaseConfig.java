/*
 * Holds the app's remote configuration as one shared object: base URLs, menu items and a
 * translation map for one language. A loader fills it once through init, after which screens read
 * it through the getters and getTranslation. Before init runs, every getter returns null and every
 * translation lookup falls back to "n/a".
 */
package com.dorrevel.dorrevel.Config;

import java.util.ArrayList;
import java.util.Map;

public class FirebaseConfig {

    private String TAG = FirebaseConfig.class.getSimpleName();

    /**
     * Created lazily on the first getSharedInstance call and then reused, so all callers see the
     * values from the most recent init.
     */
    private static FirebaseConfig sharedInstance = null;

    private String baseUrl;
    private String frontendBaseUrl;
    private ArrayList<MenuItem> menuItems;
    private Map<String, Object> translations;

    public static FirebaseConfig getSharedInstance() {

        if(sharedInstance == null) {
            sharedInstance = new FirebaseConfig();
        }

        return sharedInstance;
    }

    private FirebaseConfig() { }

    /**
     * Replaces all four values at once and keeps the given list and map references as they are.
     */
    public void init(String url, String frontendUrl, ArrayList<MenuItem> menuItems, Map<String, Object> translations) {

        this.baseUrl = url;
        this.frontendBaseUrl = frontendUrl;
        this.menuItems = menuItems;
        this.translations = translations;
    }

    /**
     * Looks the id up in the loaded map and returns the value's toString, so a stored number 5
     * comes back as "5". If no map is loaded or the id is absent, it returns "n/a".
     */
    public String getTranslation(String id) {

        String result = "n/a";

        if(translations != null) {
            Object translation = translations.get(id);
            if(translation != null) {
                result = translation.toString();
            }
        }

        return result;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFrontendBaseUrl() {
        return frontendBaseUrl;
    }

    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }
}
