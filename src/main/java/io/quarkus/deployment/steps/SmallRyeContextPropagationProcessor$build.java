/*
 * Configures context propagation twice on one recorder, first the static part with empty lists and
 * then the runtime part with the shared executor, and stores the managed executor.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Builds the context manager on the executor in proxykey54 and stores the managed executor bean
 * supplier as proxykey62, read by initRuntime.
 */
public class SmallRyeContextPropagationProcessor$build implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeContextPropagationProcessor.build");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new SmallRyeContextPropagationRecorder();
        SmallRyeContextPropagationRecorder recorder = (SmallRyeContextPropagationRecorder) arr[0];
        // The executor from proxykey54 must be stored by an earlier task. This one instance backs
        // both the runtime configuration and the managed executor.
        ExecutorService executor = (ExecutorService) context.getValue("proxykey54");
        // Static configuration is called before runtime configuration; both lists passed here are
        // empty.
        recorder.configureStaticInit(new ArrayList<>(), new ArrayList<>());
        // The shutdown context is read under its class name key, the same way
        // ArcProcessor.initializeContainer reads it.
        recorder.configureRuntime(executor, (ShutdownContext) context.getValue(ShutdownContext.class.getName()));
        context.putValue("proxykey62", recorder.initializeManagedExecutor(executor));
    }
}
