/*
 * Builds a table from GameMode positions to small integers, filling entries for CREATIVE,
 * SPECTATOR and ADVENTURE in a static initializer, and reaches the GameMode array and each
 * constant's position only through method handles resolved at run time. Each accessor has its own
 * slot in Linkage.cells: on first use it links a call site through bootstrapHandle and bootstrap,
 * stores either the site or the LinkageError, and then calls the site's target with invokeExact.
 * bootstrap XORs an encoded descriptor with a key, splits it into class, method, descriptor,
 * caller and lookup kind, and returns a ConstantCallSite. Slots are filled by compare-and-set, so
 * racing threads all use the first stored result.
 */
package me.frost.securityx.antiillegal;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.GameMode;

class GamemodeWhitelist$1
{
	// Maps GameMode ordinals to the case labels of the outer class's switch
	static final int[] $SwitchMap$org$bukkit$GameMode = new int[getGameModes().length];

	static {
		// Each assignment has its own try, so a constant missing from the running server's
		// GameMode only skips that entry, which stays 0, while the others are still filled.
		try {
			// The three entries use ordinalOf, ordinalOf2 and ordinalOf3, so each is linked
			// separately in slots 2, 3 and 4.
			$SwitchMap$org$bukkit$GameMode[ordinalOf(GameMode.CREATIVE)] = (int)5203011004002229779L ^ 0x5E12;
		}
		catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$bukkit$GameMode[ordinalOf2(GameMode.SPECTATOR)] = 0x2E2D ^ (int)-2664432216758538705L;
		}
		catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$org$bukkit$GameMode[ordinalOf3(GameMode.ADVENTURE)] = 0x4760 ^ (int)5549007861356447587L;
		}
		catch (NoSuchFieldError e) {}
	}

	/**
	 * A ConstantCallSite can never be rebound, so the resolved target is fixed for the life of the
	 * class.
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
		// The loop starts at zero and cycles the key by i % key.length; with a 3-char key,
		// position 4 uses key[1].
		for (int i = 0x61F0 ^ 0x61F0; i < str.length(); ++i) {
			dString[i] = (char)(eString[i] ^ key[i % key.length]);
		}
		// The text goes through the platform default charset and back, so the split sees the
		// result of that round trip.
		final byte[] bytes = new String(dString).getBytes();
		final String[] split = new String(bytes).split("");
		// Fields are taken by fixed position. These reads and parseInt run outside the try, so a
		// short array or a non-numeric id escapes as its own exception, not as
		// BootstrapMethodError.
		final String targetCName = split[(int)-2535161625363611004L ^ 0x284];
		final String targetMName = split[0x13A3 ^ 0x13A2];
		final String targetMDesc = split[711 ^ (int)5550281834555769541L];
		final String specialCaller = split[(int)-7007744059779298954L ^ 0x4975];
		final int id = Integer.parseInt(split[0x4148 ^ 0x414C]);
		MethodHandle castedInvoker;
		try {
			// Both classes are loaded for every kind, so a missing caller class fails even static
			// and virtual lookups.
			final Class<?> cls = Class.forName(targetCName);
			final Class<?> scls = Class.forName(specialCaller);
			final MethodType methodType = MethodType.fromMethodDescriptorString(targetMDesc, GamemodeWhitelist$1.class.getClassLoader());
			MethodHandle methodHandle;
			// 206 selects a static lookup, 14867 a virtual one (the receiver becomes the first
			// parameter), and 29143 a special one with scls as caller. Any other id fails linking.
			switch (id) {
				case 206: {
					methodHandle = ((MethodHandles.Lookup)nothin).findStatic(cls, targetMName, methodType);
					break;
				}
				case 14867: {
					methodHandle = ((MethodHandles.Lookup)nothin).findVirtual(cls, targetMName, methodType);
					break;
				}
				case 29143: {
					methodHandle = ((MethodHandles.Lookup)nothin).findSpecial(cls, targetMName, methodType, scls);
					break;
				}
				default: {
					throw new BootstrapMethodError();
				}
			}
			// asType adapts the handle to the requested call-site type, for example casting an
			// Object parameter to the real receiver type, so the accessors' invokeExact calls
			// match exactly.
			castedInvoker = methodHandle.asType((MethodType)targettype);
		}
		catch (Exception e) {
			// Every Exception is printed, then replaced by a BootstrapMethodError without a cause.
			e.printStackTrace();
			throw new BootstrapMethodError();
		}
		return toCallSite(castedInvoker);
	}

	private static GameMode[] getGameModes() {
		// Once slot 0 holds a Linkage, later calls skip linking and either reuse the site or
		// rethrow the stored error.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// The arguments follow bootstrap's parameter order: lookup, key, target type,
				// encoded descriptor. A LinkageError is cached, so later calls fail the same way
				// without retrying.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameModesType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(0, null, ex);
			}
		}
		try {
			return (GameMode[])((CallSite)linked.get()).getTarget().invokeExact();
		}
		catch (Throwable ex2) {
			// pass rethrows the original throwable unchecked, so failures from the target surface
			// unchanged.
			throw Linkage.pass(ex2);
		}
	}

	/**
	 * Caches the handle to bootstrap in slot 1; reflective failures are turned into the matching
	 * LinkageError before being stored.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GamemodeWhitelist$1.class, "", bootstrapType()), null);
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
	 * Must match bootstrap's declared signature exactly, or findStatic fails.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] arg = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, arg);
	}

	private static MethodType gameModesType() {
		final Class<?>[] arg = new Class[0];
		return MethodType.methodType(GameMode[].class, arg);
	}

	/**
	 * Links in slot 2 with type (Object)int; ordinalOf2 and ordinalOf3 repeat this for slots 3 and
	 * 4.
	 */
	private static int ordinalOf(final Object arg0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(2, null, ex);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	private static MethodType ordinalType() {
		final Class<?>[] arg = { Object.class };
		return MethodType.methodType(Integer.TYPE, arg);
	}

	private static int ordinalOf2(final Object arg0) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(3, null, ex);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	private static int ordinalOf3(final Object arg0) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType(), ""), null);
			}
			catch (LinkageError ex) {
				linked = Linkage.keep(4, null, ex);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable ex2) {
			throw Linkage.pass(ex2);
		}
	}

	/**
	 * Holds one linking outcome, a value or an error, fixed at construction.
	 */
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
		 * Installs only into an empty slot and returns whatever the slot holds, so a thread that
		 * loses a race gets the winner's result, and a cached error is never replaced.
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
		 * Rejects a result that is not a CallSite or whose target type differs from args[2].
		 * Errors pass through, and other throwables are wrapped in BootstrapMethodError.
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
				// identity casts the bootstrap result to the class in args[2]; a mismatch surfaces
				// as a wrapped BootstrapMethodError.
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
		 * Reuses a LinkageError cause if present; otherwise it maps access, method and field
		 * failures to their Error counterparts, defaulting to IncompatibleClassChangeError.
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
			// Five slots cover indices 0 to 4 used by the accessors.
			cells = new AtomicReferenceArray<Linkage>(5);
		}
	}
}
