/*
 * Builds the static-init counterpart of the runtime bean map. It copies four context values into a
 * HashMap keyed by bean identifier and passes the map to ArcRecorder.initStaticSupplierBeans.
 * Unlike initRuntime, it creates no suppliers and writes nothing back to the context.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.Map;

public class SyntheticBeansProcessor$initStatic implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SyntheticBeansProcessor.initStatic");
        // Slot 0 stays null until the recorder is created after the map is filled.
        Object arr[] = new Object[3];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        Map beans = new HashMap<>();
        arr[1] = beans;

        Object beansObj = arr[1];
        Object proxykey114 = context.getValue("proxykey114");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_smallrye_reactivemessaging_runtime_SmallRyeReactiveMessagingRecorder$SmallRyeReactiveMessagingContext_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey114);
        Object proxykey117 = context.getValue("proxykey117");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_qute_runtime_QuteRecorder$QuteContext_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey117);
        Object proxykey99 = context.getValue("proxykey99");
        ((Map<String, Object>) beansObj).put(
                "io_quarkus_qute_runtime_MessageBundleRecorder$BundleContext_97d170e1550eee4afc0af065b78cda302a97674c",
                proxykey99);
        Object proxykey76 = context.getValue("proxykey76");
        ((Map<String, Object>) beansObj)
                .put("io_quarkus_jackson_runtime_JacksonConfigSupport_97d170e1550eee4afc0af065b78cda302a97674c", proxykey76);
        // Slot 2 holds the same map object as slot 1.
        arr[2] = beansObj;

        ArcRecorder recorder = new ArcRecorder();
        arr[0] = recorder;

        // By this point the map holds exactly the four entries added above.
        Object beans2 = arr[2];
        ((ArcRecorder) arr[0]).initStaticSupplierBeans((Map) beans2);
    }
}
