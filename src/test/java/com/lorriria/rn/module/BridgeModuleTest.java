package com.lorriria.rn.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.rn.RnTestHost;
import com.lorriria.rn.module.base.BridgeModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeModuleTest {

    @After
    public void tearDown() {
        RnTestHost.close();
    }

    @Test
    public void jsBodyReachesTheRnChannelAndRepliesGoBackToJs() {
        RnTestHost host = new RnTestHost();
        ReactNativeHost rnHost = new ReactNativeHost(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return new ArrayList<>();
            }
        };
        Channel_rn channel = new Channel_rn(rnHost);
        List<Body> received = new ArrayList<>();
        channel.easyEmitter.on(new EasyEmitter.Listener<Body>() {
            @Override
            protected void onHandler(Body body) {
                received.add(body);
            }
        });

        // What JS does: NativeModules.BridgeModule.send("PLUGIN.J2N", body)
        BridgeModule module = new BridgeModule(host.appContext);
        module.send("PLUGIN.J2N", "{\"type\":\"request\",\"event\":\"storage.default.getItem\",\"uk\":\"7\",\"data\":{\"key\":\"a\"}}");

        assertEquals(1, received.size());
        assertEquals("storage.default.getItem", received.get(0).event);
        assertEquals("rn", received.get(0).channel);
        assertSame(host.appContext, received.get(0).origin);

        // The answer goes back to the context the request came from, as a device event. (A
        // Channel_rn of an earlier test in this JVM may answer the request too: its listener on the
        // static emitter stays, so only this channel's answer is looked for.)
        String answer = "{\"type\":\"response\",\"uk\":\"7\"}";
        channel.send(answer, new Channel.ExtInfo(host.appContext));
        List<RnTestHost.JsCall> emits = new ArrayList<>();
        for (RnTestHost.JsCall call : host.calls("emit")) {
            if (answer.equals(call.args[1])) emits.add(call);
        }
        assertEquals(1, emits.size());
        assertEquals("RCTDeviceEventEmitter", emits.get(0).module);
        assertEquals("PLUGIN.N2J", emits.get(0).args[0]);

        // A body flagged away from the RN channel is not sent.
        int before = host.calls("emit").size();
        channel.send("{\"toChlRn\":false}", new Channel.ExtInfo(host.appContext));
        assertEquals(before, host.calls("emit").size());
    }
}
