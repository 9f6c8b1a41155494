/*
 * Lazily resolves one cached lookup, in a mode fixed by the constructor used: kind 0 fetches a
 * trailer key through TmdbApi, and kind 1 resolves ExternalMetadata through
 * TextCache.lookupMetadata. Both paths return an empty result, without touching the cache, when
 * TmdbApi is not in proxy mode or the id is empty. Otherwise each path builds a key from typeKey,
 * id and language and returns a cached hit if there is one. On a miss it fetches with a language
 * fallback and stores the outcome in the matching LruCache of the shared TextCache.
 */
package app.content;

import android.util.LruCache;

import java.util.function.Supplier;

public final class CachedTextSupplier implements Supplier<Object> {
    public final int kind;
    public final TextCache cache;
    public final String text;
    public final String languageTag;
    public final int locale;

    /**
     * Kind 0: the string is the lookup id and the final int is stored in locale, where it selects
     * typeKey and mediaType.
     */
    public CachedTextSupplier(TextCache filmCache, String imdbId, String requestedLanguage, int typeInt) {
        this.kind = 0;
        this.cache = filmCache;
        this.text = imdbId;
        this.languageTag = requestedLanguage;
        this.locale = typeInt;
    }

    /**
     * Kind 1: the argument order differs from the first constructor; the int comes first and is
     * still stored in locale, and the string goes to text.
     */
    public CachedTextSupplier(TextCache serieCache, int episodeNumber, String seriesId, String requestedLanguage) {
        this.kind = 1;
        this.cache = serieCache;
        this.locale = episodeNumber;
        this.text = seriesId;
        this.languageTag = requestedLanguage;
    }

    @Override
    public final Object get() {
        // Only 0 takes the trailer branch; any other kind falls to the metadata branch.
        switch (this.kind) {
            case 0: {
                LruCache trailerCache = this.cache.filmCache;
                if (!app.api.TmdbApi.isProxyMode()) {
                    return "";
                }

                String referenceId = this.text;
                if (android.text.TextUtils.isEmpty(referenceId)) {
                    return "";
                }

                // Trimming lets ids that differ only by surrounding spaces share one cache key and
                // one fetch.
                String normalizedId = referenceId.trim();

                String lang = this.languageTag;
                // Only null falls back to the device locale; an empty tag stays empty, so the key
                // ends in "|" and the en-US retry below is skipped.
                if (lang == null) {
                    lang = java.util.Locale.getDefault().toLanguageTag();
                }

                // For id " tt1 " and language fr-FR the key is typeKey(locale) + "|tt1|fr-FR".
                String cacheKey = app.remotesync.HashUtils.typeKey(this.locale) + "|" + normalizedId + "|" + lang;
                String cachedTrailer = (String) app.content.TextCache.getCached(trailerCache, cacheKey);
                if (cachedTrailer != null) {
                    return cachedTrailer;
                }

                String trailerForLanguage = app.api.TmdbApi.fetchTrailerKey(normalizedId, app.remotesync.HashUtils.mediaType(this.locale), lang);
                // The fallback goes from the requested language to en-US, skipped when the request
                // was already en-US (any case) or empty, and finally to a call with no language.
                if (android.text.TextUtils.isEmpty(trailerForLanguage) && !android.text.TextUtils.isEmpty(lang) && !"en-US".equalsIgnoreCase(lang)) {
                    trailerForLanguage = app.api.TmdbApi.fetchTrailerKey(normalizedId, app.remotesync.HashUtils.mediaType(this.locale), "en-US");
                }
                if (android.text.TextUtils.isEmpty(trailerForLanguage)) {
                    trailerForLanguage = app.api.TmdbApi.fetchTrailerKey(normalizedId, app.remotesync.HashUtils.mediaType(this.locale), null);
                }
                String result = trailerForLanguage != null ? trailerForLanguage : "";
                // An empty outcome is cached as "" too, so later calls return it from the cache
                // instead of fetching again while the entry is served.
                trailerCache.put(cacheKey, new app.content.CacheEntry(result, System.currentTimeMillis()));
                return trailerForLanguage != null ? trailerForLanguage : "";
            }
            default: {
                LruCache metadataCache = this.cache.serieCache;
                if (!app.api.TmdbApi.isProxyMode()) {
                    return new app.content.ExternalMetadata(null, null, null, null, null);
                }

                // If the normalised id is empty, an all-null ExternalMetadata is returned and
                // nothing is cached.
                String title = app.content.TextCache.nullIfBlankOrZero(this.text);
                if (android.text.TextUtils.isEmpty(title)) {
                    return new app.content.ExternalMetadata(null, null, null, null, null);
                }

                String finalLang = this.languageTag;
                // Unlike the trailer branch, an empty tag also falls back to the device locale
                // here.
                if (android.text.TextUtils.isEmpty(finalLang)) {
                    finalLang = java.util.Locale.getDefault().toLanguageTag();
                }

                String resolverCacheKey = app.remotesync.HashUtils.typeKey(this.locale) + "|" + title + "|" + finalLang;
                app.content.ExternalMetadata cachedData = (app.content.ExternalMetadata) app.content.TextCache.getCached(metadataCache, resolverCacheKey);
                if (cachedData != null) {
                    return cachedData;
                }

                app.content.ExternalMetadata d = app.content.TextCache.lookupMetadata(this.locale, title, finalLang);
                // There is only one retry, in en-US, and only when the first result has no data;
                // there is no language-less attempt.
                if (!d.hasData() && !"en-US".equalsIgnoreCase(finalLang)) {
                    d = app.content.TextCache.lookupMetadata(this.locale, title, "en-US");
                }

                // The result is cached whether or not hasData() is true, so a miss is not looked
                // up again while the entry is served.
                metadataCache.put(resolverCacheKey, new app.content.CacheEntry(d, System.currentTimeMillis()));
                return d;
            }
        }
    }
}
