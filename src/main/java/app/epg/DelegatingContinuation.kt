package app.epg
