/*
 * Calls initializeLogging once with the runtime log configuration, the build-time log
 * configuration and the console configuration.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.logging.LoggingSetupRecorder;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Installs the log handlers from quarkus.log.*; until then the log messages are held back.
 */
public class LoggingResourceProcessor$setupLoggingRuntimeInit implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("LoggingResourceProcessor.setupLoggingRuntimeInit");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        // Every list passed is new and empty, and both RuntimeValues hold Optional.empty(). The
        // launch mode is fixed to NORMAL here rather than read at run time.
        arr[0] = new LoggingSetupRecorder();
        ((LoggingSetupRecorder) arr[0]).initializeLogging(Config.LogConfig, Config.LogBuildTimeConfig,
                Config.ConsoleRuntimeConfig, false, new RuntimeValue<>(Optional.empty()), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new RuntimeValue<>(Optional.empty()), LaunchMode.NORMAL);
    }
}
