/*
 * Checks three pieces of the core package on their own: listener order and self-removal in
 * Emitter, bounded concurrency with index-ordered results in ListParallel, and how a
 * MsgException's Msg reaches a Callback as its error. Each test drives the objects directly. It
 * records what the callbacks saw in a local list or array, so the assertions compare exact
 * sequences and instances.
 */
package com.lorriria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CoreTest {

    @Test
    public void emitterListenerMayRemoveItselfWhileEmitting() {
        Emitter emitter = new Emitter();
        List<String> heard = new ArrayList<>();
        // This listener removes itself from inside its own call. The second emit must then skip
        // it, while the listener added after it must still run in the first emit.
        emitter.on("e", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter em) {
                heard.add("once:" + data);
                em.off(event, this);
            }
        });
        emitter.on("e", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter em) {
                heard.add("always:" + data);
            }
        });
        // An onEvery listener hears every event name, and the expected list puts it after that
        // event's own listeners.
        emitter.onEvery(new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter em) {
                heard.add("every:" + event);
            }
        });
        emitter.emit("e", "1");
        emitter.emit("e", "2");
        // Emitted with no data and no listener for this name, so only the onEvery listener adds an
        // entry.
        emitter.emit("other");
        assertEquals(Arrays.asList("once:1", "always:1", "every:e", "always:2", "every:e", "every:other"), heard);
    }

    @Test
    public void listParallelKeepsOrderAndReportsFirstError() {
        ArrayList<Integer> items = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        List<Callback<Integer>> pending = new ArrayList<>();
        Object[] result = new Object[2];
        // Concurrency 2 over four items: the handler only parks each callback, so the test decides
        // when and how each item finishes.
        new ListParallel<Integer, Integer>(2, items, new ListParallel.Handler<Integer, Integer>() {
            @Override
            protected void onHandler(Integer item, int index, Callback<Integer> cb) {
                pending.add(cb);
            }
        }).run(new Callback<ArrayList<Integer>>() {
            @Override
            protected void onHandler(Msg err, ArrayList<Integer> data) {
                result[0] = err;
                result[1] = data;
            }
        });
        assertEquals("at most two run at once", 2, pending.size());
        Msg bad = new Msg("t", "bad", null);
        // Item 1 fails, then item 0 succeeds; each completion frees a slot and starts the next
        // item, which is why pending grows from 2 to 4.
        pending.get(1).fail(bad);
        pending.get(0).success(10);
        assertEquals(4, pending.size());
        pending.get(3).success(40);
        // Item 2 is still open, so the final callback has not run even though item 3 finished
        // after it.
        assertNull(result[1]);
        pending.get(2).success(30);
        assertSame(bad, result[0]);
        // The failed item leaves null at its index, and the rest keep their input order whatever
        // order they finished in.
        assertEquals(Arrays.asList(10, null, 30, 40), result[1]);
    }

    @Test
    public void msgExceptionFailsCallbackWithItsMsg() {
        Msg msg = new Msg("file", "notExists", null);
        Msg[] got = new Msg[1];
        Callback<String> cb = new Callback<String>() {
            @Override
            protected void onHandler(Msg err, String data) {
                got[0] = err;
            }
        };
        try {
            // fail(e) takes the exception and passes on its Msg as the error, the very same
            // instance.
            throw new MsgException(msg);
        } catch (MsgException e) {
            cb.fail(e);
        }
        assertSame(msg, got[0]);
        // toString writes type and code as JSON and leaves out the third constructor argument,
        // which is null here.
        assertEquals("{\"type\":\"file\",\"code\":\"notExists\"}", msg.toString());
    }
}
