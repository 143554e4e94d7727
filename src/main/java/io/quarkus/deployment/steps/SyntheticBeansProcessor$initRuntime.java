/*
 * Sets up runtime synthetic beans through ArcRecorder. It first wraps three context values as
 * suppliers with createSupplier and publishes them under proxykey119, 120 and 121. It then reads
 * those suppliers back, together with eight other context values, into a map keyed by bean
 * identifier, and hands the map to initRuntimeSupplierBeans. Several inputs are values that
 * VertxCoreProcessor$build stores, such as proxykey57, 59 and 60, so this task depends on that
 * step having run first. Slot 0 of arr holds the recorder and slots 1 and 2 hold the same map.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.Map;

public class SyntheticBeansProcessor$initRuntime implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SyntheticBeansProcessor.initRuntime");
        // Three slots: recorder, map while it is being filled, and the same map when it is handed
        // over.
        Object arr[] = new Object[3];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        ArcRecorder recorder = new ArcRecorder();
        arr[0] = recorder;
        Object proxykey64 = context.getValue("proxykey64");
        Object recorderObj = arr[0];
        // The context value is cast to RuntimeValue, so an object of any other type fails here
        // with ClassCastException.
        Object proxykey119 = ((ArcRecorder) recorderObj).createSupplier((RuntimeValue) proxykey64);
        // These puts must come before the reads of proxykey119, 120 and 121 further down, which
        // fetch the suppliers back out of the context.
        context.putValue("proxykey119", proxykey119);
        Object proxykey67 = context.getValue("proxykey67");
        Object proxykey120 = ((ArcRecorder) recorderObj).createSupplier((RuntimeValue) proxykey67);
        context.putValue("proxykey120", proxykey120);
        Object proxykey85 = context.getValue("proxykey85");
        Object proxykey121 = ((ArcRecorder) recorderObj).createSupplier((RuntimeValue) proxykey85);
        context.putValue("proxykey121", proxykey121);

        // Keys are bean identifiers and a repeated key would replace the earlier entry, but every
        // key used below is distinct, giving 11 entries in all.
        Map beans = new HashMap<>();
        arr[1] = beans;
        Object beansObj = arr[1];
        // This is the supplier that VertxCoreProcessor$build stores from bossSupplier.
        Object proxykey60 = context.getValue("proxykey60");
        ((Map<String, Object>) beansObj).put("io_netty_channel_EventLoopGroup_6dfeb892fe74673f0da1d912091f4301b010770d",
                proxykey60);
        // This is the Vertx value that VertxCoreProcessor$build stores from configureVertx.
        Object proxykey57 = context.getValue("proxykey57");
        ((Map<String, Object>) beansObj).put("io_vertx_core_Vertx_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey57);
        // This reads the supplier created from proxykey67 at the top of this method, not the raw
        // value.
        Object mutinyRouter = context.getValue("proxykey120");
        ((Map<String, Object>) beansObj)
                .put("io_vertx_mutiny_ext_web_Router_97d170e1550eee4afc0af065b78cda302a97674c", mutinyRouter);
        Object router = context.getValue("proxykey119");
        ((Map<String, Object>) beansObj)
                .put("io_vertx_ext_web_Router_97d170e1550eee4afc0af065b78cda302a97674c", router);
        Object proxykey62 = context.getValue("proxykey62");
        ((Map<String, Object>) beansObj)
                .put("io_smallrye_context_SmallRyeManagedExecutor_97d170e1550eee4afc0af065b78cda302a97674c", proxykey62);
        Object proxykey26 = context.getValue("proxykey26");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_vertx_http_runtime_security_BasicAuthenticationMechanism_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey26);
        Object graphQLClientSupport = context.getValue("proxykey121");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_smallrye_graphql_client_runtime_GraphQLClientSupport_97d170e1550eee4afc0af065b78cda302a97674c",
                graphQLClientSupport);
        // The command-line arguments are stored under a fixed StartupContext key rather than under
        // a proxy key.
        Object rawCommandLineArgs = context
                .getValue("io.quarkus.runtime.StartupContext.raw-command-line-args");
        ((Map<String, Object>) beansObj)
                .put("java_lang_Object_378331e485730beeab5690cc37406fbaf5d47707",
                        rawCommandLineArgs);
        // This is the supplier that VertxCoreProcessor$build stores from mainSupplier.
        Object proxykey59 = context.getValue("proxykey59");
        ((Map<String, Object>) beansObj).put("io_netty_channel_EventLoopGroup_680c87c5b8808c6f92499240dd1a2c28387f21e0",
                proxykey59);
        Object proxykey71 = context.getValue("proxykey71");
        ((Map<String, Object>) beansObj)
                .put("io_quarkus_oidc_runtime_TenantConfigBean_97d170e1550eee4afc0af065b78cda302a97674c", proxykey71);
        Object proxykey69 = context.getValue("proxykey69");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_oidc_runtime_DefaultTokenIntrospectionUserInfoCache_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey69);
        // Slot 2 points to the same map object, not a copy.
        arr[2] = beansObj;
        // The recorder receives the map only after all 11 entries are in place.
        Object beans2 = arr[2];
        ((ArcRecorder) recorderObj).initRuntimeSupplierBeans((Map) beans2);
    }
}
