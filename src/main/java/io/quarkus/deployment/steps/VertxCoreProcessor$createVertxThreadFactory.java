package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

/**
 * Stores the Vert.x thread factory (proxykey46) and execution context handler (proxykey42), read
 * by ThreadPoolSetup.createExecutor, and the supplier of the I/O thread count (proxykey37), read
 * by VertxHttpProcessor.openSocket.
 */
public class VertxCoreProcessor$createVertxThreadFactory implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.createVertxThreadFactory");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new VertxCoreRecorder();
        VertxCoreRecorder recorder = (VertxCoreRecorder) arr[0];
        context.putValue("proxykey46", recorder.createThreadFactory(LaunchMode.NORMAL));
        context.putValue("proxykey42", recorder.executionContextHandler());
        context.putValue("proxykey37", recorder.calculateEventLoopThreads(Config.VertxConfiguration));
    }
}
