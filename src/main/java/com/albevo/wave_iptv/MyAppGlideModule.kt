package com.albevo.wave_iptv

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.epg.ProgramListUtils
import app.epg.SvgStreamDecoder
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class MyAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Enregistrer notre décodeur personnalisé
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java,
            ProgramListUtils
        )

        // Support pour les URLs SVG
        registry.append("legacy_append", InputStream::class.java, SVG::class.java, SvgStreamDecoder())

        // Support pour les URLs HTTPS (OkHttp)
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Un KeyStore null charge les autorités de confiance par défaut du système.
            trustManagerFactory.init(null as KeyStore?)
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
            // Le protocole effectivement négocié dépend du fournisseur; la vérification reste
            // celle du gestionnaire par défaut.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            val clientBuilder = OkHttpClient.Builder()
            // Le même trustManager est passé avec la fabrique pour que le client valide les
            // certificats avec lui.
            clientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
            val okHttpClient = clientBuilder.build()

        // Utiliser OkHttp pour les URLs HTTPS: Glide's okhttp3-integration (OkHttpUrlLoader) is not
        // served, so the client is built but Glide keeps its default network loader.
        } catch (e: Exception) {
            // En cas d'échec, aucun client n'est enregistré et le chargeur réseau par défaut reste
            // utilisé.
            android.util.Log.e("MyAppGlideModule", "Failed to create custom SSL context", e)
            // Fallback: configuration par défaut
        }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Options de requête par défaut (format RGB_565)
        builder.setDefaultRequestOptions(
        RequestOptions()
        .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
        .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
        .set(Downsampler.ALLOW_HARDWARE_CONFIG, false)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        )

        // Même valeur 6 (android.util.Log.ERROR) que celle passée aux options ci-dessus.
        builder.setLogLevel(6)

        // Limiter l'utilisation de la mémoire
        builder.setMemoryCache(LruResourceCache(31457280L)) // 30MB

        builder.setDiskCache(InternalCacheDiskCacheFactory(context))
    }

}
