/*
 * Keeps one StartupContext for the whole process. The static-init tasks fill it once, and every
 * doStart runs its task list against that same context, each task reading values that earlier
 * tasks stored by key. doStop closes the context.
 */
package io.quarkus.runner;

import io.quarkus.bootstrap.runner.Timing;
import io.quarkus.deployment.steps.*;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

/**
 * The application that Quarkus.run loads by this name: the static-init tasks run when the class
 * is loaded, the others at each start, in the order in which they read each other's values.
 */
public class ApplicationImpl extends Application {
    static final StartupContext STARTUP_CONTEXT = new StartupContext();

    static {
        Timing.staticInitStarted(false);
        // SyntheticBeansProcessor$initStatic runs last in this list because it reads proxykey114,
        // proxykey117, proxykey99 and proxykey76 from the context.
        for (StartupTask task : new StartupTask[] { new SmallRyeReactiveMessagingProcessor$build(),
                new QuteProcessor$initialize(), new MessageBundleProcessor$initBundleContext(),
                new JacksonProcessor$jacksonSupport(), new StaticResourcesProcessor$staticInit(),
                new SyntheticBeansProcessor$initStatic() }) {
            task.deploy(STARTUP_CONTEXT);
        }
    }

    public ApplicationImpl() {
        super(false);
    }

    @Override
    protected void doStart(String[] args) {
        // The arguments are set before any task runs.
        STARTUP_CONTEXT.setCommandLineArguments(args);
        // The order follows the data flow: for example, createVertxThreadFactory stores proxykey46
        // and proxykey42, createExecutor turns them into proxykey54, build uses that for
        // proxykey57, and preinitializeRouter, initializeRouter, finalizeRouter and openSocket all
        // read proxykey57; cors must come before finalizeRouter.
        for (StartupTask task : new StartupTask[] { new LoggingResourceProcessor$setupLoggingRuntimeInit(),
                new VertxCoreProcessor$createVertxThreadFactory(),
                new ThreadPoolSetup$createExecutor(), new VertxCoreProcessor$build(),
                new VertxHttpProcessor$preinitializeRouter(), new SmallRyeContextPropagationProcessor$build(),
                new HttpSecurityProcessor$setupAuthenticationMechanisms(),
                new SmallRyeGraphQLClientProcessor$setupClientSupport(), new OidcBuildStep$setup(),
                new ArcProcessor$initializeContainer(), new SyntheticBeansProcessor$initRuntime(),
                new ReactiveRoutesProcessor$addAdditionalRoutes(), new VertxHttpProcessor$cors(),
                new SmallRyeMetricsProcessor$createRoute(), new VertxHttpProcessor$initializeRouter(),
                new StaticResourcesProcessor$runtimeInit(), new VertxHttpProcessor$finalizeRouter(),
                new ShutdownListenerBuildStep$setupShutdown(),
                new VertxHttpProcessor$openSocket() }) {
            task.deploy(STARTUP_CONTEXT);
        }
        // The startup time is printed only after every task has finished, so a task that throws
        // skips it.
        Timing.printStartupTime(getName(), "1.0.0-SNAPSHOT", "2.3.0.Final", "", "prod", false, false);
    }

    @Override
    protected void doStop() {
        STARTUP_CONTEXT.close();
    }

    @Override
    public String getName() {
        return "http-service";
    }
}
