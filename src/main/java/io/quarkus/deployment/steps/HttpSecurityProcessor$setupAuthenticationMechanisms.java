package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.security.AuthenticatedHttpSecurityPolicy;
import io.quarkus.vertx.http.runtime.security.DenySecurityPolicy;
import io.quarkus.vertx.http.runtime.security.HttpSecurityPolicy;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.quarkus.vertx.http.runtime.security.PermitSecurityPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stores the basic authentication bean supplier (proxykey26, read by initRuntime), the listener
 * that hands the path permissions to PathMatchingHttpSecurityPolicy (proxykey130, read by
 * ArcProcessor.initializeContainer), and the authentication (proxykey24) and authorization
 * (proxykey38) filter handlers read by finalizeRouter.
 */
public class HttpSecurityProcessor$setupAuthenticationMechanisms implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("HttpSecurityProcessor.setupAuthenticationMechanisms");
        Object arr[] = new Object[2];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new HttpSecurityRecorder();
        HttpSecurityRecorder recorder = (HttpSecurityRecorder) arr[0];
        context.putValue("proxykey26", recorder.setupBasicAuth(Config.HttpBuildTimeConfig));
        // The built-in policies that quarkus.http.auth.permission.NAME.policy names.
        Map<String, Supplier<HttpSecurityPolicy>> policies = new HashMap<>();
        policies.put("deny", () -> DenySecurityPolicy.INSTANCE);
        policies.put("permit", PermitSecurityPolicy::new);
        policies.put("authenticated", AuthenticatedHttpSecurityPolicy::new);
        arr[1] = policies;
        context.putValue("proxykey130", recorder.initPermissions(Config.HttpBuildTimeConfig, (Map) arr[1]));
        context.putValue("proxykey24", recorder.authenticationMechanismHandler(Config.HttpBuildTimeConfig.auth.proactive));
        context.putValue("proxykey38", recorder.permissionCheckHandler());
    }
}
