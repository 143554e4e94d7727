package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.reactivemessaging.runtime.SmallRyeReactiveMessagingRecorder;

import java.util.ArrayList;

/**
 * Stores the reactive messaging context supplier as proxykey114, read by initStatic. The project
 * has no mediators, workers, emitters or channels.
 */
public class SmallRyeReactiveMessagingProcessor$build implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeReactiveMessagingProcessor.build");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        arr[0] = new SmallRyeReactiveMessagingRecorder();
        context.putValue("proxykey114", ((SmallRyeReactiveMessagingRecorder) arr[0]).createContext(new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
    }
}
