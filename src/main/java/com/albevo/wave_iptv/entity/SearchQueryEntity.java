package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * A search a user ran, with its result count and the screen it came from (table search_queries).
 */
public class SearchQueryEntity {

    public long id;
    public long userId;
    public String query;
    public Date searchDate;
    public int resultCount;
    public String originScreen;

    public SearchQueryEntity() {}
}
