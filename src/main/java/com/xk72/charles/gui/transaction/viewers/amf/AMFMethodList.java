package com.xk72.charles.gui.transaction.viewers.amf;

import java.util.ArrayList;

/**
 * The rows of the AMF summary, one per request body, in request order.
 */
public class AMFMethodList extends ArrayList
{
}
