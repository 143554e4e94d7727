package io.quarkus.deployment.steps;

import io.quarkus.oidc.runtime.OidcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;

import java.util.function.Supplier;

/**
 * Stores the OIDC tenant config bean supplier (proxykey71) and the token cache supplier
 * (proxykey69), both read by initRuntime. Needs Vert.x (proxykey57).
 */
public class OidcBuildStep$setup implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("OidcBuildStep.setup");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new OidcRecorder();
        OidcRecorder recorder = (OidcRecorder) arr[0];
        Supplier vertx = (Supplier) context.getValue("proxykey57");
        context.putValue("proxykey71", recorder.setup(Config.OidcConfig, vertx, Config.TlsConfig));
        context.putValue("proxykey69", recorder.setupTokenCache(Config.OidcConfig, vertx));
    }
}
