/*
 * Unlike Google Analytics, these builders key hits by plain names such as category and action
 * instead of the library's own parameter keys.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics HitBuilders (not rebuilt): each builder turns its arguments
 * into a plain map of hit fields.
 */
public class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final String category;
        private final String action;
        private String label;

        public EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "event");
            hit.put("category", category);
            hit.put("action", action);
            if (label != null) {
                hit.put("label", label);
            }
            return hit;
        }
    }

    public static class ExceptionBuilder {

        private String description;

        public ExceptionBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "exception");
            if (description != null) {
                hit.put("description", description);
            }
            return hit;
        }
    }
}
