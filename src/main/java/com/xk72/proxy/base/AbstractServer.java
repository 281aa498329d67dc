package com.xk72.proxy.base;

/**
 * A server that runs on its own thread once bound to a local port.
 */
public abstract class AbstractServer {
}
