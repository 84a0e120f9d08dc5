/*
 * Stand-in for the maker's closed native library LeoInterface (vehicle database and protocol
 * engine). The C library built from stubs/leo/LeoInterface.c forwards every native method here as
 * call("Class.method", this, arguments...); what is thrown here reaches the caller as it is.
 */
package com.belralix.leostub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.database.dvdb.DVDBQueryHandle;
import com.belralix.leolibrary.database.svdb.SVDBQueryHandle;
import com.belralix.leolibrary.localization.LeoASCIIString;
import com.belralix.leolibrary.localization.LeoDatabaseStringTable;

public final class LeoNative {
	private static int nextHandle = 1;
	/** What an open SVDB query was opened with (the DTC text, the PID reading), by handle. */
	private static final Map<Integer, Object> handles = new HashMap<Integer, Object>();
	private static final Map<Object, VehicleSelection> sessions = new WeakHashMap<Object, VehicleSelection>();

	public static Object call(String name, Object self, Object a, Object b, Object c) throws Exception {
		String cls = name.substring(0, name.indexOf('.'));
		String method = name.substring(cls.length() + 1);
		if (cls.endsWith("Task")) {
			// nativeCancel: the task's wasNativeCanceled, which the running exchange checks, is set already
			if (method.equals("nativeExec"))
				new LeoTask(self).exec();
			return null;
		}
		if (method.equals("nativeOpen"))
			return open(cls, a);
		if (method.equals("nativeClose")) {
			synchronized (handles) {
				handles.remove(handle(a));
			}
			return null;
		}
		switch (name) {
		case "LeoInterface.nativeInit":
			LeoDatabase.load();
			LeoStore.reset();
			return null;
		case "LeoInterface.nativeCleanup":
		case "LeoInterface.nativeLanguageChanged":
			return null;
		case "LeoStatus.nativeGetString":
			return statusText((Integer) a);
		case "LeoStatus.nativeGetDescription":
			return new LeoASCIIString(statusText((Integer) a));
		case "LeoSIDString.nativeGet":
			return LeoDatabase.sid((Integer) a);
		case "LeoDatabaseString.nativeGet":
			return LeoDatabase.text((LeoDatabaseStringTable) a, (Integer) b);
		case "SVDBQueryDTCLookup.nativeLoad":
			LeoStore.lookup((String) opened(b), a);
			return null;
		case "SVDBQueryPIDValues.nativeLoad":
			LeoStore.pidValues(opened(b), a);
			return null;
		case "SVDBQueryIdentifixFixes.nativeLoad":
			LeoStore.fixes(a, b);
			return null;
		case "SVDBQueryDatabaseVersion.nativeLoad":
			invoke(a, "setReleaseLetter", LeoDatabase.releaseLetter);
			invoke(a, "setReleaseVersion", LeoDatabase.releaseVersion);
			return null;
		}
		if (cls.equals("VehicleSelectionQuery"))
			return selection(self, method, a);
		return LeoStore.dvdb(cls.substring("DVDBQuery".length()), method, a);
	}

	private static Object selection(Object query, String method, Object a) throws Exception {
		VehicleSelection session;
		synchronized (sessions) {
			session = sessions.get(query);
			if (session == null || method.equals("nativeInit") || method.equals("nativeCleanup"))
				sessions.put(query, session = new VehicleSelection(query));
		}
		if (method.equals("nativeNextStep"))
			session.next((Integer) a);
		else if (method.equals("nativeBackStep"))
			session.back();
		else if (method.equals("nativeVINQuery"))
			session.vin((String) a);
		return null;
	}

	private static Object open(String cls, Object with) {
		synchronized (handles) {
			int h = nextHandle++;
			handles.put(h, with);
			return cls.startsWith("DVDB") ? new DVDBQueryHandle(h) : new SVDBQueryHandle(h);
		}
	}

	private static int handle(Object h) {
		return h instanceof DVDBQueryHandle ? ((DVDBQueryHandle) h).get() : ((SVDBQueryHandle) h).get();
	}

	private static Object opened(Object h) {
		synchronized (handles) {
			return handles.get(handle(h));
		}
	}

	/** The message of a status code, e.g. NOT_FOUND gives "Not found". */
	private static String statusText(int code) {
		LeoStatus status = LeoStatus.get(code);
		if (status == null)
			return "Status " + code;
		String s = status.name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Calls a method of the app's object by name and argument count, private ones included. */
	static Object invoke(Object target, String method, Object... args) throws Exception {
		for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass())
			for (Method m : k.getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(target, args);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
					}
				}
		throw new NoSuchMethodException(method);
	}

	static Object field(Object target, String name) throws Exception {
		for (Class<?> k = target.getClass(); k != null; k = k.getSuperclass())
			for (Field f : k.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(target);
				}
		throw new NoSuchFieldException(name);
	}
}
