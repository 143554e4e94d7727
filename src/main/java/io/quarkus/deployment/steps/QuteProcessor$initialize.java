package io.quarkus.deployment.steps;

import io.quarkus.qute.runtime.QuteRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores the Qute context supplier as proxykey117, read by initStatic. The project has no
 * templates, tags or variants.
 */
public class QuteProcessor$initialize implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("QuteProcessor.initialize");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new QuteRecorder();
        context.putValue("proxykey117", ((QuteRecorder) arr[0]).createContext(new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new HashMap<>()));
    }
}
