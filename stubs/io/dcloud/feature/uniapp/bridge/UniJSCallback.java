package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's callback: a JavaScript function handed to a module method.
 * invoke answers once; invokeAndKeepAlive keeps the function for later answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
