// Stand-in for the Baidu map SDK class SuggestionResult: the places suggested for a keyword.
// As in the SDK, getAllSuggestions() is null when nothing was found.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    /** The suggestions, or null when there is none. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions == null || suggestions.isEmpty() ? null : suggestions;
    }

    public static class SuggestionInfo {
        /** Name of the place. */
        public String key;
        public String city;
        public String district;
        /** Its position; null when the server gave none. */
        public LatLng pt;

        public SuggestionInfo() {
        }
    }
}
