/*
 * A scheduled task that, when run, passes its stored Mute instance and player to a method found at
 * run time through a method handle instead of a direct call. dispatch finds or builds a call site
 * in slot 0 of a shared two-slot cache. It builds the site with a bootstrap handle of the
 * four-Object shape, found once and kept in slot 1, which decodes a string argument into a class,
 * method name, descriptor, caller class and lookup mode. Each slot is filled once by
 * compare-and-set, so concurrent first calls agree on one result, and a failure to resolve is
 * cached and rethrown on every later call.
 */
package me.frost.securityx.admin;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class Mute$1 extends BukkitRunnable {
    /**
     * Player handed to the resolved target on each run, together with the Mute instance below;
     * both are fixed at construction.
     */
    final Player player;
    final Mute mute;

    Mute$1(final Mute mute, final Player player) {
        this.mute = mute;
        this.player = player;
    }

    /**
     * Does no work of its own and only forwards both fields to dispatch, so any exception from the
     * resolved target leaves run as is.
     */
    public void run() {
        dispatch(mute, player);
    }

    /**
     * Wraps the handle so the site's target can never be rebound; Linkage.site later reads that
     * target back and checks its type.
     */
    public static ConstantCallSite constantSite(final Object target) {
        return new ConstantCallSite((MethodHandle)target);
    }

    // Decodes the call site description with the key and resolves the target method handle.
    public static Object bootstrap(final Object lookup, final Object key, final Object type, final Object encoded) {
        final String text = (String)encoded;
        final char[] keyChars = ((String)key).toCharArray();
        final char[] decoded = new char[text.length()];
        final char[] textChars = text.toCharArray();
        // The loop XORs each encoded character with the key character at the same position modulo
        // the key length, so a key shorter than the text repeats along it.
        int i = (int) -4753441143448908638L ^ 0x4CA2;
        while (i < text.length()) {
            decoded[i] = (char)(textChars[i] ^ keyChars[i % keyChars.length]);
            ++i;
        }
        // Round-trips the decoded characters through the platform default charset before the text
        // is split.
        final byte[] bytes = new String(decoded).getBytes();
        final String[] split = new String(bytes).split("");
        // Five fields are taken from the split parts at fixed positions: owner class, method name,
        // descriptor, caller class and numeric lookup mode. A parts array that is too short, or a
        // mode that parseInt rejects, throws before the try below and escapes unwrapped.
        final String className = split[0x271A ^ 0x271A];
        final String methodName = split[(int) -7437283696102600082L ^ 0x126F];
        final String descriptor = split[(int) -3464638560202621755L ^ 0x7CC7];
        final String callerName = split[(int) -4301119737867251881L ^ 0x4F54];
        final int mode = Integer.parseInt(split[0x1972 ^ 0x1976]);
        final MethodHandle handle;
        try {
            final Class<?> owner = Class.forName(className);
            final Class<?> caller = Class.forName(callerName);
            // The descriptor is resolved with this class's loader, so every type it names must be
            // visible to that loader.
            final MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, Mute$1.class.getClassLoader());
            final MethodHandle found;
            // The mode picks the kind of lookup: 87 static, 12908 virtual (the receiver becomes
            // the first parameter) and 22518 special, bound to the caller class. Any other number
            // ends linking with BootstrapMethodError.
            switch (mode) {
                case 87: {
                    found = ((MethodHandles.Lookup)lookup).findStatic(owner, methodName, methodType);
                    break;
                }
                case 12908: {
                    found = ((MethodHandles.Lookup)lookup).findVirtual(owner, methodName, methodType);
                    break;
                }
                case 22518: {
                    found = ((MethodHandles.Lookup)lookup).findSpecial(owner, methodName, methodType, caller);
                    break;
                }
                default: {
                    throw new BootstrapMethodError();
                }
            }
            // asType adapts the found handle to the site type. For example, a virtual method with
            // one Player parameter, typed (Owner, Player)void, is exposed as (Object, Player)void,
            // and its first argument is cast on each call.
            handle = found.asType((MethodType)type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new BootstrapMethodError();
        }
        return constantSite(handle);
    }

    private static void dispatch(final Object instance, final Player player) {
        // Slot 0 holds the call site: the first caller builds it and later calls reuse it.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The site type (Object, Player)void must equal the static types of the
                // invokeExact below; Linkage.site rejects a site whose target type differs.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType(), ""), null);
            }
            catch (LinkageError linkageError) {
                // The linkage error is stored, so later runs rethrow the same error without trying
                // again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, player);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable unchanged, checked ones included, without wrapping it.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static four-Object method of this class, the one used to
        // build call sites.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                final MethodHandle constant = MethodHandles.lookup().findStatic(Mute$1.class, "", bootstrapType());
                linkage = Linkage.keep(1, constant, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the four arguments dispatch passes
        // through Linkage.site.
        final Class<?>[] array = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, array);
    }

    private static MethodType dispatchType() {
        final Class<?>[] array = {Object.class, Player.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    // Caches resolved call sites and handles, or the linkage error raised while resolving them.
    private static final class Linkage
    {
        /**
         * One slot per call site or handle; a slot that has been set is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only while the slot is still empty, and the slot is
         * then read again, so a thread that loses the race returns the winner's entry and its own
         * is dropped.
         */
        static Linkage keep(final int i, final Object value, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(i, null, new Linkage(value, linkageError));
            return Linkage.cells.get(i);
        }

        /**
         * Returns the cached value or throws the cached error, so a failed slot fails the same way
         * every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with the arguments and requires a CallSite whose target
         * type equals the third argument, the requested type. Errors pass through and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, final Object... arguments) {
            try {
                final Object made = handle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                handle = ((CallSite)made).getTarget();
                if (!handle.type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle whose first parameter is a Lookup and at least two parameters. The
         * result passes through an identity of the class given as the third argument, which casts
         * it to that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, and otherwise
            // the exception itself.
            Throwable t;
            if (ex.getCause() == null) {
                t = ex;
            }
            else {
                t = ex.getCause();
            }
            linkageError.initCause(t);
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked exception escape a method that declares none; the
         * RuntimeException return type exists only so callers can write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Two slots: 0 for the dispatch call site and 1 for the bootstrap handle.
            cells = new AtomicReferenceArray<Linkage>(2);
        }
    }
}
