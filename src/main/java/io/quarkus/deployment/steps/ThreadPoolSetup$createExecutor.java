/*
 * Builds the runtime executor from the thread-pool config root, the shutdown context, the thread
 * factory (proxykey46) and the context handler (proxykey42), then stores it for later tasks.
 * VertxCoreProcessor.createVertxThreadFactory stores both of those inputs, so it must run first.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.generated.Config;

import java.util.concurrent.ThreadFactory;

import org.jboss.threads.ContextHandler;

/**
 * Creates the runtime executor and stores it as proxykey54. VertxCoreProcessor.build and
 * VertxHttpProcessor.finalizeRouter read it, so this task must run before both.
 */
public class ThreadPoolSetup$createExecutor implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ThreadPoolSetup.createExecutor");
        Object arr[] = new Object[2];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        // The first read of any Config field runs Config's static initializer, which fills all its
        // configuration roots.
        arr[1] = Config.ThreadPoolConfig;
        ExecutorRecorder recorder = new ExecutorRecorder();
        arr[0] = recorder;
        // The shutdown context is stored under its class name, not under a proxykey, and
        // setupRunTime receives it cast to ShutdownContext.
        Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
        Object threadPoolConfig = arr[1];
        // Launch mode is fixed to NORMAL, not read from the context.
        LaunchMode launchMode = LaunchMode.NORMAL;
        Object proxykey46 = context.getValue("proxykey46");
        Object proxykey42 = context.getValue("proxykey42");
        Object recorderObj = arr[0];
        Object proxykey54 = ((ExecutorRecorder) recorderObj).setupRunTime((ShutdownContext) shutdownContext,
                (ThreadPoolConfig) threadPoolConfig, launchMode, (ThreadFactory) proxykey46,
                (ContextHandler) proxykey42);
        // The value is stored as returned: VertxCoreProcessor.build casts it to ExecutorService
        // and finalizeRouter casts it to Executor.
        context.putValue("proxykey54", proxykey54);
    }
}
