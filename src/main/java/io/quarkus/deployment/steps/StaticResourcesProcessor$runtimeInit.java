/*
 * Starts the static resources handler on a new recorder and stores the route it returns.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;

/**
 * Stores the default route (static resources) as proxykey137, read by finalizeRouter.
 */
public class StaticResourcesProcessor$runtimeInit implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("StaticResourcesProcessor.runtimeInit");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new StaticResourcesRecorder();
        // This is a new recorder, not the one staticInit used. What is stored is whatever start()
        // returns.
        context.putValue("proxykey137", ((StaticResourcesRecorder) arr[0]).start());
    }
}
