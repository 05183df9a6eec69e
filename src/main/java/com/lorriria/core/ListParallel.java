package com.lorriria.core;

import java.util.ArrayList;

/**
 * Runs a handler on every item of a list and calls back once with the outputs in list order.
 * At most {@code limit} items run at once (0: no limit). The first error of an item is handed
 * to the final callback with the outputs (a failed item's output is null).
 */
public class ListParallel<I, O> {

    protected final int limit;
    protected final ArrayList<I> list;
    protected final Handler<I, O> handler;

    public ListParallel(int limit, ArrayList<I> list, Handler<I, O> handler) {
        this.limit = limit;
        this.list = list == null ? new ArrayList<>() : list;
        this.handler = handler;
    }

    public void run(final Callback<ArrayList<O>> callback) {
        final int n = list.size();
        final ArrayList<O> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(null);
        if (n == 0) {
            callback.success(out);
            return;
        }
        final Object lock = new Object();
        final int[] state = new int[]{0, 0}; // next index to start, items done
        final Msg[] firstErr = new Msg[1];
        final int width = limit <= 0 ? n : Math.min(limit, n);

        class Starter {
            void next() {
                int index;
                synchronized (lock) {
                    if (state[0] >= n) return;
                    index = state[0]++;
                }
                final int i = index;
                final boolean[] called = new boolean[1];
                handler.onHandler(list.get(i), i, new Callback<O>() {
                    @Override
                    protected void onHandler(Msg err, O data) {
                        boolean last;
                        synchronized (lock) {
                            if (called[0]) return;
                            called[0] = true;
                            out.set(i, data);
                            if (err != null && firstErr[0] == null) firstErr[0] = err;
                            last = ++state[1] == n;
                        }
                        if (last) {
                            callback.call(firstErr[0], out);
                        } else {
                            next();
                        }
                    }
                });
            }
        }
        Starter starter = new Starter();
        for (int i = 0; i < width; i++) starter.next();
    }

    public static abstract class Handler<I, O> {
        protected abstract void onHandler(I item, int index, Callback<O> callback);
    }
}
