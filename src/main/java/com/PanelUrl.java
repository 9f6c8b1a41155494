package com;

/**
 * Where PanelManager fetches the portal list ({"portals":[{"name":..,"url":..}]}). The host is not
 * known: there is no built-in address; set it with the system property {@code wave.panel.url}.
 * Left empty, the fetch fails and the portal spinner stays as it is.
 */
public final class PanelUrl {
    public static final String API_URL = System.getProperty("wave.panel.url", "");

    private PanelUrl() {
    }
}
