package app.epg;

// Pas de méthode SAM
public interface Marker8 {}
