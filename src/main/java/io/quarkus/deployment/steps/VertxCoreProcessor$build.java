/*
 * Configures Vert.x core at startup and publishes the results to the shared context.
 * configureVertx receives the Vert.x configuration, the shutdown context, an empty customizer list
 * and an executor read from proxykey54. Its result is stored under proxykey57, and the recorder's
 * mainSupplier and bossSupplier results are stored under proxykey59 and proxykey60.
 * SyntheticBeansProcessor$initRuntime and VertxHttpProcessor$openSocket read these keys, so this
 * task has to run before them.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VertxCoreProcessor$build implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.build");
        Object arr[] = new Object[4];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[1] = Config.VertxConfiguration;
        // The customizer list stays empty, and slots 2 and 3 refer to the same list.
        arr[2] = new ArrayList<>();
        Object customizers = arr[2];
        arr[3] = customizers;
        arr[0] = new VertxCoreRecorder();
        Object vertxConfiguration = arr[1];
        // The launch mode is fixed to NORMAL rather than read from the context.
        LaunchMode launchMode = LaunchMode.NORMAL;
        Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
        Object customizersObj = arr[3];
        // This value is cast to ExecutorService at the call below, and any other type fails there.
        Object proxykey54 = context.getValue("proxykey54");
        Object recorderObj = arr[0];
        Object vertx = ((VertxCoreRecorder) recorderObj).configureVertx((VertxConfiguration) vertxConfiguration,
                launchMode, (ShutdownContext) shutdownContext, (List) customizersObj,
                (ExecutorService) proxykey54);
        context.putValue("proxykey57", vertx);
        // Both suppliers come from the same recorder instance that ran configureVertx.
        Object mainSupplier = ((VertxCoreRecorder) recorderObj).mainSupplier();
        context.putValue("proxykey59", mainSupplier);
        Object bossSupplier = ((VertxCoreRecorder) recorderObj).bossSupplier();
        context.putValue("proxykey60", bossSupplier);
    }
}
