package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownListener;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessListener;

import java.util.List;

/**
 * Hands the graceful shutdown filter that finalizeRouter stored as proxykey142, and the readiness
 * listener of the health checks, to ShutdownRecorder; Application.stop runs them.
 */
public class ShutdownListenerBuildStep$setupShutdown implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ShutdownListenerBuildStep.setupShutdown");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new ShutdownRecorder();
        ShutdownListener filter = (ShutdownListener) context.getValue("proxykey142");
        ((ShutdownRecorder) arr[0]).setListeners(List.of(filter, new ShutdownReadinessListener()), Config.ShutdownConfig);
    }
}
