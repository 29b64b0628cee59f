package com.melsavio.television.device;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Television models, as upper-case Build.MODEL values. The file share entry is hidden on these.
 */
public class TvModels {
    public static final Collection<String> MODEL_NAMES = new HashSet<>(Arrays.asList(
            "ADT-1", "NEXUS PLAYER", "SHIELD ANDROID TV", "MIBOX3", "AFTM", "AFTB"));
}
