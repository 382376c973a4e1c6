/*
 * Registers this object as a chat listener with the server's plugin manager during construction;
 * its handler body is empty. server, pluginManager and registerListener each reach their target
 * through a method handle resolved at run time: on first use each links its own call site via
 * bootstrapHandle and bootstrap, caches the site or the LinkageError in a Linkage.cells slot, then
 * invokes it with invokeExact. bootstrap decodes a descriptor with a key and chooses a static,
 * virtual or special lookup from a numeric id.
 */
package me.frost.securityx.cmds;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TempCmd implements Listener
{
	JavaPlugin plug;
	
	public TempCmd(final JavaPlugin plug)
	{
		this.plug = plug;
		// The nested calls resolve the server first, then its plugin manager, then register, so
		// registration is complete before the constructor returns and a linking failure throws
		// from it.
		registerListener(pluginManager(server(this.plug)), this, this.plug);
	}
	
	/**
	 * Chat events reach this handler but do nothing.
	 */
	@EventHandler
	private void onMsg(final AsyncPlayerChatEvent e) {
		
	}
	
	
	/**
	 * The returned site's target can never be changed.
	 */
	public static ConstantCallSite toCallSite(final Object inst) {
		return new ConstantCallSite((MethodHandle)inst);
	}

	// Decodes the call-site descriptor and resolves the target method handle
	public static Object bootstrap(final Object nothin, final Object decodek, final Object targettype, final Object encodedstr) {
		final String str = (String)encodedstr;
		final char[] key = ((String)decodek).toCharArray();
		final char[] dString = new char[str.length()];
		final char[] eString = str.toCharArray();
		// Each character is XORed with the key character at i % key.length, so the key repeats
		// across the text.
		for (int i = (int)4474652995199462935L ^ 0x6E17; i < str.length(); ++i) {
			dString[i] = (char)(eString[i] ^ key[i % key.length]);
		}
		// The default-charset round trip happens before the positional split.
		final byte[] bytes = new String(dString).getBytes();
		final String[] split = new String(bytes).split("");
		// Positional reads and parseInt sit outside the try, so a malformed descriptor escapes as
		// its own exception.
		final String targetCName = split[0x32B4 ^ (int)-391500932048735564L];
		final String targetMName = split[(int)622071282057347977L ^ 0x388];
		final String targetMDesc = split[(int)-2780536401223992398L ^ 0x3BB0];
		final String specialCaller = split[16041 ^ (int)-489825876054098262L];
		final int id = Integer.parseInt(split[(int)5781189008784626888L ^ 0x14CC]);
		MethodHandle castedInvoker;
		try {
			final Class<?> cls = Class.forName(targetCName);
			final Class<?> scls = Class.forName(specialCaller);
			final MethodType methodType = MethodType.fromMethodDescriptorString(targetMDesc, TempCmd.class.getClassLoader());
			MethodHandle methodHandle;
			// 582 selects static, 18368 virtual and 21307 special lookup with scls as caller;
			// anything else fails.
			switch (id) {
				case 582: {
					methodHandle = ((MethodHandles.Lookup)nothin).findStatic(cls, targetMName, methodType);
					break;
				}
				case 18368: {
					methodHandle = ((MethodHandles.Lookup)nothin).findVirtual(cls, targetMName, methodType);
					break;
				}
				case 21307: {
					methodHandle = ((MethodHandles.Lookup)nothin).findSpecial(cls, targetMName, methodType, scls);
					break;
				}
				default: {
					throw new BootstrapMethodError();
				}
			}
			// Casting to the call-site type lets registerListener pass pm as an Object.
			castedInvoker = methodHandle.asType((MethodType)targettype);
		}
		catch (Exception e) {
			// The cause is printed and not attached to the thrown error.
			e.printStackTrace();
			throw new BootstrapMethodError();
		}
		return toCallSite(castedInvoker);
	}
	
	/**
	 * Slot 0 with type (Object, Listener, Plugin)void; the first call links, and later calls reuse
	 * the site or rethrow the cached error.
	 */
	private static void registerListener(final Object pm, final Listener l, final Plugin pl) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(0, null, ex);
			}
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(pm, l, pl);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	/**
	 * Slot 1 caches bootstrap's handle, or the LinkageError that finding it produced.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TempCmd.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				linked = Linkage.keep(1, null, Linkage.failure(ex));
			}
			catch (LinkageError er) {
				linked = Linkage.keep(1, null, er);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * Must equal bootstrap's four-Object signature for findStatic to resolve it.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] arg = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, arg);
	}

	private static MethodType registerType() {
		final Class<?>[] arg = { Object.class, Listener.class, Plugin.class };
		return MethodType.methodType(Void.TYPE, arg);
	}

	/**
	 * Slot 2, type (Object)PluginManager.
	 */
	private static PluginManager pluginManager(final Object arg0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(2, null, ex);
			}
		}
		try {
			return (PluginManager)((CallSite)linked.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	private static MethodType pluginManagerType() {
		final Class<?>[] arg = { Object.class };
		return MethodType.methodType(PluginManager.class, arg);
	}

	/**
	 * Slot 3, type (Object)Server.
	 */
	private static Server server(final Object arg0) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(3, null, ex);
			}
		}
		try {
			return (Server)((CallSite)linked.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	private static MethodType serverType() {
		final Class<?>[] arg = { Object.class };
		return MethodType.methodType(Server.class, arg);
	}

	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first outcome, so concurrent callers all see one result.
		 */
		static Linkage keep(final int i, final Object value, final LinkageError error) {
			Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
			return Linkage.cells.get(i);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Verifies the result is a CallSite whose target type equals the requested type, args[2].
		 */
		static Object site(final MethodHandle bootstrapMethod, final Object... args) {
			try {
				final Object callSite = bootstrapMethod.invokeWithArguments(args);
				if (!(callSite instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return callSite;
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable e2) {
				throw new BootstrapMethodError(e2);
			}
		}

		static Object constant(final MethodHandle bootstrapMethod, final Object... args) {
			try {
				if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
			}
			catch (Error e) {
				throw e;
			}
			catch (Throwable e2) {
				throw new BootstrapMethodError(e2);
			}
		}

		/**
		 * Maps reflective failures to the matching LinkageError, keeping the original cause.
		 */
		static LinkageError failure(final ReflectiveOperationException rox) {
			if (rox.getCause() instanceof LinkageError) {
				return (LinkageError)rox.getCause();
			}
			LinkageError e = new IncompatibleClassChangeError(rox.getMessage());
			if (rox instanceof IllegalAccessException) {
				e = new IllegalAccessError(rox.getMessage());
			}
			if (rox instanceof NoSuchMethodException) {
				e = new NoSuchMethodError(rox.getMessage());
			}
			if (rox instanceof NoSuchFieldException) {
				e = new NoSuchFieldError(rox.getMessage());
			}
			e.initCause((rox.getCause() == null) ? rox : rox.getCause());
			return e;
		}

		// Rethrows any throwable without having to declare it
		static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
			throw (T)e;
		}

		static {
			// Four slots cover indices 0 to 3.
			cells = new AtomicReferenceArray<Linkage>(4);
		}
	}
	
}
