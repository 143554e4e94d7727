package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.vertx.core.Handler;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.util.function.Function;

/**
 * Placeholders for the application's own two routes on the main router, whose route methods this
 * project does not hold: each matches every request and passes it on. initializeRouter reads the
 * handlers as proxykey124 and proxykey127 and the route functions as proxykey126 and proxykey128.
 */
public class ReactiveRoutesProcessor$addAdditionalRoutes implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ReactiveRoutesProcessor.addAdditionalRoutes");
        Object arr[] = new Object[2];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = (Handler<RoutingContext>) RoutingContext::next;
        arr[1] = (Function<Router, ?>) Router::route;
        context.putValue("proxykey124", arr[0]);
        context.putValue("proxykey126", arr[1]);
        context.putValue("proxykey127", arr[0]);
        context.putValue("proxykey128", arr[1]);
    }
}
