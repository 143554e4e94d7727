/*
 * Passes the Jackson build-time configuration to JacksonRecorder and stores the result.
 */
package io.quarkus.deployment.steps;

import io.quarkus.jackson.runtime.JacksonRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;

/**
 * Stores the Jackson config support supplier as proxykey76, read by initStatic.
 */
public class JacksonProcessor$jacksonSupport implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("JacksonProcessor.jacksonSupport");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new JacksonRecorder();
        // The value stored is whatever jacksonConfigSupport returns; the recorder stays only in
        // arr[0] and is not put in the context.
        context.putValue("proxykey76", ((JacksonRecorder) arr[0]).jacksonConfigSupport(Config.JacksonBuildTimeConfig));
    }
}
