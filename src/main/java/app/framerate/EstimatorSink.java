/*
 * Connects the estimator to the controller: positive samples are forwarded as Estimator candidates
 * while the controller enables the estimator. Raw values are snapped with snapToStandardRate's
 * second argument set to false, while the decoder-counter path in AutoFramerateTask passes true.
 */
package app.framerate;

/**
 * Forwards estimator framerate samples to the controller and snaps raw values to standard rates.
 */
public final class EstimatorSink implements FramerateSink, FramerateConverter {

    public final FramerateController controller;

    public EstimatorSink(FramerateController controller) {
        this.controller = controller;
    }

    @Override
    public void reportFramerate(float framerate) {
        FramerateController controller = this.controller;
        // Zero and negative samples are dropped before the enabled check.
        if (!(framerate <= 0f)) {
            if (controller.isEstimatorEnabled()) {
                controller.onFrameRateCandidate("Estimator", framerate);
            }
        }
    }

    @Override
    public float convert(float rawValue) {
        return FramerateController.snapToStandardRate(rawValue, false);
    }
}
