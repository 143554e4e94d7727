/*
 * Uses one recorder to build the framework router from the Vert.x value in proxykey57, then adds
 * ten routes through addRoute. Six are health paths, each with a fresh BasicRoute and a fresh
 * handler instance. Two go on the main router, and their function and handler come from the
 * context. The last two are metrics paths whose handlers come from proxykey135 and proxykey138.
 * Every input not built here is read from the context, so VertxCoreProcessor.build and the tasks
 * that store those keys must run first.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthGroupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeLivenessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeReadinessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeStartupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeWellnessHandler;
import io.quarkus.vertx.http.runtime.BasicRoute;
import io.quarkus.vertx.http.runtime.HandlerType;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.vertx.core.Handler;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Creates the framework router as proxykey140 and registers health and metrics routes on it. Two
 * routes go on the main router proxykey64, so preinitializeRouter must run first.
 */
public class VertxHttpProcessor$initializeRouter implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.initializeRouter");
        // 29 slots: the recorder, four per health route for six routes, and two per metrics route
        // (1 + 24 + 4).
        Object arr[] = new Object[29];
        // deploy_0 fills this array, and nothing reads it after that method returns.
        deploy_0(context, arr);
    }

    /**
     * The k-th health route uses slots 4k-3 to 4k: for example, the sixth route
     * ("/health/started") uses 21 to 24, and the metrics routes then use 25 to 28.
     */
    public void deploy_0(StartupContext context, Object[] arr) {
        // This single instance serves initializeRouter and all ten addRoute calls.
        arr[0] = new VertxHttpRecorder();
        // This value is stored by VertxCoreProcessor.build and passed on as a Supplier.
        Object vertx = context.getValue("proxykey57");
        Object recorderObj = arr[0];
        // This router is separate from proxykey64. finalizeRouter passes it to
        // mountFrameworkRouter with "/q/".
        Object frameworkRouter = ((VertxHttpRecorder) recorderObj).initializeRouter((Supplier) vertx);
        // The router is stored before any addRoute call, because each route below looks it up
        // again under this key.
        context.putValue("proxykey140", frameworkRouter);

        // The BasicRoute is passed as the Function argument of addRoute, and only its path is set
        // here.
        arr[1] = new BasicRoute();
        Object route = arr[1];
        ((BasicRoute) route).setPath("/health");
        arr[2] = route;
        // Each path gets its own new handler object, so no health handler is shared between
        // routes.
        arr[3] = new SmallRyeHealthHandler();
        // Slots 3 and 4 hold the same handler instance, and each health route repeats this
        // pattern.
        arr[4] = arr[3];
        // Every health and metrics route re-reads proxykey140, so all of them land on the router
        // stored above.
        Object router = context.getValue("proxykey140");
        // The route and handler are read from the copy slots 2 and 4, not from slots 1 and 3 where
        // they were first stored.
        Object routeObj = arr[2];
        Object handlerObj = arr[4];
        // All health and metrics routes are BLOCKING, while the two main-router routes below are
        // NORMAL.
        HandlerType type = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router, (Function) routeObj, (Handler) handlerObj,
                type);

        arr[5] = new BasicRoute();
        Object route2 = arr[5];
        ((BasicRoute) route2).setPath("/health/live");
        arr[6] = route2;
        // For the second health route, slots 5 and 6 hold the route and slots 7 and 8 hold its
        // handler.
        arr[7] = new SmallRyeLivenessHandler();
        arr[8] = arr[7];
        Object router2 = context.getValue("proxykey140");
        Object routeObj2 = arr[6];
        Object handlerObj2 = arr[8];
        HandlerType type2 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router2, (Function) routeObj2,
                (Handler) handlerObj2, type2);

        arr[9] = new BasicRoute();
        Object route3 = arr[9];
        ((BasicRoute) route3).setPath("/health/ready");
        arr[10] = route3;
        // The readiness route uses slots 9 to 12.
        arr[11] = new SmallRyeReadinessHandler();
        arr[12] = arr[11];
        Object router3 = context.getValue("proxykey140");
        Object routeObj3 = arr[10];
        Object handlerObj3 = arr[12];
        HandlerType type3 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router3, (Function) routeObj3,
                (Handler) handlerObj3, type3);

        arr[13] = new BasicRoute();
        Object route4 = arr[13];
        ((BasicRoute) route4).setPath("/health/group");
        arr[14] = route4;
        // The group route uses slots 13 to 16.
        arr[15] = new SmallRyeHealthGroupHandler();
        arr[16] = arr[15];
        Object router4 = context.getValue("proxykey140");
        Object routeObj4 = arr[14];
        Object handlerObj4 = arr[16];
        HandlerType type4 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router4, (Function) routeObj4,
                (Handler) handlerObj4, type4);

        arr[17] = new BasicRoute();
        Object route5 = arr[17];
        ((BasicRoute) route5).setPath("/health/well");
        arr[18] = route5;
        // The wellness route for "/health/well" follows the same four-slot pattern, in slots 17 to
        // 20.
        arr[19] = new SmallRyeWellnessHandler();
        arr[20] = arr[19];
        Object router5 = context.getValue("proxykey140");
        Object routeObj5 = arr[18];
        Object handlerObj5 = arr[20];
        HandlerType type5 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router5, (Function) routeObj5,
                (Handler) handlerObj5, type5);

        arr[21] = new BasicRoute();
        Object route6 = arr[21];
        ((BasicRoute) route6).setPath("/health/started");
        arr[22] = route6;
        arr[23] = new SmallRyeStartupHandler();
        arr[24] = arr[23];
        Object router6 = context.getValue("proxykey140");
        Object routeObj6 = arr[22];
        Object handlerObj6 = arr[24];
        HandlerType type6 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router6, (Function) routeObj6,
                (Handler) handlerObj6, type6);

        // The route function and handler come from the context (proxykey126/proxykey124, then
        // proxykey128/proxykey127), not from BasicRoute, so earlier tasks must store them.
        Object mainRouter = context.getValue("proxykey64");
        // Unlike the health routes, nothing is constructed for these two: the values under these
        // keys are cast and passed as they are.
        Object routeFunction = context.getValue("proxykey126");
        Object routeHandler = context.getValue("proxykey124");
        HandlerType type7 = HandlerType.NORMAL;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) mainRouter, (Function) routeFunction,
                (Handler) routeHandler, type7);

        Object mainRouter2 = context.getValue("proxykey64");
        Object routeFunction2 = context.getValue("proxykey128");
        Object routeHandler2 = context.getValue("proxykey127");
        HandlerType type8 = HandlerType.NORMAL;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) mainRouter2, (Function) routeFunction2,
                (Handler) routeHandler2, type8);

        // Each metrics route takes only two slots, the route and its copy, because its handler is
        // not created here.
        arr[25] = new BasicRoute();
        Object route7 = arr[25];
        ((BasicRoute) route7).setPath("/metrics/*");
        arr[26] = route7;
        Object router7 = context.getValue("proxykey140");
        Object routeObj7 = arr[26];
        Object metricsHandler = context.getValue("proxykey135");
        HandlerType type9 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router7, (Function) routeObj7,
                (Handler) metricsHandler, type9);

        arr[27] = new BasicRoute();
        Object route8 = arr[27];
        ((BasicRoute) route8).setPath("/metrics");
        arr[28] = route8;
        // This is still the framework router from proxykey140, not the main router.
        Object router8 = context.getValue("proxykey140");
        Object routeObj8 = arr[28];
        Object metricsHandler2 = context.getValue("proxykey138");
        HandlerType type10 = HandlerType.BLOCKING;
        ((VertxHttpRecorder) recorderObj).addRoute((RuntimeValue) router8, (Function) routeObj8,
                (Handler) metricsHandler2, type10);
    }
}
