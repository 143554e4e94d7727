/*
 * Builds one SmallRyeConfig, registers it, and fills each root by reflection. root derives the
 * property prefix, and group creates the object and sets its fields. value reads one property and
 * recurses into nested groups and maps, and converter picks a converter from the field's generic
 * type.
 */
package io.quarkus.runtime.generated;

import io.quarkus.jackson.runtime.JacksonBuildTimeConfig;
import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.TlsConfig;
import io.quarkus.runtime.annotations.ConfigGroup;
import io.quarkus.runtime.annotations.ConfigItem;
import io.quarkus.runtime.annotations.ConfigRoot;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.HyphenateEnumConverter;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.console.ConsoleRuntimeConfig;
import io.quarkus.runtime.logging.LogBuildTimeConfig;
import io.quarkus.runtime.logging.LogConfig;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.runtime.util.StringUtil;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.smallrye.config.Converters;
import io.smallrye.config.SmallRyeConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import org.eclipse.microprofile.config.spi.Converter;

/**
 * The configuration roots that the startup tasks hand to the recorders, filled from MicroProfile
 * Config (application.properties, system properties, environment) when the class is loaded.
 */
public class Config {
    /**
     * Each field has the same name as its type. In ThreadPoolConfig.class the name still means the
     * type, because a class literal takes a type name, while Config.ThreadPoolConfig in the tasks
     * reads the field.
     */
    public static ThreadPoolConfig ThreadPoolConfig;
    public static VertxConfiguration VertxConfiguration;
    public static LiveReloadConfig LiveReloadConfig;
    public static HttpConfiguration HttpConfiguration;
    public static HttpBuildTimeConfig HttpBuildTimeConfig;
    public static ShutdownConfig ShutdownConfig;
    public static OidcConfig OidcConfig;
    public static TlsConfig TlsConfig;
    public static JacksonBuildTimeConfig JacksonBuildTimeConfig;
    public static LogConfig LogConfig;
    public static LogBuildTimeConfig LogBuildTimeConfig;
    public static ConsoleRuntimeConfig ConsoleRuntimeConfig;

    static {
        // This block runs once, on first use of Config. The built instance is registered before
        // any root is read, and every root below is filled from it in declaration order.
        SmallRyeConfig config = ConfigUtils.configBuilder(true, LaunchMode.NORMAL).build();
        QuarkusConfigFactory.setConfig(config);
        ThreadPoolConfig = root(config, ThreadPoolConfig.class);
        VertxConfiguration = root(config, VertxConfiguration.class);
        LiveReloadConfig = root(config, LiveReloadConfig.class);
        HttpConfiguration = root(config, HttpConfiguration.class);
        HttpBuildTimeConfig = root(config, HttpBuildTimeConfig.class);
        ShutdownConfig = root(config, ShutdownConfig.class);
        OidcConfig = root(config, OidcConfig.class);
        TlsConfig = root(config, TlsConfig.class);
        JacksonBuildTimeConfig = root(config, JacksonBuildTimeConfig.class);
        LogConfig = root(config, LogConfig.class);
        LogBuildTimeConfig = root(config, LogBuildTimeConfig.class);
        ConsoleRuntimeConfig = root(config, ConsoleRuntimeConfig.class);
    }

    static <T> T root(SmallRyeConfig config, Class<T> type) {
        String name = type.getAnnotation(ConfigRoot.class).name();
        if (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME)) {
            // For example, HttpBuildTimeConfig loses "BuildTimeConfig" and HttpConfiguration loses
            // "Configuration", so both become "Http" before hyphenation, and VertxConfiguration
            // becomes "Vertx".
            name = StringUtil.hyphenate(type.getSimpleName().replaceFirst("(Runtime|BuildTime)?Config(uration)?$", ""));
        }
        // The prefix is always "quarkus." followed by the name.
        return type.cast(group(config, "quarkus." + name, type));
    }

    private static Object group(SmallRyeConfig config, String prefix, Class<?> type) {
        try {
            // The class needs a no-argument constructor, of any visibility. Without one, the
            // NoSuchMethodException ends in the IllegalStateException below.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object group = constructor.newInstance();
            // The loop walks from the class itself up through its superclasses, so inherited
            // fields are filled too, subclass fields first.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    ConfigItem item = field.getAnnotation(ConfigItem.class);
                    String name = item == null ? ConfigItem.HYPHENATED_ELEMENT_NAME : item.name();
                    if (name.equals(ConfigItem.PARENT)) {
                        // PARENT maps the field to the prefix itself instead of to a child
                        // property.
                        name = prefix;
                    } else {
                        // For example, prefix "quarkus.thread-pool" with field maxThreads and no
                        // explicit name gives "quarkus.thread-pool.max-threads", while
                        // ELEMENT_NAME keeps "maxThreads" unchanged.
                        name = prefix + "." + (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME)
                                ? StringUtil.hyphenate(field.getName())
                                : name.equals(ConfigItem.ELEMENT_NAME) ? field.getName() : name);
                    }
                    Object value = value(config, name, field.getGenericType(),
                            item == null ? ConfigItem.NO_DEFAULT : item.defaultValue());
                    // A null result leaves the field at whatever value the constructor set.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(group, value);
                    }
                }
            }
            return group;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot fill " + type.getName(), e);
        }
    }

    private static Object value(SmallRyeConfig config, String name, Type type, String defaultValue) {
        Class<?> raw = raw(type);
        if (raw.isAnnotationPresent(ConfigGroup.class)) {
            return group(config, name, raw);
        }
        if (raw == Map.class) {
            // The keys are the NAME in prefix.NAME.item (a group) or prefix.NAME (a value).
            Map<String, Object> map = new HashMap<>();
            Type valueType = parameter(type, 1);
            // The loop scans every property name in the config, so the map holds only keys that
            // appear in some property; nothing is added from defaults.
            for (String property : config.getPropertyNames()) {
                if (property.startsWith(name + ".")) {
                    // For example, name "a.m" and property "a.m.k.x" give rest ["k", "x"]; the
                    // limit of 2 keeps any further dots inside the second part.
                    String[] rest = property.substring(name.length() + 1).split("\\.", 2);
                    // A group value needs at least one more segment after the key, and a plain
                    // value needs none, so "a.m.k.x" adds key "k" only when the map holds groups.
                    if (raw(valueType).isAnnotationPresent(ConfigGroup.class) ? rest.length == 2 : rest.length == 1) {
                        // Many properties can share one key, and computeIfAbsent reads its value
                        // only the first time that key appears.
                        map.computeIfAbsent(rest[0],
                                key -> value(config, name + "." + key, valueType, ConfigItem.NO_DEFAULT));
                    }
                }
            }
            return map;
        }
        String text = config.getConfigValue(name).getValue();
        // The annotation's default applies only when the property is absent, and map values are
        // always read with NO_DEFAULT.
        if (text == null && !defaultValue.equals(ConfigItem.NO_DEFAULT)) {
            text = defaultValue;
        }
        // With neither a value nor a default, the converter receives an empty string, so its
        // handling of empty input decides the result.
        return converter(config, type).convert(text == null ? "" : text);
    }

    private static Converter<?> converter(SmallRyeConfig config, Type type) {
        Class<?> raw = raw(type);
        // Enums go through HyphenateEnumConverter. Optional and List wrap the converter of their
        // type argument recursively, so Optional<List<String>> resolves in two steps.
        if (raw.isEnum()) {
            return new HyphenateEnumConverter(raw);
        } else if (raw == Optional.class) {
            return Converters.newOptionalConverter(converter(config, parameter(type, 0)));
        } else if (raw == OptionalInt.class) {
            return Converters.newOptionalIntConverter(config.requireConverter(Integer.class));
        } else if (raw == List.class) {
            return Converters.newCollectionConverter(converter(config, parameter(type, 0)), ArrayList::new);
        }
        return config.requireConverter(raw);
    }

    private static Class<?> raw(Type type) {
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
    }

    private static Type parameter(Type type, int index) {
        // Index 0 is the element type of an Optional or a List, and index 1 is the value type of a
        // Map.
        return ((ParameterizedType) type).getActualTypeArguments()[index];
    }
}
