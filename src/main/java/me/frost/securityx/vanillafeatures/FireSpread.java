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

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class FireSpread implements Listener {

    static {
        linkInit();
        linkSetup();
        configManager = loadConfig(Core.plugin);
    }

    // Decrypts a Base64 payload with AES; the first 16 bytes carry the salt, the cipher text starts at byte 32.
    public static String v(String strToDecrypt, String secret, byte[] IV) {
        try {
            byte[] encryptedData = decodeBytes(base64Decoder(), strToDecrypt);
            byte[] salt = new byte[16];
            intStep0("");
            intStep1("");
            intStep2("");
            intStep3("");
            intStep4("");
            intStep5("");
            intStep6("");
            intStep7("");
            intStep8("");
            intStep9("");
            intStep10("");
            intStep11("");
            intStep12("");
            byte[] saltedData = new byte[encryptedData.length - 32];
            copyIn(encryptedData, 0, salt, 0, 16);
            copyOut(encryptedData, 32, saltedData, 0, encryptedData.length - 32);
            KeySpec keySpec = new PBEKeySpec(toChars(secret), salt, 1168, 256);
            SecretKey skeyTemp = generateSecret(getKeyFactory(""), keySpec);
            byte[] keyBytes = encodedKey(skeyTemp);
            SecretKey skey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = getCipher("");
            AlgorithmParameterSpec algoParamSpec = new IvParameterSpec(IV);
            initCipher(cipher, 2, skey, algoParamSpec);
            byte[] decryptedData = doFinal(cipher, saltedData);
            return new String(decryptedData, "");
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    static ConfigManager configManager;

    public static void w() {
        strings = new String[6];
        strings[1] = decodeString1("", "", key);
        strings[0] = decodeString2("", "", key);
        strings[3] = decodeString3("", "", key);
        strings[4] = decodeString4("", "", key);
        intStep42("");
        intStep43("");
        intStep44("");
        strings[5] = decodeString5("", "", key);
        strings[2] = decodeString6("", "", key);
    }

    // Fills the IV used by v.
    public static void x() {
        key = new byte[16];
        key[0] = (byte) 0x00;
        key[1] = (byte) 0x00;
        key[2] = (byte) 0x00;
        key[3] = (byte) 0x00;
        key[4] = (byte) 0x00;
        key[5] = (byte) 0x00;
        key[6] = (byte) 0x00;
        key[7] = (byte) 0x00;
        key[8] = (byte) 0x00;
        key[9] = (byte) 0x00;
        key[10] = (byte) 0x00;
        key[11] = (byte) 0x00;
        key[12] = (byte) 0x00;
        key[13] = (byte) 0x00;
        key[14] = (byte) 0x00;
        key[15] = (byte) 0x00;
    }

    public static byte[] key;
    public static String[] strings;

    @EventHandler
    public void onFireSpread(BlockIgniteEvent blockIgniteEvent) {
        if (isDisabled(configManager, strings[3])) return;

        if (getIgniteCause(blockIgniteEvent) == BlockIgniteEvent.IgniteCause.SPREAD) {
            setCancelled(blockIgniteEvent, true);
        }
    }

    @EventHandler
    public void onBlockSpread(BlockSpreadEvent blockSpreadEvent) {

        if (isDisabled2(configManager, strings[4])) return;

        if (getMaterial(getBlock(blockSpreadEvent)) == Material.FIRE) {
            setCancelled2(blockSpreadEvent, true);
        }
    }

    @EventHandler
    public void onLavaSpread(BlockFromToEvent blockFromToEvent) {

        if (isDisabled3(configManager, strings[5])) return;

        if (getMaterial2(getBlock2(blockFromToEvent)) == Material.LAVA) {
            setCancelled3(blockFromToEvent, true);
        }
    }

    public static ConstantCallSite toCallSite(Object t) {
        return new ConstantCallSite((MethodHandle) t);
    }

    // Bootstrap for the call sites: the XOR-decoded data holds class, method name, descriptor,
    // special caller class and invocation kind.
    public static Object hq(Object lookups, Object decryptKey, Object methodType, Object encrypted) {
        String decryptString = (String) encrypted;
        char[] key = ((String) decryptKey).toCharArray();
        char[] decoded = new char[decryptString.length()];
        char[] encString = decryptString.toCharArray();

        for (int i = 0; i < decryptString.length(); i++)
            decoded[i] = (char) (encString[i] ^ key[i % key.length]);

        byte[] encData = new String(decoded).getBytes();
        String[] encr = new String(encData).split("");

        String className = encr[0];
        String methodName = encr[1];
        String descriptor = encr[2];
        String initClass = encr[3];
        int invocationKind = Integer.parseInt(encr[4]);

        MethodHandle methodHandle;
        try {
            Class<?> clz = Class.forName(className);
            Class<?> initClassObj = Class.forName(initClass);
            MethodType methodType1 = MethodType.fromMethodDescriptorString(descriptor, FireSpread.class.getClassLoader());

            MethodHandle virtualMethodHandle;
            switch (invocationKind) {
                case INVOKESTATIC:
                    virtualMethodHandle = ((MethodHandles.Lookup) lookups).findStatic(clz, methodName, methodType1);
                    break;
                case INVOKEVIRTUAL:
                    virtualMethodHandle = ((MethodHandles.Lookup) lookups).findVirtual(clz, methodName, methodType1);
                    break;
                case INVOKESPECIAL:
                    virtualMethodHandle = ((MethodHandles.Lookup) lookups).findSpecial(clz, methodName, methodType1, initClassObj);
                    break;
                default:
                    throw new BootstrapMethodError();
            }
            methodHandle = virtualMethodHandle.asType((MethodType) methodType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BootstrapMethodError();
        }
        return toCallSite(methodHandle);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static void linkInit() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FireSpread.class, "", signature0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType signature0() {
        Class<?>[] parameterTypes = new Class[]{Object.class, Object.class,
                Object.class, Object.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType signature1() {
        Class<?>[] parameterTypes = new Class[]{};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static void linkSetup() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ConfigManager loadConfig(JavaPlugin plugin) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ConfigManager) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature2() {
        Class<?>[] parameterTypes = new Class[]{JavaPlugin.class};
        return MethodType.methodType(ConfigManager.class, parameterTypes);
    }

    private static boolean isDisabled(Object object, String str) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature3() {
        Class<?>[] parameterTypes = new Class[]{Object.class, String.class};
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }

    private static BlockIgniteEvent.IgniteCause getIgniteCause(Object object) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (BlockIgniteEvent.IgniteCause) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature4() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(BlockIgniteEvent.IgniteCause.class, parameterTypes);
    }

    private static void setCancelled(Object object, boolean b) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, b);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature5() {
        Class<?>[] parameterTypes = new Class[]{Object.class, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static boolean isDisabled2(Object object, String str) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Material getMaterial(Object object) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature6() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(Material.class, parameterTypes);
    }

    private static Block getBlock(Object object) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature7() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(Block.class, parameterTypes);
    }

    private static void setCancelled2(Object object, boolean b) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, b);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean isDisabled3(Object object, String str) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Material getMaterial2(Object object) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Block getBlock2(Object object) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void setCancelled3(Object object, boolean b) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, b);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static byte[] decodeBytes(Object object, String str) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(object, str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature8() {
        Class<?>[] parameterTypes = new Class[]{Object.class, String.class};
        return MethodType.methodType(byte[].class, parameterTypes);
    }

    private static Base64.Decoder base64Decoder() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Base64.Decoder) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature9() {
        Class<?>[] parameterTypes = new Class[]{};
        return MethodType.methodType(Base64.Decoder.class, parameterTypes);
    }

    private static int intStep0(Object object) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature10() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(Integer.TYPE, parameterTypes);
    }

    private static int intStep1(Object object) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep2(Object object) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep3(Object object) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep4(Object object) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep5(Object object) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep6(Object object) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep7(Object object) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep8(Object object) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep9(Object object) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep10(Object object) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep11(Object object) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep12(Object object) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void copyIn(Object object, int a, Object a2, int a3, int a4) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, a, a2, a3, a4);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature11() {
        Class<?>[] parameterTypes = new Class[]{Object.class, Integer.TYPE, Object.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static void copyOut(Object object, int a, Object a2, int a3, int a4) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, a, a2, a3, a4);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static char[] toChars(Object object) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (char[]) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature12() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(char[].class, parameterTypes);
    }

    private static byte[] encodedKey(Object object) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature13() {
        Class<?>[] parameterTypes = new Class[]{Object.class};
        return MethodType.methodType(byte[].class, parameterTypes);
    }

    private static SecretKey generateSecret(Object object, KeySpec keySpec) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (SecretKey) ((CallSite) linked.get()).getTarget().invokeExact(object, keySpec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature14() {
        Class<?>[] parameterTypes = new Class[]{Object.class, KeySpec.class};
        return MethodType.methodType(SecretKey.class, parameterTypes);
    }

    private static SecretKeyFactory getKeyFactory(String str) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (SecretKeyFactory) ((CallSite) linked.get()).getTarget().invokeExact(str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature15() {
        Class<?>[] parameterTypes = new Class[]{String.class};
        return MethodType.methodType(SecretKeyFactory.class, parameterTypes);
    }

    private static Cipher getCipher(String str) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Cipher) ((CallSite) linked.get()).getTarget().invokeExact(str);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature16() {
        Class<?>[] parameterTypes = new Class[]{String.class};
        return MethodType.methodType(Cipher.class, parameterTypes);
    }

    private static void initCipher(Object object, int a, Key key, AlgorithmParameterSpec algorithmParameterSpec) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object, a, key, algorithmParameterSpec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature17() {
        Class<?>[] parameterTypes = new Class[]{Object.class, Integer.TYPE, Key.class, AlgorithmParameterSpec.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static byte[] doFinal(Object object, byte[] bArr) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(object, bArr);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature18() {
        Class<?>[] parameterTypes = new Class[]{Object.class, byte[].class};
        return MethodType.methodType(byte[].class, parameterTypes);
    }

    private static String decodeString1(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature19() {
        Class<?>[] parameterTypes = new Class[]{String.class, String.class, byte[].class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String decodeString2(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decodeString3(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decodeString4(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep42(Object object) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep43(Object object) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int intStep44(Object object) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decodeString5(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decodeString6(String s, String encrypted, byte[] iv) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s, encrypted, iv);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(48);

        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        static Linkage keep(int i, Object object, LinkageError linkageError) {
            Linkage linkage = new Linkage(object, linkageError);
            if (cells.compareAndSet(i, null, linkage)) {
                return linkage;
            }
            return cells.get(i);
        }

        Object get() {
            if (null != error) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... objects) {
            try {
                Object obj = bootstrap.invokeWithArguments(objects);

                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite cs = (CallSite) obj;
                MethodType expected = (MethodType) objects[2];
                if (!cs.getTarget().type().equals(expected)) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... objects) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                Class<?> target = (Class<?>) objects[2];
                return MethodHandles.identity(target).invoke(bootstrap.invokeWithArguments(objects));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause
                    .getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static final int INVOKEVIRTUAL = 13130;
    private static final int INVOKESPECIAL = 23657;
    private static final int INVOKESTATIC = 170;
}
