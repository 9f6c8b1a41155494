package com.albevo.wave_iptv.update.logic;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.api.IdAPI;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.update.model.EPGProcessingResult;
import com.albevo.wave_iptv.update.model.EPGProgressCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateServiceLogic {

    private final AppDatabase db;
    private final IdAPI api;
    private final ExecutorService dbExecutor;
    private final long activePlaylistId;

    public interface Callback {
        boolean shouldContinue();
        void onStatus(String status, int percent);
        void onComplete(boolean success, String reason);
    }

    /**
     * Downloads or reuses the cached EPG file, then parses it and inserts programmes within ±7
     * days of now in batches of 2000, for the active playlist. startPosition counts in-window
     * programmes already handled by an earlier run; that many are skipped here. Interrupted
     * results keep the cache file so a later call with startPosition > 0 can resume without
     * downloading again. Failure and success results delete it.
     */
    public EPGProcessingResult updateEPGOptimizedWithChunking(
            int startPosition, 
            long totalExpected, 
            EPGProgressCallback progressCallback, 
            Callback callback) {

        long startTime = System.currentTimeMillis();
        // A one-element array, so the insert lambdas can add to the count from the executor
        // threads.
        int[] insertedCount = {0};

        try {
            callback.onStatus("Préparation EPG...", 80);
            Log.d("UpdateServiceLogic", "⏳ [Logic] Début EPG avec chunking - reprise depuis: " + startPosition + " programmes");

            // 7 days in milliseconds is 7 × 24 × 60 × 60 × 1000 = 604,800,000.
            long timeWindow = 7L * 24 * 60 * 60 * 1000; // ±7 jours
            long beforeTime = System.currentTimeMillis() - timeWindow;
            long afterTime = System.currentTimeMillis() + timeWindow;

            callback.onStatus("Nettoyage EPG...", 80);
            cleanupOldEPG();

            callback.onStatus("Téléchargement EPG...", 81);
            Log.d("UpdateServiceLogic", "📥 Début du téléchargement EPG depuis l'API...");
            File epgCacheFile = getEpgCacheFile();
            
            // Nouveau départ: le cache précédent n'est plus valable
            if (startPosition <= 0) {
                clearCachedEpgDownload();
            }

            // The cached file is reused only when resuming and the cache check accepts it.
            // Otherwise a new download replaces it.
            if (startPosition > 0 && isCachedEpgDownloadUsable(epgCacheFile)) {
                Log.d("UpdateServiceLogic", "♻️ Réutilisation du cache EPG existant (" + (epgCacheFile.length() / 1024 / 1024) + "MB)");
            } else {
                // Préférer l'URL EPG custom de la playlist active, sinon l'API.
                Log.d("UpdateServiceLogic", "📥 Détermination de la source EPG (Logic)...");
                InputStream epgStream;
                try {
                    PlaylistEntity activePlaylist = db.playlistDao().getPlaylistById(activePlaylistId);
                    if (activePlaylist != null && activePlaylist.getEpgUrl() != null && !activePlaylist.getEpgUrl().trim().isEmpty()) {
                        String epgUrlToUse = activePlaylist.getEpgUrl().trim();
                        Log.d("UpdateServiceLogic", "📥 EPG custom détectée (Logic): " + epgUrlToUse);
                        epgStream = openEpgInputStreamWithRedirects(epgUrlToUse);
                    } else if (api != null) {
                        Log.d("UpdateServiceLogic", "📥 Pas d'EPG custom - utilisation API optimisée (Logic)");
                        epgStream = api.getEPGOptimized().get();
                    } else {
                        Log.e("UpdateServiceLogic", "❌ Aucune source EPG disponible (Logic)");
                        clearCachedEpgDownload();
                        return EPGProcessingResult.failure("Aucune source EPG disponible");
                    }
                } catch (Exception ex) {
                    Log.e("UpdateServiceLogic", "❌ Erreur lors de l'ouverture du flux EPG (Logic)", ex);
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Erreur flux EPG: " + ex.getMessage());
                }
                
                Log.d("UpdateServiceLogic", "📥 Source EPG (Logic): " + (epgStream != null ? "OK" : "NULL"));
                
                if (epgStream == null) {
                    Log.e("UpdateServiceLogic", "❌ Flux EPG null (Logic)");
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Flux EPG null");
                }

                // Téléchargement streamé vers un fichier temporaire, puis déplacé vers le cache
                File tempFile = File.createTempFile("epg_download_", ".xml", getEpgCacheDirectory());
                try {
                    try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        byte[] buffer = new byte[16384];
                        long lastProgressPing = System.currentTimeMillis();
                        InputStream workingStream;
                        try {
                            // Détection GZIP via le magic number 1F 8B
                            PushbackInputStream pushback = new PushbackInputStream(epgStream, 2);
                            workingStream = pushback;
                            byte[] magic = new byte[2];
                            int magicRead = workingStream.read(magic);
                            if (magicRead > 0) {
                                // The sniffed bytes are pushed back so the copy below, or the GZIP
                                // decoder, still sees the stream from its first byte. The pushback
                                // buffer size of 2 matches the most that can be unread here.
                                pushback.unread(magic, 0, magicRead);
                            }
                            boolean isGzip = magicRead == 2
                                && ((magic[0] & 0xff) | ((magic[1] & 0xff) << 8)) == 0x8B1F;
                            if (isGzip) {
                                workingStream = new GZIPInputStream(workingStream);
                            }
                            if (isGzip) {
                                Log.d("UpdateServiceLogic", "📦 (Logic) EPG GZIP détecté - décompression");
                            }
                        } catch (Exception gzipError) {
                            Log.w("UpdateServiceLogic", "⚠️ (Logic) Échec détection GZIP - lecture brute", gzipError);
                            workingStream = epgStream;
                        }

                        long totalBytesRead = 0;
                        int bytesRead;
                        while ((bytesRead = workingStream.read(buffer)) != -1) {
                            if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                                Log.d("UpdateServiceLogic", "📊 EPG download interrupted - will resume");
                                try { workingStream.close(); } catch (Exception ignored) {}
                                // Interrupted before any programme was parsed, so the result
                                // reports 0 processed. The partial temp file is removed by the
                                // finally block below.
                                return EPGProcessingResult.interrupted(0, insertedCount[0], "Download interrupted");
                            }
                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            
                            // Mise à jour de progression (toutes les 500ms)
                            long now = System.currentTimeMillis();
                            if (now - lastProgressPing > 500) {
                                callback.onStatus("Téléchargement EPG: " + (totalBytesRead / 1024) + "KB", 82);
                                lastProgressPing = now;
                            }
                        }
                        try { workingStream.close(); } catch (Exception ignored) {}
                    }
                    try { epgStream.close(); } catch (Exception ignored) {}

                    // renameTo can fail, for example across file systems, so the file is copied
                    // instead. The temp file is then deleted, or queued for deletion on exit.
                    boolean persisted = tempFile.renameTo(epgCacheFile);
                    if (!persisted) {
                        try {
                            copyFile(tempFile, epgCacheFile);
                        } finally {
                            if (tempFile.exists() && !tempFile.delete()) {
                                tempFile.deleteOnExit();
                            }
                        }
                        persisted = true;
                    }
                    if (!persisted) {
                        Log.e("UpdateServiceLogic", "❌ Impossible de persister le téléchargement EPG sur disque");
                        clearCachedEpgDownload();
                        return EPGProcessingResult.failure("Erreur de persistance EPG");
                    }
                } finally {
                    // Whatever the outcome, the temp file does not outlive the download attempt.
                    if (tempFile.exists() && !tempFile.delete()) {
                        tempFile.deleteOnExit();
                    }
                }

                // The cache is marked ready only after the whole stream has been written and moved
                // into place. An interrupted download returns before this point.
                markCachedEpgDownloadReady();
                Log.d("UpdateServiceLogic", "✅ EPG download completed: " + epgCacheFile.length() / 1048576L + "MB");
            }

            // Le cache est supprimé en sortie sauf s'il doit servir à une reprise
            boolean keepCachedFile = true;
            try {
                // An empty or missing file, whether downloaded or reused, counts as a failure, and
                // the cache state is cleared.
                if (epgCacheFile == null || !epgCacheFile.exists() || epgCacheFile.length() == 0L) {
                    Log.e("UpdateServiceLogic", "❌ Fichier EPG introuvable après téléchargement");
                    keepCachedFile = false;
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Fichier EPG introuvable");
                }

                callback.onStatus("Traitement EPG...", 85);
                int processedCount = 0;
                try (FileInputStream fileInput = new FileInputStream(epgCacheFile);
                     BufferedInputStream input = new BufferedInputStream(fileInput)) {
                    // Ignorer le BOM UTF-8 éventuel
                    input.mark(3);
                    byte[] bom = new byte[3];
                    int bomRead = input.read(bom, 0, 3);
                    if (bomRead != 3 || bom[0] != (byte) 0xEF || bom[1] != (byte) 0xBB || bom[2] != (byte) 0xBF) {
                        input.reset();
                    }

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(false);
                    XmlPullParser parser = factory.newPullParser();
                    try {
                        // Turns off DOCTYPE processing. Some parsers do not support this feature,
                        // so a failure is only logged and parsing goes on.
                        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                    } catch (Exception featureError) {
                        Log.w("UpdateServiceLogic", "Could not disable DOCTYPE processing (not critical): " + featureError.getMessage());
                    }
                    // The XML is always decoded as UTF-8, whatever encoding the document declares.
                    parser.setInput(new InputStreamReader(input, "UTF-8"));

                    ArrayList<EPGEntity> batch = new ArrayList<>(2000);
                    int eventType = parser.getEventType();
                    long lastMemoryCheck = System.currentTimeMillis();
                    long lastStatusUpdate = System.currentTimeMillis();
                    long lastProgressUpdate = System.currentTimeMillis();
                    AtomicInteger pendingBatches = new AtomicInteger(0);
                    Log.i("UpdateServiceLogic", "📊 EPG processing started - resume from: " + startPosition + " programs");

                    EPGEntity currentProgram = null;
                    int batchCount = 0;
                    int skippedFuture = 0;
                    int skippedOld = 0;
                    int skippedResume = 0;
                    boolean inTv = false;

                    while (eventType != XmlPullParser.END_DOCUMENT
                            && callback.shouldContinue() && progressCallback.shouldContinue(startTime)) {
                        try {
                            String name = parser.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if ("tv".equals(name)) {
                                    inTv = true;
                                } else if (inTv && "programme".equals(name)) {
                                    String startAttr = parser.getAttributeValue(null, "start");
                                    String stopAttr = parser.getAttributeValue(null, "stop");
                                    long programStart = parseEPGDate(startAttr);
                                    long programStop = parseEPGDate(stopAttr);
                                    // The window test is an overlap check: a programme counts if
                                    // it ends after beforeTime and starts before afterTime. For
                                    // that reason a programme that began 8 days ago but is still
                                    // running is kept.
                                    if (programStop >= beforeTime && programStart <= afterTime) {
                                        // The resume offset counts only programmes inside the time
                                        // window, in document order. A resumed run must therefore
                                        // use the same file and a matching window for the skipped
                                        // ones to line up. processedCount includes these skipped
                                        // programmes, so the count it reports stays absolute.
                                        if (processedCount < startPosition) {
                                            // Reprise: sauter les programmes déjà traités
                                            skippedResume++;
                                            processedCount++;
                                            // Skips the whole programme element. Depth starts at 1
                                            // for the programme START_TAG already consumed and
                                            // drops to 0 on its matching END_TAG, so nested title
                                            // and desc tags are passed over too.
                                            int depth = 1;
                                            while (depth > 0) {
                                                eventType = parser.next();
                                                if (eventType == XmlPullParser.START_TAG) {
                                                    depth++;
                                                    continue;
                                                }
                                                if (eventType == XmlPullParser.END_TAG) {
                                                    depth--;
                                                }
                                            }
                                            // The continue bypasses parser.next() at the end of
                                            // the loop, because the skip loop already left the
                                            // parser on the programme END_TAG. That END_TAG is
                                            // then seen with currentProgram null, so it adds
                                            // nothing to the batch.
                                            continue;
                                        }
                                        currentProgram = new EPGEntity();
                                        currentProgram.setChannel(parser.getAttributeValue(null, "channel"));
                                        currentProgram.setStart(startAttr);
                                        currentProgram.setStop(stopAttr);
                                        currentProgram.setPlaylistId(activePlaylistId);
                                        currentProgram.setEmpty(false);
                                        // The difference in milliseconds is turned into whole
                                        // minutes, rounded toward zero. For example, a stop
                                        // 5,400,000 ms after the start gives 90.
                                        currentProgram.durationMinutes = (int) ((programStop - programStart) / 60000L);
                                    } else {
                                        // Hors fenêtre: compter puis sauter le programme
                                        if (programStop < beforeTime) {
                                            skippedOld++;
                                        } else {
                                            skippedFuture++;
                                        }
                                        int depth = 1;
                                        while (depth > 0) {
                                            eventType = parser.next();
                                            if (eventType == XmlPullParser.START_TAG) {
                                                depth++;
                                                continue;
                                            }
                                            if (eventType == XmlPullParser.END_TAG) {
                                                depth--;
                                            }
                                        }
                                        continue;
                                    }
                                } else if (currentProgram != null) {
                                    if ("title".equals(name)) {
                                        // nextText() reads the text content and leaves the parser
                                        // on the title END_TAG. The shared parser.next() then
                                        // moves past it.
                                        currentProgram.setTitle(parser.nextText());
                                    } else if ("desc".equals(name)) {
                                        currentProgram.setDesc(parser.nextText());
                                    }
                                }
                            } else if (eventType == XmlPullParser.END_TAG
                                    && "programme".equals(name) && currentProgram != null) {
                                batch.add(currentProgram);
                                currentProgram = null;
                                batchCount++;
                                processedCount++;
                                long now = System.currentTimeMillis();

                                // The memory check runs every 5000 programmes, or after 30 s
                                // without one. Above 80% of the heap limit it only logs and pauses
                                // for 50 ms; the parsing itself continues unchanged.
                                if (processedCount % 5000 == 0 || now - lastMemoryCheck > 30000L) {
                                    lastMemoryCheck = now;
                                    Runtime runtime = Runtime.getRuntime();
                                    double usedMemory = runtime.totalMemory() - runtime.freeMemory();
                                    double maxMemory = runtime.maxMemory();
                                    Log.d("UpdateServiceLogic", String.format("Mémoire utilisée: %.2f MB / %.2f MB (%.1f%%)",
                                            usedMemory / 1048576.0, maxMemory / 1048576.0, 100.0 * usedMemory / maxMemory));
                                    if (usedMemory > maxMemory * 0.8) {
                                        Log.d("UpdateServiceLogic", "🧹 Nettoyage mémoire préventif EPG...");
                                        try {
                                            Thread.sleep(50L);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }

                                if (now - lastStatusUpdate > 1000L) {
                                    lastStatusUpdate = now;
                                    callback.onStatus("Traitement EPG: " + processedCount + " programmes",
                                            Math.min(processedCount, 240000) / 16000 + 85);
                                }

                                if (now - lastProgressUpdate > 5000L) {
                                    lastProgressUpdate = now;
                                    progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                                }

                                if (batchCount >= 2000) {
                                    // The chunk is copied before batch is cleared, so the async
                                    // insert task owns its own list while parsing keeps refilling
                                    // batch.
                                    ArrayList<EPGEntity> chunk = new ArrayList<>(batch);
                                    batch.clear();
                                    batchCount = 0;

                                    // Limiter le nombre de lots en attente d'insertion
                                    while (pendingBatches.get() >= 3
                                            && callback.shouldContinue() && progressCallback.shouldContinue(startTime)) {
                                        try {
                                            Thread.sleep(20L);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            keepCachedFile = false;
                                            clearCachedEpgDownload();
                                            // An interrupt while waiting for queue space discards
                                            // the cache, so the next run starts from scratch
                                            // instead of resuming.
                                            return EPGProcessingResult.failure("Interrupted");
                                        }
                                    }

                                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                                        Log.i("UpdateServiceLogic", "⏰ EPG interrompu de manière contrôlée - sauvegarde finale");
                                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                                "Controlled interruption at " + processedCount + " programs");
                                    }

                                    // The counter is raised before submit, and every path through
                                    // insertTask lowers it in finally. That includes the early
                                    // return and the inline fallback, so the wait loops below
                                    // always drain.
                                    pendingBatches.incrementAndGet();
                                    int chunkSize = chunk.size();
                                    // Insertion asynchrone du lot sur l'executor DB
                                    Runnable insertTask = () -> {
                                        try {
                                            // A chunk queued before a stop request is dropped
                                            // without inserting. Its programmes are then not added
                                            // to insertedCount.
                                            if (!callback.shouldContinue()) {
                                                return;
                                            }
                                            insertEpgBatchWithRetry(chunk);
                                            insertedCount[0] += chunkSize;
                                        } catch (Exception insertError) {
                                            Log.e("UpdateServiceLogic", "❌ Erreur insertion batch EPG (" + chunkSize + " programmes)", insertError);
                                        } finally {
                                            pendingBatches.decrementAndGet();
                                        }
                                    };
                                    try {
                                        dbExecutor.submit(insertTask);
                                    } catch (RejectedExecutionException rejected) {
                                        Log.w("UpdateServiceLogic", "⚠️ DB executor indisponible, insertion de secours sur le thread courant", rejected);
                                        // If the executor refuses the task, it runs on the parsing
                                        // thread instead, so the chunk is still inserted and the
                                        // counter is still lowered.
                                        insertTask.run();
                                    }
                                }
                            }
                            eventType = parser.next();
                        } catch (Exception elementError) {
                            Log.e("UpdateServiceLogic", "❌ Error processing EPG element", elementError);
                            eventType = parser.next();
                        }
                    }

                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                "Interrupted during parsing at " + processedCount + " programs");
                    }

                    // Traiter le dernier lot
                    if (!batch.isEmpty()) {
                        // The last partial batch is inserted on the calling thread, and its
                        // failure is only logged. The run can still report success with fewer
                        // inserted programmes.
                        ArrayList<EPGEntity> finalBatch = new ArrayList<>(batch);
                        try {
                            Log.v("UpdateServiceLogic", "💾 Insertion batch final EPG: " + finalBatch.size() + " programmes");
                            insertEpgBatchWithRetry(finalBatch);
                            insertedCount[0] += finalBatch.size();
                            Log.d("UpdateServiceLogic", "[EPG] Final batch inserted successfully: " + finalBatch.size() + " programs");
                        } catch (Exception finalBatchError) {
                            Log.e("UpdateServiceLogic", "[EPG] ❌ CRITICAL ERROR inserting final batch (" + finalBatch.size() + " programs)", finalBatchError);
                        }
                    }

                    // Attendre la fin des insertions en cours
                    while (pendingBatches.get() > 0 && callback.shouldContinue()) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }

                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                "Interrupted during finalization");
                    }

                    Log.i("UpdateServiceLogic", String.format("📊 EPG updated: %d programs inserted, %d skipped (old), %d skipped (future), %d skipped (resume)",
                            insertedCount[0], skippedOld, skippedFuture, skippedResume));
                } catch (Exception parseError) {
                    Log.e("UpdateServiceLogic", "❌ Error parsing EPG XML", parseError);
                    keepCachedFile = false;
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("XML parsing error: " + parseError.getMessage());
                }

                Log.d("UpdateServiceLogic", "✅ [Logic] updateEPGOptimizedWithChunking() terminé avec succès");
                keepCachedFile = false;
                clearCachedEpgDownload();
                return EPGProcessingResult.success(processedCount, insertedCount[0], "EPG updated successfully");
            } finally {
                // The finally block deletes the cache file whenever keepCachedFile was cleared.
                // deleteOnExit is the fallback when the delete fails.
                if (!keepCachedFile && epgCacheFile != null && epgCacheFile.exists() && !epgCacheFile.delete()) {
                    epgCacheFile.deleteOnExit();
                }
            }

        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "❌ [Logic] updateEPGOptimizedWithChunking() ÉCHEC", e);
            callback.onStatus("Erreur EPG: " + e.getMessage(), 80);
            clearCachedEpgDownload();
            return EPGProcessingResult.failure("Exception: " + e.getMessage());
        }
    }

}
