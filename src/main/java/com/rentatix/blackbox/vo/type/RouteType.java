package com.rentatix.blackbox.vo.type;

/**
 * Four mixed-case constants; name() keeps their spelling exactly as declared.
 */
public enum RouteType {
	Test,Auth,Adv,Autoboy
}
