/*
 * Handles one loaded batch during a content update. Mode 0 hands it to
 * UpdateService.processSeriesBatch, and any other mode hands it to processVodBatch. The processor
 * holds references to collections and counters supplied by its creator and passes all of them on
 * every call, so id sets, pending lists and counts carry from one batch to the next. A batch is
 * dropped when the service says to stop, and a false processing result becomes a RuntimeException
 * thrown out of onBatchLoaded.
 */
package app.epg;

import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import app.api.BatchAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class UpdateBatchProcessor implements BatchAction {
    public final int mode;
    public final UpdateService service;
    public final HashMap seriesNames;
    public final Map vodNames;
    public final HashMap validBaseIds;
    public final HashSet ssids;
    public final HashSet serieIds;
    public final HashSet vodIds;
    public final ArrayList series;
    public final ArrayList episodes;
    public final ArrayList epProgress;
    /**
     * Arrays are shared by reference, so any count the service stores in them persists across
     * batches and is seen by every holder of the same array.
     */
    public final int[] vodProcessed;
    public final int[] seriesProcessed;
    public final int[] episodesProcessed;
    /**
     * limits[0] serves here as a floor for the batch argument passed on, and no other slot is read
     * in this class.
     */
    public final int[] limits;
    public final int chunkSize;
    public final ContentHashDao contentHashDao;
    /**
     * A second UpdateService reference is forwarded to the processing call, while database,
     * playlistId and userId are read from service instead.
     */
    public final UpdateService callbackService;

    public UpdateBatchProcessor(UpdateService updateService, HashMap map, Map map2, HashMap map3, HashSet hashSet, HashSet hashSet2, HashSet hashSet3, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, int[] iArr, int[] iArr2, int[] iArr3, int[] iArr4, int i2, ContentHashDao contentHashDao, UpdateService updateService2, int i3) {
        this.mode = i3;
        this.service = updateService;
        this.seriesNames = map;
        this.vodNames = map2;
        this.validBaseIds = map3;
        this.ssids = hashSet;
        this.serieIds = hashSet2;
        this.vodIds = hashSet3;
        this.series = arrayList;
        this.episodes = arrayList2;
        this.epProgress = arrayList3;
        this.vodProcessed = iArr;
        this.seriesProcessed = iArr2;
        this.episodesProcessed = iArr3;
        this.limits = iArr4;
        this.chunkSize = i2;
        this.contentHashDao = contentHashDao;
        this.callbackService = updateService2;
    }

    @Override // app.api.BatchAction
    public final void onBatchLoaded(int i2, ArrayList arrayList) {
        switch (this.mode) {
            case 0:
                UpdateService updateService = this.service;
                HashMap seriesNames = this.seriesNames;
                Map vodNames = this.vodNames;
                HashMap validBaseIds = this.validBaseIds;
                HashSet ssids = this.ssids;
                HashSet serieIds = this.serieIds;
                HashSet vodIds = this.vodIds;
                ArrayList series = this.series;
                ArrayList episodes = this.episodes;
                ArrayList epProgress = this.epProgress;
                int[] vodProcessed = this.vodProcessed;
                int[] seriesProcessed = this.seriesProcessed;
                int[] episodesProcessed = this.episodesProcessed;
                int[] limits = this.limits;
                int i3 = this.chunkSize;
                ContentHashDao contentHashDao = this.contentHashDao;
                UpdateService service = this.callbackService;
                // Stopping is silent: the batch is dropped without an error and nothing is
                // processed.
                if (!updateService.shouldContinueUpdate2()) {
                    break;
                } else {
                    try {
                        // Math.max passes the larger of the batch argument and limits[0]; for
                        // example, i2 = 200 with limits[0] = 500 passes 500.
                        if (!updateService.processSeriesBatch(arrayList, seriesNames, vodNames, validBaseIds, ssids, serieIds, vodIds, series, episodes, epProgress, vodProcessed, seriesProcessed, episodesProcessed, limits, Math.max(i2, limits[0]), i3, updateService.database, contentHashDao, service, updateService.playlistId, updateService.userId)) {
                            // A false result means processing stopped, and because the callback
                            // returns void, this is reported as an unchecked exception.
                            throw new RuntimeException("Processing interrupted");
                        }
                    } catch (RuntimeException e) {
                        // Unchecked exceptions, including the one just thrown, pass through
                        // unwrapped. Checked ones are wrapped because this override declares none.
                        throw e;
                    } catch (Exception e2) {
                        throw new RuntimeException(e2);
                    }
                }
                break;
            default:
                UpdateService updateService2 = this.service;
                HashMap seriesNames2 = this.seriesNames;
                Map vodNames2 = this.vodNames;
                HashMap validBaseIds2 = this.validBaseIds;
                HashSet ssids2 = this.ssids;
                HashSet serieIds2 = this.serieIds;
                HashSet vodIds2 = this.vodIds;
                ArrayList series2 = this.series;
                ArrayList episodes2 = this.episodes;
                ArrayList epProgress2 = this.epProgress;
                int[] vodProcessed2 = this.vodProcessed;
                int[] seriesProcessed2 = this.seriesProcessed;
                int[] episodesProcessed2 = this.episodesProcessed;
                int[] limits2 = this.limits;
                int i4 = this.chunkSize;
                ContentHashDao contentHashDao2 = this.contentHashDao;
                UpdateService service2 = this.callbackService;
                // Same flow as the series branch with the same shared state; only the service
                // method called differs.
                if (!updateService2.shouldContinueUpdate2()) {
                    break;
                } else {
                    try {
                        if (!updateService2.processVodBatch(arrayList, seriesNames2, vodNames2, validBaseIds2, ssids2, serieIds2, vodIds2, series2, episodes2, epProgress2, vodProcessed2, seriesProcessed2, episodesProcessed2, limits2, Math.max(i2, limits2[0]), i4, updateService2.database, contentHashDao2, service2, updateService2.playlistId, updateService2.userId)) {
                            throw new RuntimeException("Processing interrupted");
                        }
                    } catch (RuntimeException e3) {
                        throw e3;
                    } catch (Exception e4) {
                        throw new RuntimeException(e4);
                    }
                }
                break;
        }
    }
}
