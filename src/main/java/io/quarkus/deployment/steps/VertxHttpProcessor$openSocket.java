/*
 * Starts the HTTP server with VertxHttpRecorder.startServer. It passes the Vertx value that
 * VertxCoreProcessor$build published under proxykey57, the build-time and runtime HTTP
 * configuration, a one-element list containing "graphql-ws", and fixed flags: socket on, virtual
 * off, not auxiliary. Any Throwable from this work is rethrown unchanged through sneakyThrow, so
 * checked exceptions leave deploy even though it declares none.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class VertxHttpProcessor$openSocket implements StartupTask {
    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxHttpProcessor.openSocket");
        Object arr[] = new Object[5];
        deploy_0(context, arr);
    }

    public void deploy_0(StartupContext context, Object[] arr) {
        try {
            arr[1] = Config.HttpBuildTimeConfig;
            arr[2] = Config.HttpConfiguration;
            // The capacity of 1 matches the single entry added next, and slots 3 and 4 refer to
            // the same list.
            arr[3] = new ArrayList<>(1);
            Object list = arr[3];
            ((Collection<String>) list).add("graphql-ws");
            arr[4] = list;
            arr[0] = new VertxHttpRecorder();
            // This value is passed below as a Supplier, so the stored object must implement
            // Supplier or the call fails with ClassCastException.
            Object vertx = context.getValue("proxykey57");
            Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
            Object httpBuildTimeConfig = arr[1];
            Object httpConfiguration = arr[2];
            // The launch mode is fixed to NORMAL rather than read from the context.
            LaunchMode launchMode = LaunchMode.NORMAL;
            Boolean startVirtual = false;
            // The socket is opened now, while startVirtual and auxiliaryApplication stay false.
            Boolean startSocket = true;
            // Like the Vertx value, this is cast to Supplier when startServer is called.
            Object proxykey37 = context.getValue("proxykey37");
            Object listObj = arr[4];
            Boolean auxiliaryApplication = false;
            ((VertxHttpRecorder) arr[0]).startServer((Supplier) vertx, (ShutdownContext) shutdownContext,
                    (HttpBuildTimeConfig) httpBuildTimeConfig, (HttpConfiguration) httpConfiguration, launchMode,
                    startVirtual, startSocket, (Supplier) proxykey37, (List) listObj, auxiliaryApplication);
        } catch (Throwable t) {
            // rethrows checked exceptions without declaring them
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is unchecked, so the
     * original exception is thrown as is; the declared return type only lets callers write "throw
     * sneakyThrow(t)", since the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
