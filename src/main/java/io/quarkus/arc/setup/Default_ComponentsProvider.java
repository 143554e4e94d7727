/*
 * Builds the fixed list of beans the Arc container serves and returns it as a Components.
 * getComponents makes three kinds of ReflectionBean. Class beans use a factory that calls
 * construct, which picks a constructor and fills its parameters and @Inject fields through inject.
 * Two beans are produced from helper objects. Synthetic beans read a supplier from
 * ArcRecorder.supplierMap under an identifier built by synthetic. A factory runs only when its
 * bean is first looked up, so the supplier map and configuration need to be ready by then, not
 * when this list is built.
 */
package io.quarkus.arc.setup;

import io.netty.channel.EventLoopGroup;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.impl.InstanceProvider;
import io.quarkus.arc.impl.ParameterizedTypeImpl;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.jackson.runtime.JacksonConfigSupport;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.oidc.runtime.DefaultTokenIntrospectionUserInfoCache;
import io.quarkus.oidc.runtime.TenantConfigBean;
import io.quarkus.qute.runtime.MessageBundleRecorder.BundleContext;
import io.quarkus.qute.runtime.QuteRecorder.QuteContext;
import io.quarkus.runtime.annotations.CommandLineArguments;
import io.quarkus.security.identity.IdentityProviderManager;
import io.quarkus.security.runtime.AnonymousIdentityProvider;
import io.quarkus.security.runtime.IdentityProviderManagerCreator;
import io.quarkus.security.runtime.SecurityIdentityAssociation;
import io.quarkus.security.spi.runtime.AuthorizationController;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationProvider;
import io.quarkus.smallrye.graphql.client.runtime.GraphQLClientSupport;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessCheck;
import io.quarkus.smallrye.reactivemessaging.runtime.SmallRyeReactiveMessagingRecorder.SmallRyeReactiveMessagingContext;
import io.quarkus.vertx.http.runtime.security.BasicAuthenticationMechanism;
import io.quarkus.vertx.http.runtime.security.HttpAuthenticator;
import io.quarkus.vertx.http.runtime.security.HttpAuthorizer;
import io.quarkus.vertx.http.runtime.security.PathMatchingHttpSecurityPolicy;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.context.SmallRyeManagedExecutor;
import io.smallrye.context.SmallRyeThreadContext;
import io.smallrye.health.AsyncHealthCheckFactory;
import io.smallrye.health.SmallRyeHealthReporter;
import io.smallrye.health.registry.LivenessHealthRegistry;
import io.smallrye.health.registry.ReadinessHealthRegistry;
import io.smallrye.health.registry.StartupHealthRegistry;
import io.smallrye.health.registry.WellnessHealthRegistry;
import io.smallrye.metrics.MetricRegistries;
import io.smallrye.metrics.MetricsRequestHandler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Qualifier;
import javax.inject.Singleton;

import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;

/**
 * The container beans that the handlers and recorders look up, which a Quarkus build generates:
 * a class bean is made by reflection (@Inject constructor and fields, @ConfigProperty values,
 * @PostConstruct), and a synthetic bean serves ArcRecorder.supplierMap.get(identifier).get().
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    private static final String NO_QUALIFIER = "97d170e1550eee4afc0af065b78cda302a97674c";

    @Override
    public Components getComponents() {
        List<InjectableBean<?>> beans = new ArrayList<>();
        // Each class bean takes its types and qualifiers from typesOf and qualifiersOf; construct
        // runs only when the bean is first looked up.
        for (Class<?> type : List.of(HttpAuthenticator.class, HttpAuthorizer.class, PathMatchingHttpSecurityPolicy.class,
                AuthorizationController.class, AnonymousIdentityProvider.class, SecurityIdentityAssociation.class,
                MetricsRequestHandler.class, MetricRegistries.class, SmallRyeHealthReporter.class,
                LivenessHealthRegistry.class, ReadinessHealthRegistry.class, WellnessHealthRegistry.class,
                StartupHealthRegistry.class, AsyncHealthCheckFactory.class, ShutdownReadinessCheck.class)) {
            // The enhanced-for variable is a new variable on each pass, so each lambda constructs
            // its own class.
            beans.add(bean(type, ctx -> construct(type, ctx)));
        }
        // The bean is typed as IdentityProviderManager, but construct builds an
        // IdentityProviderManagerCreator with its injections. The bean's instance is what ipm()
        // returns, and the creator itself is not kept.
        beans.add(bean(IdentityProviderManager.class,
                ctx -> ((IdentityProviderManagerCreator) construct(IdentityProviderManagerCreator.class, ctx)).ipm()));
        // A fresh SmallRyeContextPropagationProvider is created only to call getAllThreadContext,
        // and that result becomes the bean's instance.
        beans.add(bean(SmallRyeThreadContext.class, ctx -> new SmallRyeContextPropagationProvider().getAllThreadContext()));
        // The synthetic beans of SyntheticBeansProcessor.initStatic and initRuntime.
        for (Class<?> type : List.of(Vertx.class, Router.class, io.vertx.mutiny.ext.web.Router.class,
                SmallRyeManagedExecutor.class, BasicAuthenticationMechanism.class, GraphQLClientSupport.class,
                TenantConfigBean.class, DefaultTokenIntrospectionUserInfoCache.class, SmallRyeReactiveMessagingContext.class,
                QuteContext.class, BundleContext.class, JacksonConfigSupport.class)) {
            // Vertx.class gives the identifier io_vertx_core_Vertx_ plus NO_QUALIFIER, which is
            // the key SyntheticBeansProcessor.initRuntime puts in its bean map.
            synthetic(beans, type, type.getName(), NO_QUALIFIER, Default.Literal.INSTANCE);
        }
        // The two EventLoopGroup beans share the type and the identifier prefix. Only the
        // qualifier and the suffix tell them apart, so each suffix must match the key its supplier
        // was stored under.
        synthetic(beans, EventLoopGroup.class, EventLoopGroup.class.getName(), "6dfeb892fe74673f0da1d912091f4301b010770d",
                BossEventLoopGroup.Literal.INSTANCE);
        synthetic(beans, EventLoopGroup.class, EventLoopGroup.class.getName(), "680c87c5b8808c6f92499240dd1a2c28387f21e0",
                MainEventLoopGroup.Literal.INSTANCE);
        // This bean is typed as String[] but identified under java.lang.Object, giving
        // java_lang_Object_ plus the suffix. The anonymous AnnotationLiteral supplies the
        // @CommandLineArguments qualifier.
        synthetic(beans, String[].class, "java.lang.Object", "378331e485730beeab5690cc37406fbaf5d47707",
                new AnnotationLiteral<CommandLineArguments>() {
                });
        // Only the bean list is filled; the other three arguments are empty.
        return new Components(beans, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Class beans take their qualifiers from the class annotations, unlike synthetic beans, whose
     * single qualifier is passed in.
     */
    private static ReflectionBean bean(Class<?> type, Function<CreationalContext<?>, Object> factory) {
        return new ReflectionBean(type, typesOf(type), qualifiersOf(type), factory);
    }

    private static void synthetic(List<InjectableBean<?>> beans, Class<?> type, String idType, String hash,
            Annotation qualifier) {
        // Dots become underscores before the suffix is added, so "io.vertx.core.Vertx" becomes
        // "io_vertx_core_Vertx_" followed by hash.
        String id = idType.replace('.', '_') + "_" + hash;
        // The qualifier set is exactly the given qualifier plus @Any; @Default is not added. The
        // map is read inside the factory, so the id must be present by the first look-up.
        beans.add(new ReflectionBean(type, typesOf(type), Set.of(qualifier, Any.Literal.INSTANCE),
                ctx -> ArcRecorder.supplierMap.get(id).get()));
    }

    static Object construct(Class<?> type, CreationalContext<?> ctx) {
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                // && binds tighter than ||, so the first no-argument constructor is taken only
                // while nothing has been chosen. Any @Inject constructor replaces it, whatever
                // order getDeclaredConstructors returns.
                if (constructor == null && c.getParameterCount() == 0 || c.isAnnotationPresent(Inject.class)) {
                    constructor = c;
                }
            }
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                // Each parameter is resolved with its generic type and its own annotations, so
                // qualifiers and @ConfigProperty on a parameter take effect.
                args[i] = inject(constructor.getGenericParameterTypes()[i], constructor.getParameterAnnotations()[i], ctx);
            }
            // This lets non-public constructors be called.
            constructor.setAccessible(true);
            Object instance = constructor.newInstance(args);
            List<Method> postConstruct = new ArrayList<>();
            // The loop walks the class, then each superclass, up to but not including Object.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        field.set(instance, inject(field.getGenericType(), field.getAnnotations(), ctx));
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(PostConstruct.class)) {
                        // Inserting at index 0 while walking upward puts superclass methods first.
                        // For B extends A, the walk sees B.init and then A.init, and the list ends
                        // as [A.init, B.init].
                        postConstruct.add(0, method);
                    }
                }
            }
            // These methods run only after every injected field in the whole chain is set.
            for (Method method : postConstruct) {
                method.setAccessible(true);
                method.invoke(instance);
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalStateException naming the class. This includes
            // exceptions thrown by the constructor or a @PostConstruct method, which arrive
            // wrapped in InvocationTargetException.
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object inject(Type type, Annotation[] annotations, CreationalContext<?> ctx) {
        Set<Annotation> qualifiers = new HashSet<>();
        for (Annotation annotation : annotations) {
            if (annotation instanceof ConfigProperty) {
                ConfigProperty property = (ConfigProperty) annotation;
                SmallRyeConfig config = (SmallRyeConfig) ConfigProvider.getConfig();
                // The cast needs a plain Class such as String. If the property is unset,
                // property.defaultValue() is converted to that same type.
                Optional<?> value = config.getOptionalValue(property.name(), (Class<?>) type);
                return value.isPresent() ? value.get() : config.convert(property.defaultValue(), (Class<?>) type);
            }
            // Only annotations whose type carries @Qualifier count; others, such as @Inject, are
            // skipped.
            if (annotation.annotationType().isAnnotationPresent(Qualifier.class)) {
                qualifiers.add(annotation);
            }
        }
        // An injection point typed Instance<Foo> receives the Instance itself. One typed Foo is
        // wrapped as Instance<Foo> and resolved once with get().
        boolean isInstance = type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Instance.class;
        Instance<?> instance = new InstanceProvider(isInstance ? type : new ParameterizedTypeImpl(Instance.class, type),
                qualifiers, null, Collections.emptySet(), null, -1).get((CreationalContext) ctx);
        return isInstance ? instance : instance.get();
    }

    /** The type, its superclasses and the interfaces they implement, with their type arguments. */
    static Set<Type> typesOf(Type type) {
        // Object is always included. The HashSet drops duplicates, so an interface reached by two
        // paths appears once.
        Set<Type> types = new HashSet<>(List.of(type, Object.class));
        // A parameterized type such as Comparable<String> is kept as is in the set but walked
        // through its raw class Comparable.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // Interfaces and Object have no generic superclass, which ends the recursion.
        if (raw.getGenericSuperclass() != null) {
            types.addAll(typesOf(raw.getGenericSuperclass()));
        }
        for (Type i : raw.getGenericInterfaces()) {
            types.addAll(typesOf(i));
        }
        return types;
    }

    static Set<Annotation> qualifiersOf(Class<?> type) {
        Set<Annotation> qualifiers = new HashSet<>();
        for (Annotation annotation : type.getAnnotations()) {
            if (annotation.annotationType().isAnnotationPresent(Qualifier.class)) {
                qualifiers.add(annotation);
            }
        }
        // @Default is added only when the class has no qualifier of its own, and @Any is always
        // added. For example, a class with no qualifier gets {Default, Any}.
        if (qualifiers.isEmpty()) {
            qualifiers.add(Default.Literal.INSTANCE);
        }
        qualifiers.add(Any.Literal.INSTANCE);
        return qualifiers;
    }

    /** One instance for the container's life; a request-scoped class gets one each look-up. */
    static final class ReflectionBean implements InjectableBean<Object> {
        final Class<?> beanClass;
        final Set<Type> types;
        final Set<Annotation> qualifiers;
        final Function<CreationalContext<?>, Object> factory;
        /**
         * This holds the cached instance for singleton beans; it stays null for request-scoped
         * classes and is guarded by get's lock.
         */
        Object instance;

        ReflectionBean(Class<?> beanClass, Set<Type> types, Set<Annotation> qualifiers,
                Function<CreationalContext<?>, Object> factory) {
            this.beanClass = beanClass;
            this.types = types;
            this.qualifiers = qualifiers;
            this.factory = factory;
        }

        public String getIdentifier() {
            // The qualifier set is appended, so two beans of one class, such as the two
            // EventLoopGroup beans, get different identifiers.
            return beanClass.getName() + qualifiers;
        }

        public Set<Type> getTypes() {
            return types;
        }

        public Set<Annotation> getQualifiers() {
            return qualifiers;
        }

        public Class<?> getBeanClass() {
            return beanClass;
        }

        public Class<? extends Annotation> getScope() {
            // A @RequestScoped class is reported as Dependent, so get builds a new instance on
            // every call. All other classes are reported as Singleton and cached.
            return beanClass.isAnnotationPresent(RequestScoped.class) ? Dependent.class : Singleton.class;
        }

        public Object create(CreationalContext<Object> ctx) {
            // create calls the factory every time; caching happens only in get.
            return factory.apply(ctx);
        }

        /**
         * get is synchronized so that concurrent first look-ups of a singleton run the factory
         * once. The lock is held through the factory call, including any nested injection it
         * triggers.
         */
        public synchronized Object get(CreationalContext<Object> ctx) {
            if (getScope() == Dependent.class) {
                return create(ctx);
            }
            if (instance == null) {
                instance = create(ctx);
            }
            return instance;
        }
    }
}
