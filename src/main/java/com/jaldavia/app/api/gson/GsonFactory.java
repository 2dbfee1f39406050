package com.jaldavia.app.api.gson;

import i4.e_2;
import i4.f_2;

import java.util.Date;

/**
 * Provides one shared Gson instance.
 */
public class GsonFactory {
    private static e_2 sGson;

    static {
        f_2 builder = new f_2();
        // Wrapped with nullSafe so a JSON null becomes a null Date instead of reaching the parser.
        builder.c(Date.class, new DateTypeAdapter().nullSafe());
        sGson = builder.b();
    }

    /**
     * Built once in the static initializer, so every caller shares the same instance.
     */
    public static e_2 get() {
        return sGson;
    }
}
