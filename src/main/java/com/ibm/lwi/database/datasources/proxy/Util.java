package com.ibm.lwi.database.datasources.proxy;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class Util {

	private static final String CLASS = Util.class.getName();
	private static final Logger logger = Logger.getLogger(Util.class.getPackage().getName());

	public static Object invokeStringMethod(Object target, String methodName, String value) {
		return invokeMethod(target, methodName, new Class[]{ String.class}, new Object[]{value});
	}

	/**
	 * Invokes the public method found by name and parameter types and returns its result. The
	 * arguments may hold a password, so they are not logged. Any failure is logged and rethrown
	 * as a RuntimeException naming the method and the class.
	 */
	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		logger.entering(CLASS, "invokeMethod", methodName);
		Object result = null;
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			result = method.invoke(target, args);
		} catch (Exception e) {
			RuntimeException rte = new RuntimeException("Can't invoke method " + methodName + " of class " + target.getClass().getName(), e);
			logger.throwing(CLASS, "invokeMethod", e);
			throw rte;
		}
		logger.exiting(CLASS, "invokeMethod", result);
		return result;
	}
}
