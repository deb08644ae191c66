package net.dranelix.dontforgetpassword.util;

import java.util.UUID;

public class CommonUtil {

    /** A new random UUID string on each call; SQLHandler keys every stored model by it. */
    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }
}
