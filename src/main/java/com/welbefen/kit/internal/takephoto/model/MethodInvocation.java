/*
 * Holds the three parts of a reflective call, which are the receiver, the Method and the argument
 * array, in mutable fields. It does no checks and makes no call itself, and nothing ties args to
 * the method's parameter types.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.lang.reflect.Method;

public class MethodInvocation {
    private Object target;
    private Method method;
    private Object[] args;

    public MethodInvocation(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public Method getMethod() {
        return method;
    }

    public Object getTarget() {
        return target;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
