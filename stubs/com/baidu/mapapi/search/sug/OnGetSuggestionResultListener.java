// Stand-in for the Baidu map SDK interface OnGetSuggestionResultListener: receives place
// suggestions on the main thread.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
