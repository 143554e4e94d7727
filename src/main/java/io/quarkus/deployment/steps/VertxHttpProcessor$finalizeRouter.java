/*
 * Wraps three handlers from the context (proxykey33, proxykey24, proxykey38) in prioritized
 * SimpleFilters and gathers four configuration roots from Config. It takes the remaining inputs
 * from values that earlier tasks stored, then passes everything to
 * VertxHttpRecorder.finalizeRouter in one call. It also creates the graceful shutdown handler,
 * which that call gets back through proxykey142. Because it reads proxykey54 and proxykey33,
 * ThreadPoolSetup.createExecutor and VertxHttpProcessor.cors must run before it, as well as
 * initializeRouter.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.Filters;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Mounts the framework router under "/q/", builds the filter list and calls finalizeRouter. Needs
 * proxykey64 and proxykey67 from preinitializeRouter and proxykey140 from initializeRouter.
 */
public class VertxHttpProcessor$finalizeRouter implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.finalizeRouter");
        Object arr[] = new Object[13];
        deploy_0(context, arr);
    }

    /**
     * Slot layout: 0 is the recorder; 1 to 6 hold each filter twice (1/2, 3/4, 5/6); 7 and 8 hold
     * the same list; 9 to 12 hold the configuration values and the empty Optional.
     */
    public void deploy_0(StartupContext context, Object[] arr) {
        // This one recorder creates the shutdown handler, mounts the framework router and runs
        // finalizeRouter.
        arr[0] = new VertxHttpRecorder();
        Object recorderObj = arr[0];
        // Stored as proxykey142 and read back below as the GracefulShutdownFilter argument.
        Object proxykey142 = ((VertxHttpRecorder) recorderObj).createGracefulShutdownHandler();
        context.putValue("proxykey142", proxykey142);
        Object proxykey64 = context.getValue("proxykey64");
        // The framework router from initializeRouter is mounted into the main router here, before
        // the main router is handed to finalizeRouter.
        Object frameworkRouter = context.getValue("proxykey140");
        ((VertxHttpRecorder) recorderObj).mountFrameworkRouter((RuntimeValue) proxykey64, (RuntimeValue) frameworkRouter,
                "/q/");
        // Capacity 3 matches the three filters added below.
        arr[7] = new ArrayList(3);

        arr[1] = new Filters.SimpleFilter();
        Object filter = arr[1];
        // This value comes from VertxHttpProcessor.cors, and the filter is built and added to the
        // list even when it is null.
        Object handler = context.getValue("proxykey33");
        ((Filters.SimpleFilter) filter).setHandler((Handler) handler);
        // The priorities are 300, 200 and 100, and the filters are added to the list in that
        // order.
        ((Filters.SimpleFilter) filter).setPriority(300);
        arr[2] = filter;

        arr[3] = new Filters.SimpleFilter();
        Object filter2 = arr[3];
        // proxykey24 and proxykey38 are read from the context the same way, so the tasks that
        // store them must run before this one.
        Object handler2 = context.getValue("proxykey24");
        ((Filters.SimpleFilter) filter2).setHandler((Handler) handler2);
        ((Filters.SimpleFilter) filter2).setPriority(200);
        arr[4] = filter2;

        arr[5] = new Filters.SimpleFilter();
        Object filter3 = arr[5];
        Object handler3 = context.getValue("proxykey38");
        ((Filters.SimpleFilter) filter3).setHandler((Handler) handler3);
        ((Filters.SimpleFilter) filter3).setPriority(100);
        arr[6] = filter3;

        Object filters = arr[7];
        Object firstFilter = arr[2];
        ((Collection) filters).add(firstFilter);
        Object secondFilter = arr[4];
        ((Collection) filters).add(secondFilter);
        Object thirdFilter = arr[6];
        ((Collection) filters).add(thirdFilter);
        // Slots 7 and 8 now refer to the one list that holds all three filters.
        arr[8] = filters;
        arr[9] = Config.LiveReloadConfig;
        // finalizeRouter receives an empty Optional in this position.
        arr[10] = Optional.empty();
        arr[11] = Config.HttpConfiguration;
        arr[12] = Config.ShutdownConfig;
        // These values are cast only in the call below, so a stored value of another type fails
        // there with ClassCastException, while null passes through.
        Object beanContainer = context.getValue("proxykey132");
        Object consumer = context.getValue("proxykey137");
        Object filterList = arr[8];
        // The value stored by VertxCoreProcessor.build is passed to finalizeRouter as a Supplier.
        Object vertx = context.getValue("proxykey57");
        Object liveReloadConfig = arr[9];
        Object emptyOptional = arr[10];
        // This is the same main router that the mount above used.
        Object router = context.getValue("proxykey64");
        Object mutinyRouter = context.getValue("proxykey67");
        // The root path "/", NORMAL, false and null are fixed arguments of the call below.
        LaunchMode launchMode = LaunchMode.NORMAL;
        Boolean requireBodyHandler = false;
        Object httpConfiguration = arr[11];
        Object gracefulShutdownFilter = context.getValue("proxykey142");
        Object shutdownConfig = arr[12];
        // The executor stored by ThreadPoolSetup.createExecutor is passed as a plain Executor.
        Object executor = context.getValue("proxykey54");
        ((VertxHttpRecorder) recorderObj).finalizeRouter((BeanContainer) beanContainer, (Consumer) consumer,
                (List) filterList, (Supplier) vertx,
                (LiveReloadConfig) liveReloadConfig, (Optional) emptyOptional,
                (RuntimeValue) router, (RuntimeValue) mutinyRouter,
                "/",
                launchMode, requireBodyHandler,
                null,
                (HttpConfiguration) httpConfiguration, (GracefulShutdownFilter) gracefulShutdownFilter,
                (ShutdownConfig) shutdownConfig,
                (Executor) executor);
    }
}
