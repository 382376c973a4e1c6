/*
 * Passes sixteen Listener instances, each with the plugin, to call sites that take an Object
 * receiver. That receiver comes from feeding the plugin through a call site typed to return
 * Server, then feeding that Server through one typed to return PluginManager. No call is direct:
 * each of the 48 helper methods owns one slot of the shared Linkage.cells array, links its
 * CallSite on first use through a bootstrap handle cached in slot 1, keeps the site or its
 * LinkageError for good, and then calls the target with invokeExact. kc has the bootstrap shape;
 * it XORs an encoded string with a key, resolves a MethodHandle from the result and wraps it in a
 * ConstantCallSite.
 */
package me.frost.securityx.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.frost.securityx.redstone.Redstone;
import me.frost.securityx.vanillafeatures.BookUsage;
import me.frost.securityx.vanillafeatures.Elytra;
import me.frost.securityx.vanillafeatures.EnderPearl;
import me.frost.securityx.vanillafeatures.EntitiesPortal;
import me.frost.securityx.vanillafeatures.Explosive;
import me.frost.securityx.vanillafeatures.FireSpread;
import me.frost.securityx.vanillafeatures.Fishing;
import me.frost.securityx.vanillafeatures.InventoryAccess;
import me.frost.securityx.vanillafeatures.MobSpawning;
import me.frost.securityx.vanillafeatures.PlayerNetherRoof;
import me.frost.securityx.vanillafeatures.Portals;
import me.frost.securityx.vanillafeatures.Riptide;
import me.frost.securityx.vanillafeatures.Shield;
import me.frost.securityx.vanillafeatures.Spawners;
import me.frost.securityx.vanillafeatures.VillagerTrading;

import org.bukkit.Server;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All linkage state is static, so every instance shares it and a later construction reuses the
 * sites linked by an earlier one.
 */
public class VanillaFeaturesListeners {

    /**
     * Set once in the constructor, before any of the calls below run.
     */
    private final JavaPlugin plugin;

    /**
     * Java fixes the order on each line: the Server helper runs first, its result goes to the
     * PluginManager helper, then the listener is constructed, and only then does the register
     * helper run. Each line has its own three helpers and slots, so a first construction links 48
     * call sites. A failure on any line throws out of the constructor and the remaining lines
     * never run.
     */
    public VanillaFeaturesListeners(JavaPlugin javaPlugin) {
        plugin = javaPlugin;

        // EntitiesPortal goes through slots 3 (Server), 2 (PluginManager) and 0 (register); each
        // later line uses the next three slots in the same reverse order, ending with MobSpawning
        // on slots 48, 47 and 46.
        registerListener0(pluginManager1(server2(javaPlugin)), new EntitiesPortal(), javaPlugin);
        registerListener3(pluginManager4(server5(javaPlugin)), new PlayerNetherRoof(), javaPlugin);
        registerListener6(pluginManager7(server8(javaPlugin)), new Portals(), javaPlugin);
        registerListener9(pluginManager10(server11(javaPlugin)), new VillagerTrading(), javaPlugin);
        registerListener12(pluginManager13(server14(javaPlugin)), new Shield(), javaPlugin);
        registerListener15(pluginManager16(server17(javaPlugin)), new EnderPearl(), javaPlugin);
        registerListener18(pluginManager19(server20(javaPlugin)), new Fishing(), javaPlugin);
        registerListener21(pluginManager22(server23(javaPlugin)), new Spawners(), javaPlugin);
        registerListener24(pluginManager25(server26(javaPlugin)), new Riptide(), javaPlugin);
        registerListener27(pluginManager28(server29(javaPlugin)), new Explosive(), javaPlugin);
        registerListener30(pluginManager31(server32(javaPlugin)), new Elytra(), javaPlugin);
        registerListener33(pluginManager34(server35(javaPlugin)), new FireSpread(), javaPlugin);
        // Redstone comes from a different package than the other listeners, but it takes the same
        // three-step path, on slots 39, 38 and 37.
        registerListener36(pluginManager37(server38(javaPlugin)), new Redstone(), javaPlugin);
        registerListener39(pluginManager40(server41(javaPlugin)), new InventoryAccess(), javaPlugin);
        registerListener42(pluginManager43(server44(javaPlugin)), new BookUsage(), javaPlugin);
        registerListener45(pluginManager46(server47(javaPlugin)), new MobSpawning(), javaPlugin);
    }

    /**
     * Wraps an already adapted handle in a ConstantCallSite, whose target can never be replaced,
     * so a site linked once keeps calling the same method; an argument that is not a MethodHandle
     * fails the cast with ClassCastException.
     */
    public static ConstantCallSite kb(Object handle) {
        return new ConstantCallSite((MethodHandle) handle);
    }

    // Call-site bootstrap: decrypts the packed descriptor with the key and resolves the target handle
    public static Object kc(Object callersLookup, Object keyString, Object invokeType, Object encrypted) {
        // All four parameters are typed Object so the method matches bootstrapType(); they are
        // cast here in the order Linkage.site passes them: a Lookup, the key, the requested
        // MethodType and the encoded text.
        String params = (String) encrypted;
        char[] key = ((String) keyString).toCharArray();
        // The output buffer has one char per encoded char, so decoding never changes the length.
        char[] nimaSkibidi = new char[params.length()];
        char[] encArray = params.toCharArray();

        // Each char is XORed with the key char at i % key.length, so the key repeats over the
        // input; for a key "ab" and three chars, positions 0, 1 and 2 use 'a', 'b' and 'a'. The
        // start index is an XOR of two constants, and any position before it stays the zero char.
        for (int i = 0x45a4 ^ (int) -7441722196910651996L; i < params.length(); i++) {
            nimaSkibidi[i] = (char) (encArray[i] ^ key[i % key.length]);
        }

        // The text is round-tripped through getBytes and new String with the platform default
        // charset, so characters that charset cannot encode come back as replacement characters.
        byte rawBuffer[] = new String(nimaSkibidi).getBytes();
        String[] arr = new String(rawBuffer).split("");

        // The five fields are read at positions computed by XORing constants; a position past the
        // array's end throws ArrayIndexOutOfBoundsException here, before the try, so it escapes as
        // is.
        String class_ = arr[(int) 8544505902571460469L ^ 0x1775];
        String name = arr[0x1a88 ^ (int) 4354042878939372169L];
        String type = arr[(int) 413359725720129018L ^ 0x4df8];
        String lookupClass = arr[0x2d8a ^ 0x2d89];
        // parseInt also runs before the try, so a non-numeric field reaches the caller as
        // NumberFormatException rather than as BootstrapMethodError.
        int kind = Integer.parseInt(arr[0x2b5b ^ (int) 7709916602166160223L]);

        MethodHandle handle;
        try {
            // Both classes are loaded by name through the loader that defined this class, and they
            // are initialized; a missing class throws ClassNotFoundException, which the catch
            // below handles.
            Class<?> owner  = Class.forName(class_);
            Class<?> specialCaller = Class.forName(lookupClass);
            // Types named in the descriptor resolve through this class's loader; a malformed
            // descriptor throws IllegalArgumentException and an unknown type throws
            // TypeNotPresentException, both caught below.
            MethodType methodType = MethodType.fromMethodDescriptorString(type, VanillaFeaturesListeners.class.getClassLoader());
            // The parsed kind picks the lookup: 0x16b finds a static method, 0x34fb a virtual one
            // and 0x59a7 a special one invoked as from specialCaller; all three go through the
            // caller's Lookup, so its access rules decide what can be found.
            switch(kind) {
                case 0x16b: handle = ((MethodHandles.Lookup)callersLookup).findStatic(owner, name, methodType); break;
                case 0x34fb: handle = ((MethodHandles.Lookup)callersLookup).findVirtual(owner, name, methodType); break;
                case 0x59a7: handle = ((MethodHandles.Lookup)callersLookup).findSpecial(owner, name, methodType, specialCaller); break;
                // BootstrapMethodError is an Error, not an Exception, so this throw skips the
                // catch and leaves the method directly.
                default: throw new BootstrapMethodError();
            }
            // asType adapts the found handle to the exact type the call site asked for;
            // Linkage.site refuses any site whose target type differs from the requested one. A
            // handle that cannot be converted throws WrongMethodTypeException, which is caught
            // below.
            return kb(handle.asType((MethodType) invokeType));
        } catch(Exception e) {
            // Any exception from resolution is only printed here; it is not attached as the cause
            // of the error thrown after the block.
            e.printStackTrace();
        }
        // Reached only after a caught exception, since the one successful path returns inside the
        // try.
        throw new BootstrapMethodError();
    }

    /**
     * Register step for EntitiesPortal, on slot 0: after linking once, it calls the target with
     * the receiver from pluginManager1, the listener and the plugin, typed exactly as
     * listenerType().
     */
    private static void registerListener0(Object receiver, Listener listener, Plugin plugin) {
        // A null slot means no thread has linked this site yet; a non-null slot holds either the
        // site or the error from the first stored attempt and is never overwritten.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The arguments follow the bootstrap order Lookup, name, type and extra data, so
                // args[2] is the MethodType that Linkage.site compares with the target's type. The
                // Lookup is created in this class, so the bootstrap resolves with this class's
                // access rights.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                // site turns every non-Error failure into BootstrapMethodError, which is a
                // LinkageError, so the failure is cached here and rethrown on each later call
                // without relinking; other Errors escape uncached, and the next call tries again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        // get() rethrows a cached error inside this try; the catch passes it on unchanged, as it
        // does any exception the target throws.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            // pass throws the throwable itself, so checked exceptions from the target reach the
            // caller unwrapped; the throw keyword only tells the compiler the method ends here.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle of the static method of this class whose type is bootstrapType();
     * every helper calls this on its first link, and once a result is stored, later calls return
     * it or rethrow its error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(VanillaFeaturesListeners.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure becomes the matching LinkageError through failure, so every
                // caller sees one error family and the slot holds the same kind of value either
                // way.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // get() throws the cached error here, and the helper's LinkageError catch then stores that
        // same error in the helper's own slot.
        return (MethodHandle) linkage.get();
    }

    /**
     * Four Object parameters and an Object result, which is the shape kc has; findStatic succeeds
     * only for a method of exactly this type.
     */
    private static MethodType bootstrapType() {
        Class<?> [] parameters = {
            Object.class,
            Object.class,
            Object.class,
            Object.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type requested for every register site; the Object receiver lets the PluginManager value
     * go in without a cast, and the invokeExact calls in the register helpers use these exact
     * static types.
     */
    private static MethodType listenerType() {
        Class<?> [] parameters = {
            Object.class,
            Listener.class,
            Plugin.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * PluginManager step for EntitiesPortal, on slot 2: links a site of type (Object)PluginManager
     * and calls it with the Server from server2.
     */
    private static PluginManager pluginManager1(Object receiver) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            // invokeExact demands that the static call type match the site type exactly, so the
            // cast on the result is part of the call's shape; without it, the call would be typed
            // to return Object and would throw WrongMethodTypeException.
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by all sixteen PluginManager sites; the single Object parameter accepts the Server
     * value without a cast.
     */
    private static MethodType pluginManagerType() {
        Class<?> [] parameters = {
            Object.class
        };
        return MethodType.methodType(PluginManager.class, parameters);
    }

    /**
     * Server step for EntitiesPortal, on slot 3, and the first call made on its line: takes the
     * plugin as an Object and returns the target's result cast to Server, as the site type
     * requires.
     */
    private static Server server2(Object receiver) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // A target that returns null yields null here, and that value becomes the next
            // helper's receiver.
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by all sixteen Server sites; Linkage.site compares each linked target's type against
     * this value.
     */
    private static MethodType serverType() {
        Class<?> [] parameters = {
            Object.class
        };
        return MethodType.methodType(Server.class, parameters);
    }

    /**
     * Register step for PlayerNetherRoof, on slot 4; apart from registerListener0, each helper's
     * slot is one more than the number in its name, e.g. 3 maps to 4.
     */
    private static void registerListener3(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for PlayerNetherRoof, on slot 5.
     */
    private static PluginManager pluginManager4(Object receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            // Once the slot is filled, each call costs only a slot read and the invoke; the
            // bootstrap and the type check run only on the first call.
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for PlayerNetherRoof, on slot 6, the first call on its line.
     */
    private static Server server5(Object receiver) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Portals, on slot 7.
     */
    private static void registerListener6(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Portals, on slot 8.
     */
    private static PluginManager pluginManager7(Object receiver) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Portals, on slot 9.
     */
    private static Server server8(Object receiver) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for VillagerTrading, on slot 10.
     */
    private static void registerListener9(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for VillagerTrading, on slot 11.
     */
    private static PluginManager pluginManager10(Object receiver) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for VillagerTrading, on slot 12.
     */
    private static Server server11(Object receiver) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Shield, on slot 13.
     */
    private static void registerListener12(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Shield, on slot 14.
     */
    private static PluginManager pluginManager13(Object receiver) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Shield, on slot 15.
     */
    private static Server server14(Object receiver) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for EnderPearl, on slot 16.
     */
    private static void registerListener15(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for EnderPearl, on slot 17.
     */
    private static PluginManager pluginManager16(Object receiver) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for EnderPearl, on slot 18.
     */
    private static Server server17(Object receiver) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Fishing, on slot 19.
     */
    private static void registerListener18(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Fishing, on slot 20.
     */
    private static PluginManager pluginManager19(Object receiver) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Fishing, on slot 21.
     */
    private static Server server20(Object receiver) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Spawners, on slot 22.
     */
    private static void registerListener21(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Spawners, on slot 23.
     */
    private static PluginManager pluginManager22(Object receiver) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Spawners, on slot 24.
     */
    private static Server server23(Object receiver) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Riptide, on slot 25.
     */
    private static void registerListener24(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Riptide, on slot 26.
     */
    private static PluginManager pluginManager25(Object receiver) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Riptide, on slot 27.
     */
    private static Server server26(Object receiver) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Explosive, on slot 28.
     */
    private static void registerListener27(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Explosive, on slot 29.
     */
    private static PluginManager pluginManager28(Object receiver) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Explosive, on slot 30.
     */
    private static Server server29(Object receiver) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Elytra, on slot 31.
     */
    private static void registerListener30(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Elytra, on slot 32.
     */
    private static PluginManager pluginManager31(Object receiver) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Elytra, on slot 33.
     */
    private static Server server32(Object receiver) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for FireSpread, on slot 34.
     */
    private static void registerListener33(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for FireSpread, on slot 35.
     */
    private static PluginManager pluginManager34(Object receiver) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for FireSpread, on slot 36.
     */
    private static Server server35(Object receiver) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for Redstone, on slot 37.
     */
    private static void registerListener36(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for Redstone, on slot 38.
     */
    private static PluginManager pluginManager37(Object receiver) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for Redstone, on slot 39.
     */
    private static Server server38(Object receiver) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for InventoryAccess, on slot 40.
     */
    private static void registerListener39(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for InventoryAccess, on slot 41.
     */
    private static PluginManager pluginManager40(Object receiver) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for InventoryAccess, on slot 42.
     */
    private static Server server41(Object receiver) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for BookUsage, on slot 43.
     */
    private static void registerListener42(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for BookUsage, on slot 44.
     */
    private static PluginManager pluginManager43(Object receiver) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for BookUsage, on slot 45.
     */
    private static Server server44(Object receiver) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Register step for MobSpawning, on slot 46.
     */
    private static void registerListener45(Object receiver, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, listener, plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PluginManager step for MobSpawning, on slot 47.
     */
    private static PluginManager pluginManager46(Object receiver) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Server step for MobSpawning, on slot 48, the highest slot in the array.
     */
    private static Server server47(Object receiver) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site (or its linkage failure) once per cell
    private static final class Linkage {
        /**
         * 49 slots: slot 0 and slots 2 to 48 belong to the 48 helpers, and slot 1 belongs to the
         * bootstrap handle; a new helper needs its own index and a larger array, or the slot read
         * throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(49);
        /**
         * The linked CallSite or, in slot 1, the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get() checks it before returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only the first Linkage for a slot; a thread that loses a race drops
         * its own result and returns the winner's, so all threads see the same site or error. For
         * example, two threads linking slot 5 at once may both run the bootstrap, but only one
         * result is kept.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // The same error instance is thrown on every call, so its stack trace points at
                // the first failed link rather than at the current call.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // Runs the bootstrap with the given arguments and checks its result before
                // anything is cached.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    // This exception and the WrongMethodTypeException below are caught by the
                    // Throwable clause and wrapped, so callers only ever see a LinkageError.
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; for server2 that is (Object)Server, so a
                // target typed any other way is refused here instead of failing later at
                // invokeExact.
                if (!(((CallSite) result).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // Errors pass through unwrapped, so a LinkageError from the bootstrap keeps its
                // own type.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap has at least two parameters with a Lookup first, calls it,
         * then passes the result through an identity handle for the class in args[2], which casts
         * the value to that class or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Any failure of the cast or the call arrives here as a Throwable and is wrapped,
                // so callers see a BootstrapMethodError that carries it as the cause.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError that a failed resolution would
         * raise.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already wrapped inside the exception, such as one raised while
            // loading a class during the lookup, is returned unchanged.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // Default for other reflective failures; the three checks below replace it for their
            // own cases, and since those exception classes are distinct, at most one applies.
            // Example: NoSuchMethodException("m") becomes NoSuchMethodError("m").
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            // The inner cause is attached when there is one, otherwise the exception itself, so
            // the reflective detail stays in the chain.
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        /**
         * The cast to T is erased, so nothing is checked at run time and the original throwable is
         * thrown as is; T is inferred as RuntimeException where this is called, so those methods
         * need no throws clause. The return type only lets callers write throw before the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
