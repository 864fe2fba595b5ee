/*
 * Works as a small script runner. It maps plugin names to module classes from package.json. Then,
 * for each entry of the calls file, it finds the target, converts the JSON arguments to the
 * method's parameter types and invokes it. It prints every non-void result and every callback
 * answer. Module instances are cached by name, so a script can open a device in one call and use
 * it in later calls.
 */
package com.uni.platformSDK;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The example host: plays the uni-app host's part under Robolectric. It runs the calls in the
 * JSON file named by -Dcalls, in order, as a page would make them, and prints the answers.
 * "Module.method" calls a module registered in package.json; "pkg.Class.method" calls a static
 * method, which is how a calls file plays the hardware on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Plugin name to module class name, taken from package.json's android plugin list.
     */
    private final Map<String, String> registered = new HashMap<>();
    /**
     * Modules built so far: one instance per name for the whole run.
     */
    private final Map<String, UniModule> modules = new HashMap<>();

    @Test
    public void run() throws Exception {
        JSONObject plugin = JSON.parseObject(read("package.json"));
        for (Object entry : plugin.getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins")) {
            registered.put(((JSONObject) entry).getString("name"), ((JSONObject) entry).getString("class"));
        }
        for (Object entry : JSON.parseArray(read(System.getProperty("calls")))) {
            JSONObject call = (JSONObject) entry;
            String name = call.getString("call");
            // A call with no args key gets an empty list, which only matches methods without
            // parameters.
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            System.out.println("> " + name + JSON.toJSONString(args));
            call(name, args);
            // Ten rounds of a 30 ms sleep plus main-looper idling let answers that worker threads
            // post to the main thread arrive and be printed before the next call.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void call(String name, JSONArray args) throws Exception {
        // Split at the last dot: "Mod.open" gives target Mod, and
        // "android.device.MagManager.swipe" gives the class name plus the method swipe.
        int dot = name.lastIndexOf('.');
        String target = name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        // A registered name wins, so a plugin name is never looked up as a class.
        UniModule module = registered.containsKey(target) ? module(target) : null;
        Class<?> type = module != null ? module.getClass() : Class.forName(target);
        for (Method method : type.getMethods()) {
            // On a module only methods marked @UniJSMethod count; on a class only static ones
            // count, and they are invoked with a null target.
            boolean callable = module != null ? method.isAnnotationPresent(UniJSMethod.class) : Modifier.isStatic(method.getModifiers());
            // Methods are picked by name and argument count alone, and the first match in
            // getMethods runs.
            if (callable && method.getName().equals(methodName) && method.getParameterCount() == args.size()) {
                Object result = method.invoke(module, arguments(name, method, args));
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " -> " + JSON.toJSONString(result));
                }
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private UniModule module(String name) throws Exception {
        if (!modules.containsKey(name)) {
            // Built through TestHost.module, the same way the tests build modules.
            modules.put(name, TestHost.module(Class.forName(registered.get(name)).asSubclass(UniModule.class)));
        }
        return modules.get(name);
    }

    private Object[] arguments(String name, Method method, JSONArray args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every UniJSCallback parameter gets a callback that prints its answers. The JSON
            // value at that position is ignored, but it must still be present so the counts agree.
            if (types[i] == UniJSCallback.class) {
                values[i] = new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println(name + " -> " + JSON.toJSONString(data));
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                };
            } else if (types[i] == Context.class) {
                // A Context parameter gets the JSON value as is, so a calls file passes null
                // there.
                values[i] = args.get(i);
            } else {
                // Any other value is converted by fastjson to the method's generic parameter type.
                values[i] = TypeUtils.cast(args.get(i), types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }

    private static String read(String path) throws Exception {
        // Paths are relative to the working directory, and files are read as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
