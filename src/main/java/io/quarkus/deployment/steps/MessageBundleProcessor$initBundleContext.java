package io.quarkus.deployment.steps;

import io.quarkus.qute.runtime.MessageBundleRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;

/**
 * Stores the message bundle context supplier as proxykey99, read by initStatic. The project has
 * no message bundles.
 */
public class MessageBundleProcessor$initBundleContext implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("MessageBundleProcessor.initBundleContext");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new MessageBundleRecorder();
        context.putValue("proxykey99", ((MessageBundleRecorder) arr[0]).createContext(new HashMap<>(), new HashMap<>()));
    }
}
