/*
 * Bukkit listener whose work on a spawner spawn event runs almost entirely through lazily linked
 * call sites. Each call-site helper reads one slot of Linkage.cells and, on first use, builds a
 * CallSite by invoking the handle cached in slot 1 with a lookup, a name, the expected MethodType
 * from a signatureN method and a descriptor string; it then calls the site's target with
 * invokeExact. The static initializer runs two argument-free sites and then obtains the shared
 * ConfigManager from Core.plugin, and each event checks a boolean through that manager using
 * strings[1]. d turns Base64 text into plain text through a key-derivation and cipher chain, f
 * fills ivBytes, and e fills strings by calls that take ivBytes, so ivBytes must be set before e
 * runs and strings must be set before the first event.
 */
package me.frost.securityx.vanillafeatures;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import me.frost.securityx.Core;
import me.frost.securityx.configs.ConfigManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Instances hold no state of their own: configManager, ivBytes and strings are static, so every
 * registered instance shares them and sees the values set during class initialization and by f and
 * e.
 */
public class Spawners implements Listener {

    /**
     * Assigned once in the static initializer; every onSpawnerSpawn passes it as the first
     * argument to the site in cell 4.
     */
    static ConfigManager configManager;
    /**
     * Written only by f, which replaces the whole array rather than editing it; e passes the
     * current array to both sites it calls.
     */
    public static byte[] ivBytes;
    /**
     * Two entries written by e, index 1 from the site in cell 36 and index 0 from cell 41;
     * onSpawnerSpawn reads only index 1.
     */
    public static String[] strings;

    static {
        // Runs during class initialization in this order: two argument-free sites, then the config
        // lookup. If any of them throws a non-Error exception, the JVM wraps it in
        // ExceptionInInitializerError and later uses of the class fail with NoClassDefFoundError;
        // an Error propagates as thrown.
        linkInit();
        linkSetup();
        // The site in cell 3 receives Core.plugin as it stands when this class is first
        // initialized.
        configManager = loadConfig(Core.plugin);
    }

    @EventHandler
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        // strings must have been filled by e before the first event; if strings is still null,
        // this line throws NullPointerException.
        String key = strings[1];
        boolean disabled;
        try {
            // Looks up the flag through cell 4 with configManager as the first argument and the
            // key as the second; the catch turns any Exception into an endless loop, so a failed
            // lookup stalls the thread handling the event instead of propagating.
            disabled = isDisabled(configManager, key);
        } catch (Exception e) {
            while (true) {}
        }
        // true ends the handler and leaves the event as it arrived; false falls through to the
        // call below.
        if (disabled) {
            return;
        }
        // Passes the event and true to the target in cell 5, typed (Object, boolean) void by
        // signature4.
        setCancelled(event, true);
    }

    /**
     * Allocates a new ivBytes and assigns its entries one by one. Each (int) cast on a long keeps
     * only its low 32 bits before the XOR, and each (byte) cast keeps only the low 8 bits of the
     * XOR result, so values above 127 wrap to negatives. The array length is derived the same way,
     * and an index outside it would throw ArrayIndexOutOfBoundsException while f runs.
     */
    public static void f() {
        ivBytes = new byte[0x29b0 ^ (int) -8063161418695824992L];
        ivBytes[(int) 1818269998125161222L ^ 0x1b08] = (byte) (0xfffffaeb ^ (int) 6324254350252180788L);
        ivBytes[(int) -5312728580688440124L ^ 0x14c9] = (byte) (0xffffddbe ^ (int) 7082068902628303459L);
        ivBytes[0x28dd ^ 0x28dc] = (byte) (0x95e ^ (int) 7753288135403899223L);
        ivBytes[0x69ca ^ (int) 4421179887860083136L] = (byte) ((int) -4952145425986463446L ^ 0xffffa6fd);
        ivBytes[0x1413 ^ (int) -6906323084303657968L] = (byte) (0x35dc ^ (int) -3747221307763182095L);
        ivBytes[(int) 6462755273042848471L ^ 0x6adb] = (byte) (0xc81 ^ 0xccd);
        ivBytes[0x3909 ^ 0x390b] = (byte) (0x2d41 ^ 0x2d68);
        ivBytes[(int) -4546748999129881677L ^ 0x23b6] = (byte) (0xfffffd9e ^ (int) 6853400527347122733L);
        ivBytes[(int) 5320884594734557761L ^ 0x6a41] = (byte) (0xffffe7ab ^ (int) -5708489076617766822L);
        ivBytes[(int) -3407803081881015829L ^ 0x29e3] = (byte) (0x49ef ^ 0x49cc);
        ivBytes[0x3ceb ^ 0x3cef] = (byte) (0xffffc76f ^ 0x3880);
        ivBytes[0x3839 ^ (int) -2509172962939094986L] = (byte) (0x7f26 ^ (int) -4646283792472834248L);
        ivBytes[0x5cbe ^ 0x5cb9] = (byte) (0x3ac9 ^ (int) -4710702795764778334L);
        ivBytes[0x716e ^ (int) 6900758662113948008L] = (byte) (0x4295 ^ 0x42ed);
        ivBytes[0x5379 ^ 0x5372] = (byte) (0xffff945a ^ 0x6bdb);
        ivBytes[0x15d6 ^ 0x15df] = (byte) ((int) -8086459228274805921L ^ 0xffffccdb);
    }

    /**
     * Steps: Base64 decoding, splitting off a header, deriving key bytes from key and salt with a
     * PBE key spec, and running a Cipher with the given iv over the rest. Every Throwable that
     * reaches the outer catch is rethrown unchanged through rethrow, so checked exceptions leave d
     * although it declares none.
     */
    public static String d(String encryptedData, String key, byte[] iv) {
        try {
            // The decoder comes from the argument-free site in cell 6, typed to return
            // Base64.Decoder.
            Base64.Decoder decoder = link5();
            byte[] decodedData;
            try {
                // Cell 7 receives the decoder and encryptedData and yields decodedData. Only
                // IllegalStateException is caught here, and it leads to an endless loop; other
                // failures from this call go to the outer catch and are rethrown.
                decodedData = link6(decoder, encryptedData);
            } catch (IllegalStateException e) {
                while (true) {}
            }
            // salt bytes are a placeholder
            byte[] salt = new byte[16];
            // These hand a String to (Object) int sites in cells 8 to 12; their ints are
            // discarded, so they change d's flow only by throwing, which the outer catch rethrows.
            link7("");
            link8("");
            link9("");
            link10("");
            link11("");
            // Exceptions from cells 13 to 16 are caught as Throwable and lead to an endless loop
            // rather than reaching the outer catch.
            try {
                link12("");
                link13("");
                link14("");
                link15("");
            } catch (Throwable e) {
                while (true) {}
            }
            // Cells 17 to 19 have the same (Object) int shape, but their failures reach the outer
            // catch.
            link16("");
            link17("");
            link18("");
            // the first 32 bytes of the decoded data are a header, the rest is the cipher text
            byte[] actualData = new byte[decodedData.length - 32];
            // Passes decodedData, an int, salt, two more ints to the site in cell 20; salt reaches
            // the key spec below only after this call has been given it, so PBEKeySpec sees
            // whatever state this call leaves in salt.
            link19(decodedData, (int) -8591113715141554442L ^ 0x4ef6, salt, (int) 602945101198525917L ^ 0x5dd,
                    0x768c ^ (int) -4938284870737561956L);
            // Same (Object, int, Object, int, int) shape through cell 21; the last argument equals
            // actualData.length.
            link20(decodedData, (int) 6016400066661600497L ^ 0x4cd1, actualData, 0, decodedData.length - 32);
            // The key string becomes a char[] through cell 22. PBEKeySpec's constructor takes
            // password, salt, iteration count and key length in bits, so the two XOR-derived ints
            // here are those last two values.
            PBEKeySpec spec = new PBEKeySpec(link21(key), salt, (int) -5621757743992920086L ^ 0x225f,
                    0x105a ^ (int) -8884296716866547366L);
            // Read inside out: cell 25 returns a SecretKeyFactory from a name argument, cell 24
            // turns the spec into a SecretKey, and cell 23 returns that key's bytes, which are
            // then wrapped as an AES key.
            byte[] secretKeyBytes = link22(link23(link24(""), spec));
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "AES");
            link25("");
            link26("");
            link27("");
            link28("");
            Cipher cipher;
            try {
                // The Cipher comes from cell 30; a RuntimeException while obtaining it leads to an
                // endless loop, while other Throwables reach the outer catch.
                cipher = link29("");
            } catch (RuntimeException e) {
                while (true) {}
            }
            // Cell 31 receives the cipher, a mode number, the AES key and the iv wrapped in an
            // IvParameterSpec, typed (Object, int, Key, AlgorithmParameterSpec) void.
            link30(cipher, 0x3626 ^ (int) -3835887398600821212L, secretKeySpec, new IvParameterSpec(iv));
            // Cell 32 receives the cipher and the bytes after the header and returns the bytes
            // used for the result string.
            byte[] plainTextBytes = link31(cipher, actualData);
            link32("");
            link33("");
            link34("");
            return new String(plainTextBytes, "");
        } catch (Throwable thrown) {
            // rethrow never returns; writing throw here only gives the compiler a throw on this
            // path.
            throw rethrow(thrown);
        }
    }

    /**
     * Replaces strings with a fresh two-entry array, so a reader of strings[0] sees null until the
     * last assignment here completes. Both entries come from sites typed (String, String, byte[])
     * String, the same parameter shape as d, and both receive the current ivBytes.
     */
    public static void e() {
        strings = new String[2];
        strings[1] = link35("", "", ivBytes);
        link36("");
        link37("");
        link38("");
        link39("");
        String first;
        try {
            // A failure here is caught as Throwable and leads to an endless loop, whereas a
            // failure in the strings[1] call propagates out of e.
            first = link40("", "", ivBytes);
        } catch (Throwable e) {
            while (true) {}
        }
        strings[0] = first;
    }

    /**
     * Wraps a handle in a ConstantCallSite, whose target can never be changed; the cast throws
     * ClassCastException if constant is not a MethodHandle.
     */
    public static ConstantCallSite constantSite(Object constant) {
        return new ConstantCallSite((MethodHandle) constant);
    }

    // Bootstrap for the call sites: the descriptor is XOR-ed with the call name and holds
    // the owner class, method name, method descriptor, caller class and lookup kind.
    public static Object he(Object lookup, Object name, Object callType, Object invocationParams) {
        // The casts fix the bootstrap's contract: name and invocationParams must be Strings and
        // lookup a MethodHandles.Lookup, or a ClassCastException escapes to siteOf, which wraps it
        // in BootstrapMethodError.
        String params = (String) invocationParams;
        char[] nameChars = ((String) name).toCharArray();
        char[] paramChars = params.toCharArray();
        char[] decryptedChars = new char[paramChars.length];

        // The key repeats over the name: with a 3-character name, descriptor index 4 is XORed with
        // name index 1. An empty name makes i % 0 throw ArithmeticException.
        for (int i = 0; i < paramChars.length; i++) {
            decryptedChars[i] = (char) (paramChars[i] ^ nameChars[i % nameChars.length]);
        }

        String decryptedParams = new String(decryptedChars);
        byte[] decodedBytes = decryptedParams.getBytes();
        String[] splitParams = new String(decodedBytes).split("");

        String targetClassName = splitParams[0];
        String methodName = splitParams[1];
        String methodSignature = splitParams[2];
        String callerClassName = splitParams[3];
        // This parse and the field reads above run before the try, so a bad number or too few
        // fields throws NumberFormatException or ArrayIndexOutOfBoundsException directly rather
        // than the BootstrapMethodError below; siteOf then wraps them.
        int invocationType = Integer.parseInt(splitParams[4]);
        try {
            // Class.forName loads and initializes both classes; callerClass is used only by the
            // special lookup.
            Class targetClass = Class.forName(targetClassName);
            Class callerClass = Class.forName(callerClassName);
            // The descriptor is resolved against this class's loader, so every type it names must
            // be visible from that loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(methodSignature, Spawners.class.getClassLoader());
            MethodHandle methodHandle;

            // 0x3c2 selects a static method, 0x3531 a virtual one on the receiver type, and 0x50a1
            // a special, non-virtual call checked against callerClass; any other kind fails
            // linking.
            switch (invocationType) {
                case 0x3c2:
                    methodHandle = ((MethodHandles.Lookup) lookup).findStatic(targetClass, methodName, methodType);
                    break;
                case 0x3531:
                    methodHandle = ((MethodHandles.Lookup) lookup).findVirtual(targetClass, methodName, methodType);
                    break;
                case 0x50a1:
                    methodHandle = ((MethodHandles.Lookup) lookup).findSpecial(targetClass, methodName, methodType, callerClass);
                    break;
                default:
                    throw new BootstrapMethodError();
            }
            // Adapting to callType lets callers invoke with Object receivers; if the types cannot
            // be converted, asType throws WrongMethodTypeException, which the catch below turns
            // into BootstrapMethodError after printing the trace.
            methodHandle = methodHandle.asType((MethodType) callType);
            return constantSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BootstrapMethodError();
        }
    }

    /**
     * Pattern shared by every call-site helper below: read the cell, link once on a miss, then
     * invoke. A LinkageError while linking is cached in the cell too, so later calls rethrow the
     * same error without retrying.
     */
    private static void linkInit() {
        Linkage result = Linkage.cells.get(0);
        if (result == null) {
            try {
                // The lookup is this class's own, and signature1, no arguments returning void, is
                // the type siteOf requires the new site's target to have.
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), "");
                result = Linkage.keep(0, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(0, null, err);
            }
        }
        // invokeExact needs the call's symbolic type to equal the target's type exactly; here that
        // is ()void, matching signature1, so the call must stay a bare statement with no cast.
        try {
            ((CallSite) result.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // passThrough rethrows the target's exception unchanged, checked or not.
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Same as linkInit but cached in cell 2, so the two sites link and run independently although
     * both use signature1.
     */
    private static void linkSetup() {
        Linkage result = Linkage.cells.get(2);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), "");
                result = Linkage.keep(2, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(2, null, err);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 3, typed (JavaPlugin) ConfigManager by signature2; the cast in the call below and the
     * JavaPlugin parameter make the call's symbolic type match exactly.
     */
    private static ConfigManager loadConfig(JavaPlugin plugin) {
        Linkage result = Linkage.cells.get(3);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), "");
                result = Linkage.keep(3, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(3, null, err);
            }
        }
        try {
            return (ConfigManager) ((CallSite) result.get()).getTarget().invokeExact(plugin);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 4, typed (Object, String) boolean by signature3; the (boolean) cast sets the call's
     * return type to primitive boolean, and casting to Boolean instead would make invokeExact
     * throw WrongMethodTypeException.
     */
    private static boolean isDisabled(Object target, String arg) {
        Linkage result = Linkage.cells.get(4);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), "");
                result = Linkage.keep(4, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(4, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) result.get()).getTarget().invokeExact(target, arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 5, typed (Object, boolean) void; onSpawnerSpawn calls it with the event and true.
     */
    private static void setCancelled(Object target, boolean arg) {
        Linkage result = Linkage.cells.get(5);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), "");
                result = Linkage.keep(5, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(5, null, err);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 6, argument-free, returning the Base64.Decoder that d uses first.
     */
    private static Base64.Decoder link5() {
        Linkage result = Linkage.cells.get(6);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), "");
                result = Linkage.keep(6, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(6, null, err);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) result.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 7; d passes the decoder and encryptedData and keeps the returned bytes as decodedData.
     */
    private static byte[] link6(Object target, String arg) {
        Linkage result = Linkage.cells.get(7);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), "");
                result = Linkage.keep(7, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(7, null, err);
            }
        }
        try {
            return (byte[]) ((CallSite) result.get()).getTarget().invokeExact(target, arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cells 8 to 19, 26 to 29, 33 to 35 and 37 to 40 all link with signature7, (Object) int; the
     * helpers differ only in their cell, so each call in d or e gets its own site.
     */
    private static int link7(Object target) {
        Linkage result = Linkage.cells.get(8);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(8, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(8, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link8(Object target) {
        Linkage result = Linkage.cells.get(9);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(9, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(9, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link9(Object target) {
        Linkage result = Linkage.cells.get(10);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(10, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(10, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link10(Object target) {
        Linkage result = Linkage.cells.get(11);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(11, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(11, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link11(Object target) {
        Linkage result = Linkage.cells.get(12);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(12, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(12, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link12(Object target) {
        Linkage result = Linkage.cells.get(13);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(13, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(13, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link13(Object target) {
        Linkage result = Linkage.cells.get(14);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(14, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(14, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link14(Object target) {
        Linkage result = Linkage.cells.get(15);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(15, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(15, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link15(Object target) {
        Linkage result = Linkage.cells.get(16);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(16, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(16, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link16(Object target) {
        Linkage result = Linkage.cells.get(17);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(17, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(17, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link17(Object target) {
        Linkage result = Linkage.cells.get(18);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(18, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(18, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link18(Object target) {
        Linkage result = Linkage.cells.get(19);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(19, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(19, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 20, typed (Object, int, Object, int, int) void by signature8; both array arguments go
     * in with static type Object to match that shape.
     */
    private static void link19(Object target, int arg0, Object arg1, int arg2, int arg3) {
        Linkage result = Linkage.cells.get(20);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), "");
                result = Linkage.keep(20, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(20, null, err);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, arg0, arg1, arg2, arg3);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 21, the same signature8 shape as link19 but its own site, so its descriptor is resolved
     * separately.
     */
    private static void link20(Object target, int arg0, Object arg1, int arg2, int arg3) {
        Linkage result = Linkage.cells.get(21);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), "");
                result = Linkage.keep(21, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(21, null, err);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, arg0, arg1, arg2, arg3);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 22, (Object) char[]; d feeds it the key string and gives the chars to PBEKeySpec as the
     * password.
     */
    private static char[] link21(Object target) {
        Linkage result = Linkage.cells.get(22);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), "");
                result = Linkage.keep(22, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(22, null, err);
            }
        }
        try {
            return (char[]) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 23, (Object) byte[]; d applies it to the SecretKey from link23 to get raw key bytes.
     */
    private static byte[] link22(Object target) {
        Linkage result = Linkage.cells.get(23);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), "");
                result = Linkage.keep(23, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(23, null, err);
            }
        }
        try {
            return (byte[]) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 24, (Object, KeySpec) SecretKey; the receiver is the factory from link24 and the spec
     * is d's PBEKeySpec.
     */
    private static SecretKey link23(Object target, KeySpec arg) {
        Linkage result = Linkage.cells.get(24);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), "");
                result = Linkage.keep(24, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(24, null, err);
            }
        }
        try {
            return (SecretKey) ((CallSite) result.get()).getTarget().invokeExact(target, arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 25, (String) SecretKeyFactory with no receiver argument.
     */
    private static SecretKeyFactory link24(String arg) {
        Linkage result = Linkage.cells.get(25);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "");
                result = Linkage.keep(25, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(25, null, err);
            }
        }
        try {
            return (SecretKeyFactory) ((CallSite) result.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cells 26 to 29 follow link7's shape and are called by d between building the key and
     * obtaining the cipher.
     */
    private static int link25(Object target) {
        Linkage result = Linkage.cells.get(26);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(26, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(26, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link26(Object target) {
        Linkage result = Linkage.cells.get(27);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(27, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(27, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link27(Object target) {
        Linkage result = Linkage.cells.get(28);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(28, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(28, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link28(Object target) {
        Linkage result = Linkage.cells.get(29);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(29, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(29, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 30, (String) Cipher with no receiver argument; d calls it inside a catch of
     * RuntimeException.
     */
    private static Cipher link29(String arg) {
        Linkage result = Linkage.cells.get(30);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "");
                result = Linkage.keep(30, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(30, null, err);
            }
        }
        try {
            return (Cipher) ((CallSite) result.get()).getTarget().invokeExact(arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 31, signature14; the Key and AlgorithmParameterSpec parameter types must stay as
     * declared, since a narrower static type such as SecretKeySpec would change the symbolic type
     * and invokeExact would reject it.
     */
    private static void link30(Object target, int arg0, Key arg1, AlgorithmParameterSpec arg2) {
        Linkage result = Linkage.cells.get(31);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "");
                result = Linkage.keep(31, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(31, null, err);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(target, arg0, arg1, arg2);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 32, (Object, byte[]) byte[]; d passes the cipher and the bytes after the header.
     */
    private static byte[] link31(Object target, byte[] arg) {
        Linkage result = Linkage.cells.get(32);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), "");
                result = Linkage.keep(32, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(32, null, err);
            }
        }
        try {
            return (byte[]) ((CallSite) result.get()).getTarget().invokeExact(target, arg);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cells 33 to 35 share link7's shape and are the last calls in d before the result string is
     * built.
     */
    private static int link32(Object target) {
        Linkage result = Linkage.cells.get(33);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(33, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(33, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link33(Object target) {
        Linkage result = Linkage.cells.get(34);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(34, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(34, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link34(Object target) {
        Linkage result = Linkage.cells.get(35);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(35, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(35, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 36, signature16, (String, String, byte[]) String with no receiver; e stores its result
     * in strings[1].
     */
    private static String link35(String arg0, String arg1, byte[] arg2) {
        Linkage result = Linkage.cells.get(36);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature16(), "");
                result = Linkage.keep(36, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(36, null, err);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cells 37 to 40 use link7's shape and are called by e between filling the two entries of
     * strings.
     */
    private static int link36(Object target) {
        Linkage result = Linkage.cells.get(37);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(37, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(37, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link37(Object target) {
        Linkage result = Linkage.cells.get(38);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(38, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(38, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link38(Object target) {
        Linkage result = Linkage.cells.get(39);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(39, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(39, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    private static int link39(Object target) {
        Linkage result = Linkage.cells.get(40);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "");
                result = Linkage.keep(40, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(40, null, err);
            }
        }
        try {
            return (int) ((CallSite) result.get()).getTarget().invokeExact(target);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 41, the same signature16 as link35 but a separate site; e stores its result in
     * strings[0].
     */
    private static String link40(String arg0, String arg1, byte[] arg2) {
        Linkage result = Linkage.cells.get(41);
        if (result == null) {
            try {
                Object value = Linkage.siteOf(bootstrapHandle(), MethodHandles.lookup(), "", signature16(), "");
                result = Linkage.keep(41, value, null);
            } catch (LinkageError err) {
                result = Linkage.keep(41, null, err);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable t) {
            throw Linkage.passThrough(t);
        }
    }

    /**
     * Cell 1 holds the handle that every other cell uses to build its site, resolved once as a
     * static method of this class typed by signature0. Reflective failures become a LinkageError
     * through failureOf and are cached, so later calls rethrow it from get(); because the helpers
     * call this inside their own try, that error is also cached in their cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage result = Linkage.cells.get(1);
        if (result == null) {
            try {
                MethodHandle mh = MethodHandles.lookup().findStatic(Spawners.class, "", signature0());
                result = Linkage.keep(1, mh, null);
            } catch (ReflectiveOperationException ex) {
                result = Linkage.keep(1, null, Linkage.failureOf(ex));
            } catch (LinkageError err) {
                result = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Parameter shape of link35 and link40.
     */
    private static MethodType signature16() {
        Class<?>[] params = new Class<?>[3];
        params[0] = String.class;
        params[1] = String.class;
        params[2] = byte[].class;
        return MethodType.methodType(String.class, params);
    }

    private static MethodType signature15() {
        Class<?>[] params = new Class[2];
        params[0] = Object.class;
        params[1] = byte[].class;
        return MethodType.methodType(byte[].class, params);
    }

    private static MethodType signature14() {
        Class<?>[] params = new Class<?>[4];
        params[0] = Object.class;
        params[1] = int.class;
        params[2] = Key.class;
        params[3] = AlgorithmParameterSpec.class;
        return MethodType.methodType(void.class, params);
    }

    private static MethodType signature13() {
        Class<?>[] params = new Class[1];
        params[0] = String.class;
        return MethodType.methodType(Cipher.class, params);
    }

    private static MethodType signature12() {
        Class<?>[] params = new Class[1];
        params[0] = String.class;
        return MethodType.methodType(SecretKeyFactory.class, params);
    }

    private static MethodType signature11() {
        Class<?>[] params = new Class<?>[2];
        params[0] = Object.class;
        params[1] = KeySpec.class;
        return MethodType.methodType(SecretKey.class, params);
    }

    private static MethodType signature10() {
        Class<?>[] params = new Class<?>[1];
        params[0] = Object.class;
        return MethodType.methodType(byte[].class, params);
    }

    private static MethodType signature9() {
        Class<?>[] params = new Class<?>[1];
        params[0] = Object.class;
        return MethodType.methodType(char[].class, params);
    }

    /**
     * Used by link19 and link20.
     */
    private static MethodType signature8() {
        Class<?>[] params = new Class<?>[5];
        params[0] = Object.class;
        params[1] = int.class;
        params[2] = Object.class;
        params[3] = int.class;
        params[4] = int.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Shared by the largest group of helpers: one Object in, primitive int out, since Integer.TYPE
     * is int.class.
     */
    private static MethodType signature7() {
        Class<?>[] params = new Class[1];
        params[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, params);
    }

    private static MethodType signature6() {
        Class<?>[] params = new Class<?>[2];
        params[0] = Object.class;
        params[1] = String.class;
        return MethodType.methodType(byte[].class, params);
    }

    private static MethodType signature5() {
        Class<?>[] params = new Class<?>[0];
        return MethodType.methodType(Base64.Decoder.class, params);
    }

    private static MethodType signature4() {
        Class<?>[] params = new Class<?>[2];
        params[0] = Object.class;
        params[1] = boolean.class;
        return MethodType.methodType(void.class, params);
    }

    /**
     * Boolean.TYPE is boolean.class, so the target must return a primitive boolean for
     * isDisabled's invokeExact.
     */
    private static MethodType signature3() {
        Class<?>[] params = new Class[2];
        params[0] = Object.class;
        params[1] = String.class;
        return MethodType.methodType(Boolean.TYPE, params);
    }

    private static MethodType signature2() {
        Class<?>[] params = new Class[1];
        params[0] = JavaPlugin.class;
        return MethodType.methodType(ConfigManager.class, params);
    }

    /**
     * Void.TYPE is void.class; linkInit and linkSetup both use this type.
     */
    private static MethodType signature1() {
        Class<?>[] params = new Class[0];
        return MethodType.methodType(Void.TYPE, params);
    }

    /**
     * Four Objects returning Object, the same parameter shape as he; only bootstrapHandle uses it,
     * and it describes the bootstrap itself rather than any call site.
     */
    private static MethodType signature0() {
        Class<?>[] params = new Class<?>[4];
        params[0] = Object.class;
        params[1] = Object.class;
        params[2] = Object.class;
        params[3] = Object.class;
        return MethodType.methodType(Object.class, params);
    }

    /**
     * At the call site T is inferred as RuntimeException, so the compiler asks for no throws
     * clause; erasure turns the cast into a no-op, so the original Throwable, checked or not, is
     * thrown unchanged. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one entry per slot of
     * cells.
     */
    private static final class Linkage {
        /**
         * 42 slots, indexes 0 to 41: one per call-site helper plus slot 1 for the bootstrap
         * handle. A slot is written at most once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(42);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only if the slot is still null, and the method returns whatever
         * the slot holds afterwards; when two threads link the same slot at once, both get the
         * winner's entry and the loser's new entry is dropped, so every caller invokes the same
         * site.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on each call, the same instance every time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * params are, in order, lookup, name, expected MethodType and descriptor, so params[2] is
         * the type the target must equal exactly. Errors pass through as thrown; anything else,
         * including the ClassCastException and WrongMethodTypeException raised here, becomes a
         * BootstrapMethodError, which is a LinkageError, so the helpers cache it.
         */
        static Object siteOf(MethodHandle bootstrap, Object... params) {
            try {
                Object site = bootstrap.invokeWithArguments(params);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(params[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) { throw e; } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters, the first being
         * MethodHandles.Lookup; its result is passed through identity for the class in params[2],
         * which converts it to that type or fails with an exception wrapped in
         * BootstrapMethodError.
         */
        static Object constantOf(MethodHandle bootstrap, Object... params) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) params[2]).invoke(bootstrap.invokeWithArguments(params));
            } catch (Error e) { throw e; } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError. Example: a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failureOf(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) err = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) err = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) err = new NoSuchFieldError(ex.getMessage());
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        /**
         * The same erasure-based rethrow as rethrow; the helpers use it so that exceptions from a
         * target leave without wrapping.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T { throw (T) t; }
    }
}
