/*
 * A scheduled task that walks the online players and hands each one, with the stored BannedItems
 * instance, to a checking method; every step runs through method handles resolved at run time. run
 * reaches the player collection, its iterator, hasNext, next and the per-player check through call
 * sites kept in slots 2, 0, 3, 4 and 5 of a shared six-slot cache. Slot 1 holds the bootstrap
 * handle that builds them. The bootstrap method decodes a string argument into a target class,
 * method name, descriptor, caller class and lookup mode. Each slot is set once by compare-and-set,
 * and a failure to resolve is cached and rethrown on every later use.
 */
package me.frost.securityx.antiillegal;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class BannedItems$1 extends BukkitRunnable {
    /**
     * Instance passed as the first argument to every per-player check.
     */
    final BannedItems bannedItems;

    BannedItems$1(final BannedItems bannedItems) {
        this.bannedItems = bannedItems;
    }

    public void run() {
        // Both the collection and its iterator come through resolved call sites, so the methods
        // actually called depend only on what bootstrap decodes.
        final Iterator<Player> iterator = iterator(onlinePlayers());
        while (true) {
            boolean b;
            try {
                b = hasNext(iterator);
            }
            catch (IllegalStateException ex) {
                while (true) {}
            }
            // The loop ends normally when hasNext returns false, so an empty player collection
            // makes run return at once.
            if (!b) {
                return;
            }
            // next returns Object from its site, so the cast fails with ClassCastException if the
            // iterator yields anything other than a Player.
            final Player player = (Player) next(iterator);
            try {
                if (false) {
                    throw (IOException) null;
                }
                // Players are checked one at a time in iteration order; an exception from any
                // check leaves run and skips the rest of the players in this pass.
                checkPlayer(this.bannedItems, player);
            }
            catch (IOException ex2) {
                // The check's target can throw a checked IOException through pass, and run cannot
                // declare it, so it is wrapped in an unchecked exception.
                throw new RuntimeException(ex2);
            }
        }
    }

    /**
     * Wraps the handle so the site's target can never be rebound; Linkage.site reads that target
     * back to check its type.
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
        // Each encoded character is XORed with the key character at the same position modulo the
        // key length, so a key shorter than the text repeats along it.
        int i = (int) -3313711145973430842L ^ 0x45C6;
        while (i < text.length()) {
            decoded[i] = (char)(textChars[i] ^ keyChars[i % keyChars.length]);
            ++i;
        }
        // The decoded characters are round-tripped through the platform default charset before the
        // split.
        final byte[]       bytes  = new String(decoded).getBytes();
        final String       data   = new String(bytes);
        final String[]     parts  = data.split("");
        // Five fields are read from the parts at fixed positions: target class, method name,
        // descriptor, caller class and lookup mode.
        final String       clazz  = parts[0x7B ^ (int) -1088495255705091973L];
        final String       method = parts[(int) -5376642714869693088L ^ 0x561];
        final String       sig    = parts[0x3403 ^ 0x3401];
        final String       owner  = parts[0x722D ^ (int) -7884703921229237714L];
        // A parts array that is too short, or a part that parseInt rejects, throws before the try
        // below and escapes unwrapped.
        final int          mode   = Integer.parseInt(parts[0x5484 ^ 0x5480]);
        try {
            final Class<?>     cls   = Class.forName(clazz);
            final Class<?>     own   = Class.forName(owner);
            // Types named in the descriptor must be visible to this class's loader.
            final MethodType   mType = MethodType.fromMethodDescriptorString(sig, BannedItems$1.class.getClassLoader());
            MethodHandle mh;
            // The mode numbers belong to this class: 20461 selects a special lookup bound to the
            // caller class, 917 a static one and 11937 a virtual one. Any other value throws
            // BootstrapMethodError.
            switch (mode) {
                case 20461:
                    mh = ((MethodHandles.Lookup)lookup).findSpecial(cls, method, mType, own);
                    break;
                case  917:
                    mh = ((MethodHandles.Lookup)lookup).findStatic(cls, method, mType);
                    break;
                case 11937:
                    mh = ((MethodHandles.Lookup)lookup).findVirtual(cls, method, mType);
                    break;
                default:
                    throw new BootstrapMethodError();
            }
            // asType adapts the handle to the site type. For example, a virtual boolean method on
            // Iterator, typed (Iterator)boolean, is exposed as (Object)boolean and casts its
            // argument on each call.
            final MethodHandle target = mh.asType((MethodType)type);
            return constantSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BootstrapMethodError();
        }
    }

    private static Iterator<Player> iterator(final Object target) {
        // Slot 0 caches the iterator call site, built on the first call and reused afterwards.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The requested type (Object)Iterator is the third argument, which Linkage.site
                // compares with the target type of the returned site.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs these static types to match the site type exactly: one Object
            // argument and an Iterator result.
            return (Iterator<Player>)((CallSite)linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable t) {
            // pass rethrows the throwable unchanged, checked or not.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static four-Object method of this class that every site in
        // this file is built with.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                final MethodHandle constant = MethodHandles.lookup().findStatic(BannedItems$1.class, "", bootstrapType());
                linkage = Linkage.keep(1, constant, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are mapped to the matching LinkageError so they cache
                // like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result, matching the four arguments handed to
        // Linkage.site.
        final Class<?>[] array = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, array);
    }

    private static MethodType iteratorType() {
        final Class<?>[] elements = {Object.class};
        return MethodType.methodType(Iterator.class, elements);
    }

    private static Collection<? extends Player> onlinePlayers() {
        // Slot 2 caches the call site for the player collection.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectionType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The site takes no arguments, so only a target without a receiver, resolved in the
            // static mode, can be adapted to it.
            return (Collection<? extends Player>)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType collectionType() {
        final Class<?>[] array = {};
        return MethodType.methodType(Collection.class, array);
    }

    private static boolean hasNext(final Object target) {
        // Slot 3 caches the hasNext call site.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // The cast fixes the exact return type to primitive boolean, as hasNextType declares;
            // a boxed Boolean would not match.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hasNextType() {
        final Class<?>[] array = {Object.class};
        return MethodType.methodType(Boolean.TYPE, array);
    }

    private static Object next(final Object target) {
        Linkage linkage;
        // Slot 4 caches the next call site.
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // The result stays Object, matching nextType, and the caller casts it.
            return ((CallSite)linkage.get()).getTarget().invokeExact(target);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType nextType() {
        final Class<?>[] array = {Object.class};
        return MethodType.methodType(Object.class, array);
    }

    private static void checkPlayer(final Object instance, final Player player) {
        // Slot 5 caches the per-player check call site.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        // Type (Object, Player)void: the BannedItems instance travels as Object, and the site's
        // asType casts it back.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType checkType() {
        final Class<?>[] array = {Object.class, Player.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    // Caches resolved call sites and handles, or the linkage error raised while resolving them.
    private static final class Linkage
    {
        /**
         * One slot per call site or handle; once set, a slot is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The entry is installed only if the slot is still empty, and the slot is then read again,
         * so racing threads all return the same winning entry.
         */
        static Linkage keep(final int i, final Object value, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(i, null, new Linkage(value, linkageError));
            return Linkage.cells.get(i);
        }

        /**
         * Returns the cached value or rethrows the cached error, so a failed slot fails
         * identically each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle and requires a CallSite whose target type equals the third
         * argument. Errors pass through and other throwables are wrapped in BootstrapMethodError.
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
         * Accepts only a handle with at least two parameters whose first is a Lookup, and casts
         * its result to the class given as the third argument through an identity handle.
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
         * A LinkageError cause is returned directly. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else to IncompatibleClassChangeError.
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
            // The new error's cause is the exception's own cause, or the exception itself when it
            // has none.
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
         * The unchecked cast lets checked exceptions escape undeclared; the RuntimeException
         * return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Six slots: 0 iterator, 1 bootstrap handle, 2 player collection, 3 hasNext, 4 next
            // and 5 per-player check.
            cells = new AtomicReferenceArray<Linkage>(6);
        }
    }
}
