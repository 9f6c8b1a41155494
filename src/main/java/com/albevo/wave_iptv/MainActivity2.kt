package com.albevo.wave_iptv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.core.content.edit
import androidx.fragment.app.commit
import app.update2.UpdateRepository
import com.albevo.wave_iptv.viewmodels.NavigationViewModel

/**
 * Activité principale de l'application.
 * Elle héberge l'interface de navigation par guide de programme (EPG).
 *
 * Ses responsabilités sont :
 * - Afficher le conteneur pour le `EpgFragment`.
 * - Recevoir et analyser les intentions (`Intent`) pour afficher une vue spécifique
 * (par exemple, directement sur le guide EPG pour une chaîne donnée).
 * - Communiquer les instructions de navigation au `EpgFragment` via un `NavigationViewModel`.
 */
class MainActivity2 : BaseActivity() {

    /**
     * ViewModel partagé pour gérer l'état de la navigation.
     * Il sert de messager pour envoyer des instructions (ex: "afficher ce programme")
     * depuis cette activité vers le `EpgFragment`.
     */
    private val navigationViewModel: NavigationViewModel by viewModels()

    /**
     * Méthode appelée à la création de l'activité.
     *
     * @param savedInstanceState Si l'activité est recréée après une destruction,
     * cet objet contient l'état précédemment sauvegardé.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main2)
        // Traité avant l'ajout du fragment: la cible est publiée dans le ViewModel, qui la
        // conserve jusqu'à ce que EpgFragment l'observe.
        handleIntent(intent)

        // On ajoute le fragment principal uniquement si l'activité est créée pour la première fois.
        if (savedInstanceState == null) {
            // Après recréation, le FragmentManager restaure déjà le fragment; en ajouter un autre
            // créerait un doublon dans le conteneur.
            supportFragmentManager.commit {
                add(R.id.fragment_container, EpgFragment())
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        // Le drapeau n'est remis à false que hors mise à jour; sinon la base reste marquée comme
        // utilisée.
        UpdateRepository.getInstance(applicationContext).let { manager ->
                if (!manager.updateState.value.isRunning) {
                // Libérer la base de données seulement quand la mise à jour est terminée
                    getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit {
                        putBoolean("db_in_use_by_ui", false)
                    }
                android.util.Log.d("MainActivity2", "Liberation de la reference a la base de donnees")
            } else {
                android.util.Log.d("MainActivity2", "Mise a jour en cours - conservation de la base de donnees")
            }
        }
    }

    /**
     * Appelée lorsque l'activité reçoit une nouvelle instruction (Intent) alors qu'elle est déjà en cours d'exécution.
     *
     * @param intent La nouvelle instruction reçue.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Il est important de mettre à jour l'intent de l'activité avec la nouvelle valeur.
        // Cela permet à getIntent() de toujours retourner l'intent le plus récent.
        setIntent(intent)
        // On traite cette nouvelle instruction immédiatement.
        handleIntent(intent)
    }
    
    /**
     * Réapplique les réglages d'affichage à chaque démarrage, seulement si le conteneur héberge
     * bien un EpgFragment.
     */
    override fun onStartHook() {
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
            if (it is EpgFragment) {
                it.applyDisplaySettings()
            }
        }
    }

    /**
     * Fonction centrale pour analyser une instruction (`Intent`) et décider quoi faire.
     * Elle extrait les informations (ID de chaîne, de groupe, etc.) de l'intent et, si nécessaire,
     * les envoie au ViewModel pour que le `EpgFragment` puisse les traiter.
     *
     * @param intent L'instruction à analyser.
     */
    fun handleIntent(intent: Intent?) {
        // Vérifie si l'intent contient des données et, surtout, la commande "naviguer vers l'EPG".
        if (intent == null) return
        // Seule la valeur exacte "epg" déclenche la navigation; tout autre intent est ignoré.
        if ("epg" == intent.getStringExtra("navigateTo")) {
            val warmStartupEpg = intent.getBooleanExtra("extraWarmStartupEpg", false)
            Log.d("MainActivity2", "handleIntent: Recu instruction de naviguer vers EPG.")

            // Récupère les identifiants de la chaîne, du groupe et de la playlist à afficher.
            val channelId = intent.getIntExtra("targetChannelId", -1)
            val groupId = intent.getLongExtra("targetGroupId", -1L)
            val playlistId = intent.getLongExtra("targetPlaylistId", -1L)
            Log.d("MainActivity2", "handleIntent: IDs cibles recus - Channel=$channelId, Group=$groupId, Playlist=$playlistId")

            // En préchauffe, la cible n'est pas publiée dans le ViewModel, pour éviter qu'elle
            // soit traitée deux fois.
            if (warmStartupEpg) {
                Log.d("MainActivity2", "handleIntent: mode prechauffe startup actif, la cible sera consommee directement par EpgFragment.")
                return
            }

            // Le ViewModel valide les identifiants avant de publier la cible pour le `EpgFragment`.
            navigationViewModel.setEpgTarget(channelId, groupId, playlistId)
        }
    }
}
