package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.metrics.runtime.SmallRyeMetricsRecorder;

/**
 * Creates the metric registries in the container (proxykey132), registers the base and vendor
 * metrics, and stores the /metrics/* and /metrics handlers as proxykey135 and proxykey138, read by
 * initializeRouter.
 */
public class SmallRyeMetricsProcessor$createRoute implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeMetricsProcessor.createRoute");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new SmallRyeMetricsRecorder();
        SmallRyeMetricsRecorder recorder = (SmallRyeMetricsRecorder) arr[0];
        recorder.createRegistries((BeanContainer) context.getValue("proxykey132"));
        recorder.registerBaseMetrics();
        recorder.registerVendorMetrics();
        context.putValue("proxykey135", recorder.handler("/q/metrics"));
        context.putValue("proxykey138", recorder.handler("/q/metrics"));
    }
}
