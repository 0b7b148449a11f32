/*
 * Holds shared query settings behind a lazily created singleton: a bitmask filter of media kinds,
 * a search string, and a result limit that defaults to 500.
 */
package com.welvavik.mobile.mediaplayer.data;

public class QueryOption {
    /**
     * Static, so every instance and the static getter share one filter value.
     */
    static int filter;

    String searchString = "";

    public static final int FilterAll = 0;
    public static final int FilterVideo =  ( 1 << 0 );
    public static final int FilterMusic =  ( 1 << 1 );
    public static final int FilterPhoto =  ( 1 << 2 );

    public int queryMax = 500;

    private static volatile QueryOption instance = null;

    /**
     * Double-checked locking on the volatile field creates a single instance. Every call then
     * resets the filter to FilterAll, so filters have to be added after fetching the instance.
     */
    public static QueryOption getInstance() {

        if (instance == null) {
            synchronized (QueryOption.class) {
                if (instance == null) {
                    instance = new QueryOption();
                }
            }
        }
        instance.setFilter(QueryOption.FilterAll);
        return instance;
    }

    public int getQueryMax(){
        return queryMax;
    }

    public void setQueryMax(int max){
        queryMax = max;
    }

    public String getSearchString(){
        return searchString;
    }

    public void setSearchString(String searchStr){
        searchString = searchStr;
    }

    public void setFilter(int newFilter) {
        this.filter = newFilter;
    }

    public static int getFilter() {
        return filter;
    }

    public void resetFilter() { this.filter = FilterAll; }

    /**
     * ORs bits into the filter; for example, adding FilterVideo (1) and then FilterPhoto (4) after
     * a reset gives 5.
     */
    public void addFilter(int filter)
    {
        QueryOption.filter |= filter;
    }
}
