package model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search index EpgChannelMatcher builds over the XMLTV channels of a playlist's enabled EPG
 * sources: every channel key (sorted), its display / lower-case / match-key forms, lookups by match
 * key and by token, the sources offering each key (best source, label, count) and the playlist
 * channels per tvg id.
 */
public final class IndexMaps {
    public ArrayList<String> channelKeys = new ArrayList<>();
    public HashMap<String, String> displayNames = new HashMap<>();
    public HashMap<String, String> lowerNames = new HashMap<>();
    public HashMap<String, String> matchKeys = new HashMap<>();
    public HashMap<String, String> lowerKeys = new HashMap<>();
    public HashMap matchKeyIndex = new HashMap<>();
    public HashMap tokenIndex = new HashMap<>();
    public HashMap<Long, Integer> sourcePriorities = new HashMap<>();
    public HashMap<Long, String> sourceLabels = new HashMap<>();
    public HashMap sourcesByKey = new HashMap<>();
    public HashMap<String, Integer> sourceCountByKey = new HashMap<>();
    public HashMap<String, Long> bestSourceByKey = new HashMap<>();
    public HashMap<String, String> bestSourceLabelByKey = new HashMap<>();
    public HashMap channelsByTvgId = new HashMap<>();
}
