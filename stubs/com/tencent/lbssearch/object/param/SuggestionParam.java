package com.tencent.lbssearch.object.param;

/**
 * Stand-in for the Tencent search SDK's SuggestionParam: a place suggestion request.
 */
public class SuggestionParam {
    public String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
