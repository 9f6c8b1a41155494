/*
 * Turns each suspending MeasurementManager call into a ListenableFuture. Each method starts the
 * call with CoroutineBuilders.async on a scope that ScopeFactory.create builds fresh for that
 * call, using Dispatchers.DEFAULT, and passes the result to CoroutineAdapters.buildFuture. Calls
 * share no state beyond the wrapped manager, and they need no particular order. Only the status
 * and trigger methods override MeasurementApi; the others are added here.
 */
package app.measurement.coroutines

import android.net.Uri
import android.view.InputEvent

import androidx.leanback.widget.CoroutineAdapters

import com.google.common.util.concurrent.ListenableFuture

import coroutines.CoroutineBuilders
import coroutines.Dispatchers
import coroutines.ScopeFactory

import measurement.DeletionRequest
import measurement.MeasurementManager
import measurement.WebSourceRegistrationRequest
import measurement.WebTriggerRegistrationRequest

/**
 * Exposes the suspending [MeasurementManager] calls as [ListenableFuture]s.
 */
class MeasurementFutures(
  private val mMeasurementManager: MeasurementManager
) : MeasurementApi() {

  /**
   * The future completes with the status value the manager returns.
   */
  override fun getMeasurementApiStatus(): ListenableFuture<Int> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.getMeasurementApiStatus()
      }
    )
  }

  /**
   * Returns at once; `trigger` is passed to the manager unchanged once the coroutine runs.
   */
  override fun registerTrigger(trigger: Uri): ListenableFuture<Unit> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.registerTrigger(trigger)
      }
    )
  }

  /**
   * The future completes with Unit once the manager call returns; a failure inside the coroutine
   * is left to the future built by CoroutineAdapters.
   */
  fun deleteRegistrations(deletionRequest: DeletionRequest): ListenableFuture<Unit> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.deleteRegistrations(deletionRequest)
      }
    )
  }


  /**
   * See [MeasurementManager.registerSource]
   */
  fun registerSource(attributionSource: Uri, event: InputEvent?): ListenableFuture<Unit> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.registerSource(attributionSource, event)
      }
    )
  }

  /**
   * See [MeasurementManager.registerWebSource]
   */
  fun registerWebSource(
    request: WebSourceRegistrationRequest
  ): ListenableFuture<Unit> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.registerWebSource(request)
      }
    )
  }

  /**
   * See [MeasurementManager.registerWebTrigger]
   */
  fun registerWebTrigger(request: WebTriggerRegistrationRequest):
      ListenableFuture<Unit> {
    return CoroutineAdapters.buildFuture(
      CoroutineBuilders.async(ScopeFactory.create(Dispatchers.DEFAULT)) {
        mMeasurementManager.registerWebTrigger(request)
      }
    )
  }
}
