/*
 * Creates the Arc container and initializes the bean container from it, passing the permissions
 * listener.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.arc.runtime.BeanContainerListener;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.List;

/**
 * Starts the Arc container and stores its BeanContainer as proxykey132, read by finalizeRouter and
 * SmallRyeMetricsProcessor; the permissions listener (proxykey130) runs when it is created.
 */
public class ArcProcessor$initializeContainer implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ArcProcessor.initializeContainer");
        Object arr[] = new Object[1];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        try {
            arr[0] = new ArcRecorder();
            ArcRecorder recorder = (ArcRecorder) arr[0];
            // The shutdown context is read under its class name key, and the container is created
            // with it.
            Object container = recorder.getContainer((ShutdownContext) context.getValue(ShutdownContext.class.getName()));
            // proxykey130 must already be in the context, stored by
            // HttpSecurityProcessor.setupAuthenticationMechanisms, so that task has to run before
            // this one.
            Object listener = context.getValue("proxykey130");
            Object proxykey132 = recorder.initBeanContainer((io.quarkus.arc.ArcContainer) container,
                    List.of((BeanContainerListener) listener));
            context.putValue("proxykey132", proxykey132);
        } catch (Exception e) {
            // Any checked or unchecked failure is rethrown wrapped in IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
