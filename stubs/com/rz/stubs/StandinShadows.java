package com.rz.stubs;

import org.robolectric.annotation.Implements;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Registers the stand-in's shadows with Robolectric (META-INF/services), so that their
 * resetters run after every test; Robolectric calls the resetters of registered providers only.
 */
public class StandinShadows implements ShadowProvider {
    private static final Class<?>[] SHADOWS = {
            ShadowRtcEngineJni.class, ShadowChannelJni.class, ShadowStreamJni.class, ShadowVideoSource.class,
            ShadowVideoPlayer.class, ShadowDBAudioRecord.class, ShadowVideoFrameConsumer.class,
            ShadowAudioFrameConsumer.class, ShadowFileLog.class, ShadowJniCommon.class};

    @Override
    public void reset(ClassTracker classTracker) {
        // Of the ten registered shadows, only these two are reset by this provider after each
        // test.
        ShadowRtcEngineJni.reset();
        ShadowFileLog.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"com.rz.paas"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        Collection<Map.Entry<String, String>> shadows = new ArrayList<>();
        for (Class<?> shadow : SHADOWS) {
            Implements implementsAnnotation = shadow.getAnnotation(Implements.class);
            String real = implementsAnnotation.className().isEmpty()
                    ? implementsAnnotation.value().getName() : implementsAnnotation.className();
            shadows.add(new AbstractMap.SimpleEntry<>(real, shadow.getName()));
        }
        return shadows;
    }
}
