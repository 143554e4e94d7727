/*
 * Turns the Vert.x value stored by VertxCoreProcessor.build into the main router, then derives the
 * Mutiny router from that router, so the two calls must stay in this order.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.function.Supplier;

/**
 * Creates the main router as proxykey64 and its Mutiny router as proxykey67. initRuntime,
 * initializeRouter and finalizeRouter all read both.
 */
public class VertxHttpProcessor$preinitializeRouter implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.preinitializeRouter");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new VertxHttpRecorder();
        Object proxykey57 = context.getValue("proxykey57");
        Object recorderObj = arr[0];
        // VertxHttpProcessor.initializeRouter calls this same recorder method for the framework
        // router, but stores that result under proxykey140.
        Object proxykey64 = ((VertxHttpRecorder) recorderObj).initializeRouter((Supplier) proxykey57);
        context.putValue("proxykey64", proxykey64);
        // createMutinyRouter takes the router just created, not a value looked up from the
        // context.
        Object proxykey67 = ((VertxHttpRecorder) recorderObj).createMutinyRouter((RuntimeValue) proxykey64);
        context.putValue("proxykey67", proxykey67);
    }
}
