package com.albevo.wave_iptv

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.epg.ChannelHistoryManager
import app.epg.ProgramListUtils
import app.epg.SvgStreamDecoder
import com.bumptech.glide.c_2
import com.bumptech.glide.l_2
import e5.r_2
import fi.f_2
import i5.h_2
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import m5.g_2
import menu.ConnectionMenuHolder
import s5.r1_2
import t4.b_2
import v4.a_2
import wd.a0_2
import wd.z_2
import x4.j

class MyAppGlideModule : f_2() {
    override fun L(context: Context, glide: c_2, registry: l_2) {
        // Enregistrer notre décodeur personnalisé
        registry.i(
            r1_2::class.java,
            PictureDrawable::class.java,
            ProgramListUtils
        )

        // Support pour les URLs SVG
        registry.d("legacy_append", InputStream::class.java, r1_2::class.java, SvgStreamDecoder())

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

            val clientBuilder = z_2()
            // Le même trustManager est passé avec la fabrique pour que le client valide les
            // certificats avec lui.
            clientBuilder.c(sslSocketFactory, trustManager)
            val okHttpClient = a0_2(clientBuilder)

        // Utiliser OkHttp pour les URLs HTTPS
        registry.j(b_2(okHttpClient))
        } catch (e: Exception) {
            // En cas d'échec, aucun client n'est enregistré et le chargeur réseau par défaut reste
            // utilisé.
            android.util.Log.e("MyAppGlideModule", "Failed to create custom SSL context", e)
            // Fallback: configuration par défaut
        }
    }

    override fun c(context: Context, builder: com.bumptech.glide.f_2) {
        // Options de requête par défaut (format RGB_565)
        builder.m = ChannelHistoryManager(
        g_2()
        .z(r_2.f, a_2.PREFER_RGB_565)
        .z(h_2.a, a_2.PREFER_RGB_565)
        .z(r_2.i, false)
        .f(j.b),
        6
        )

        // Même valeur 6 que celle passée aux options ci-dessus.
        builder.l = 6

        // Limiter l'utilisation de la mémoire
        builder.f = z4.c_2(31457280L) // 30MB

        builder.i = ConnectionMenuHolder(context, 16)
    }

}
