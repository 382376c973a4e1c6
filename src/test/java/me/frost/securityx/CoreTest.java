package me.frost.securityx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;

class CoreTest {

    // The start loads Core from plugin.yml; enabling runs into VanillaFeaturesListeners and
    // stops at its first hidden call site, whose description is empty in this copy.
    @Test
    void startEnablesCoreUpToTheFirstHiddenCallOfTheListeners() {
        final NoSuchMethodError stop = assertThrows(NoSuchMethodError.class, () -> StandInServer.main(new String[0]));
        assertInstanceOf(Core.class, Core.plugin);
        assertEquals("server2", Arrays.stream(stop.getStackTrace())
                .filter(frame -> frame.getClassName().equals("me.frost.securityx.utils.VanillaFeaturesListeners"))
                .map(StackTraceElement::getMethodName)
                .filter(name -> name.startsWith("server"))
                .findFirst().orElse(null));
    }
}
