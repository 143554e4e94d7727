package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.graphql.client.runtime.SmallRyeGraphQLClientRecorder;

import java.util.HashMap;

/**
 * Stores the GraphQL client support as proxykey85, read by initRuntime. The project has no
 * GraphQL client interfaces, so the map of their short names is empty.
 */
public class SmallRyeGraphQLClientProcessor$setupClientSupport implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeGraphQLClientProcessor.setupClientSupport");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new SmallRyeGraphQLClientRecorder();
        context.putValue("proxykey85", ((SmallRyeGraphQLClientRecorder) arr[0]).clientSupport(new HashMap<>()));
    }
}
