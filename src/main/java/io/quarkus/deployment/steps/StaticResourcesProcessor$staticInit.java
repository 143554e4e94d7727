/*
 * Hands StaticResourcesRecorder a fixed set of static paths.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;

import java.util.Set;

/**
 * Records the paths that META-INF/resources serves; runtimeInit serves them.
 */
public class StaticResourcesProcessor$staticInit implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("StaticResourcesProcessor.staticInit");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        // The paths are fixed as "/" and "/index.html". Set.of builds an immutable set and throws
        // on a duplicate, so each path may appear only once.
        arr[0] = new StaticResourcesRecorder();
        ((StaticResourcesRecorder) arr[0]).staticInit(Set.of("/", "/index.html"));
    }
}
