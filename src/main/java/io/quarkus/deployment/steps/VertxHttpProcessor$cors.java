package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.cors.CORSRecorder;

/**
 * Stores the CORS filter handler as proxykey33, read by finalizeRouter; null while
 * quarkus.http.cors is off.
 */
public class VertxHttpProcessor$cors implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.cors");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new CORSRecorder();
        context.putValue("proxykey33", ((CORSRecorder) arr[0]).corsHandler(Config.HttpConfiguration));
    }
}
